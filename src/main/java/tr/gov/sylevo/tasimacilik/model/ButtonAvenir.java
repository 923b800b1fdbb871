/*
 * Button that draws its text in a font loaded from the app's assets, using the Avenir Roman file
 * by default or, when built from XML, a font file named by the CustomAvenirFont styleable.
 */
package tr.gov.sylevo.tasimacilik.model;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import tr.gov.sylevo.tasimacilik.ebilet.R;

public class ButtonAvenir extends Button {
    Typeface typeFace;

    public ButtonAvenir(Context context) {
        super(context);
        typeFace = Typeface.createFromAsset(getContext().getAssets(), "fonts/AvenirLT-Roman.otf");
        setTypeface(typeFace);
    }

    public ButtonAvenir(Context context, AttributeSet attrs) {
        super(context, attrs);
        typeFace = Typeface.createFromAsset(getContext().getAssets(), "fonts/AvenirLT-Roman.otf");
        // Must run before setTypeface, because readAttr may replace typeFace with the XML font.
        readAttr(context, attrs);
        setTypeface(typeFace);
    }

    public ButtonAvenir(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        typeFace = Typeface.createFromAsset(getContext().getAssets(), "fonts/AvenirLT-Roman.otf");
        readAttr(context, attrs);
        setTypeface(typeFace);
    }

    /**
     * XML'de verilen font dosyasi varsa varsayilan fontun yerine onu kullanir.
     */
    private void readAttr(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomAvenirFont);

        // Index 0 is the first attribute of the styleable; getString returns null when the layout
        // leaves it unset, which keeps the default font.
        final String customFont = typedArray.getString(0);
        if (customFont != null) {
            // A value of X.otf loads fonts/X.otf; if that asset is missing, createFromAsset
            // throws.
            typeFace = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + customFont);
        }

        // Gives the TypedArray back to the system, so it must not be read after this.
        typedArray.recycle();
    }
}
