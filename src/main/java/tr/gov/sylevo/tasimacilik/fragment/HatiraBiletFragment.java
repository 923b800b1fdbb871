/*
 * Shows a keepsake ticket with the saved user's name placed in an editable field, and lets the
 * user share a picture of the ticket or go back. onViewCreated binds the views, fills the name and
 * attaches the two click handlers. Sharing runs captureShareView, which renders the ticket layout
 * into a bitmap and hands it to shareImage; shareImage stores the bitmap as a device image and
 * opens a share chooser. Both handlers and shareImage use myActivity, which is only assigned in
 * onViewCreated.
 */
package tr.gov.sylevo.tasimacilik.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import tr.gov.sylevo.tasimacilik.R;
import tr.gov.sylevo.tasimacilik.ebilet.MenuActivity;
import tr.gov.sylevo.tasimacilik.user.User;
import tr.gov.sylevo.tasimacilik.utility.DialogManager;
import tr.gov.sylevo.tasimacilik.utility.PreferencesManager;

public class HatiraBiletFragment extends Fragment {
    private LinearLayout layoutBilet;
    private EditText adiniz;
    private RelativeLayout back_rl, share_rl;
    private MenuActivity myActivity;



    public static HatiraBiletFragment newInstance(String param1, String param2) {
        HatiraBiletFragment fragment = new HatiraBiletFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public HatiraBiletFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_hatira_bilet, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The host activity must be a MenuActivity, or this cast throws ClassCastException.
        myActivity = (MenuActivity) getActivity();
        adiniz = view.findViewById(R.id.adiniz);
        layoutBilet = view.findViewById(R.id.layout_bilet);
        back_rl = view.findViewById(R.id.back_rl);
        share_rl = view.findViewById(R.id.share_rl);


        // With no stored user the name field keeps the text from the layout. Because the field is
        // editable and the snapshot is taken on click, any edits the user makes before sharing
        // appear in the shared image.
        User user = PreferencesManager.getUser(myActivity);
        if(user != null){
            adiniz.setText(user.crmMusteriDVO.getAdSoyad());
        }

        share_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the ticket layout is captured, not the whole screen, so the share and back
                // buttons stay out of the image.
                captureShareView(layoutBilet);
            }
        });

        back_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myActivity.getSupportFragmentManager().popBackStack();

            }
        });



    }


    /**
     * The bitmap takes the view's current laid-out size, so this only works after layout;
     * createBitmap throws if the width or height is zero. For example, a 1080 by 600 view gives an
     * ARGB_8888 bitmap of 1080 × 600 × 4 = 2,592,000 bytes.
     */
    public void captureShareView(View view) {
        // Bitmap oluştur ve arka plan rengini uygula
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable drawable = view.getBackground();
        if (drawable != null) {
            drawable.draw(canvas);
        } else {
            // A new ARGB_8888 bitmap starts fully transparent, so without a fill a view with no
            // background would be shared with see-through areas.
            canvas.drawColor(Color.WHITE); // Arka plan yoksa beyaz yap
        }

        // View'ı canvas üzerinde çiz
        view.draw(canvas);

        // Paylaşım için bitmap'i kullan
        shareImage(bitmap);
    }


    /**
     * insertImage adds a new entry to the device image store on every call and returns its content
     * URI as a string, or null when the insert fails. Both a null and a blank result lead to the
     * error dialog instead of a share.
     */
    public void shareImage(Bitmap bitmap) {
        // Görseli MediaStore üzerinden kaydet
        String imagePath = MediaStore.Images.Media.insertImage(myActivity.getContentResolver(), bitmap, "Hatıra Bileti", null);

        if (imagePath != null && !imagePath.trim().isEmpty()) {
            Uri imageUri = Uri.parse(imagePath);

            // ACTION_SEND with the image as EXTRA_STREAM and the image MIME type lets any app that
            // accepts images receive it. Wrapping the intent in a chooser makes the user pick the
            // target each time.
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);

            myActivity.startActivity(Intent.createChooser(shareIntent, "Hatıra biletini paylaş"));
        } else {
            DialogManager.showError(myActivity, getString(R.string.title_error), getString(R.string.hatira_bilet_hata));
        }
    }

}
