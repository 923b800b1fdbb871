/*
 * A TextView that always applies a font loaded from the app assets. Each constructor loads
 * fonts/Barlow-Regular.ttf. The two constructors that receive XML attributes first let readAttr
 * swap in fonts/ plus the CustomAvenirFont value, then call setTypeface, so a custom font wins
 * over the default.
 */
package tr.gov.sylevo.tasimacilik.model;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import tr.gov.sylevo.tasimacilik.ebilet.R;

public class TextViewAvenir extends TextView{

    Typeface typeFace;

    public TextViewAvenir(Context context) {
        super(context);
        typeFace=Typeface.createFromAsset(getContext().getAssets(), "fonts/Barlow-Regular.ttf");
        setTypeface(typeFace);
    }

    public TextViewAvenir(Context context, AttributeSet attrs){
        super(context, attrs);
        typeFace=Typeface.createFromAsset(getContext().getAssets(), "fonts/Barlow-Regular.ttf");
        readAttr(context, attrs);
        setTypeface(typeFace);
    }
    public TextViewAvenir(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        typeFace=Typeface.createFromAsset(getContext().getAssets(), "fonts/Barlow-Regular.ttf");
        readAttr(context, attrs);
        setTypeface(typeFace);
    }

    /**
     * Reads only index 0 of the CustomAvenirFont styleable; a missing attribute gives null and
     * keeps the default font. recycle() must stay after the read, since the TypedArray cannot be
     * used once it has been returned.
     */
    private void readAttr(Context context, AttributeSet attrs) {
        TypedArray typedArray=context.obtainStyledAttributes(attrs, R.styleable.CustomAvenirFont);
        String customFont = typedArray.getString(0);
        if(customFont != null){
            typeFace=Typeface.createFromAsset(getContext().getAssets(), "fonts/"+customFont);
        }
        typedArray.recycle();
    }

}
