/*
 * Lists the saved passengers read from Kisiler and opens the KisiEkle form, either empty for a new
 * passenger or with the tapped Yolcu passed as the serializable "yolcu" argument for editing. The
 * list is loaded once in onCreateView, and when there are no rows only the empty-state text is
 * shown. Both paths replace this fragment through MenuActivity using the back-stack tag
 * "KISI_EKLEs", so coming back from the form runs onCreateView again and reloads the list.
 */
package tr.gov.sylevo.tasimacilik.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.List;

import tr.gov.sylevo.tasimacilik.R;
import tr.gov.sylevo.tasimacilik.adapter.KayitliKisilerimAdapter;
import tr.gov.sylevo.tasimacilik.database.Kisiler;
import tr.gov.sylevo.tasimacilik.ebilet.MenuActivity;
import tr.gov.sylevo.tasimacilik.model.Yolcu;
import tr.gov.sylevo.tasimacilik.utility.Util;

/**
 * Kiþileri gösteren/seçtiren ekran.
 */

public class Kisilerim extends Fragment {

    private ListView listView;
    private KayitliKisilerimAdapter kisilerimAdapter;
    private LinearLayout layoutAddKisi;
    /**
     * Cast from getActivity in onCreateView, so the host must be a MenuActivity, which provides
     * showTopLayout and replaceFragmentWithBackStack.
     */
    private MenuActivity myActivity;

    private TextView kayitYok;

    public Kisilerim() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_kisilerim, container, false);
        myActivity = (MenuActivity) getActivity();
        myActivity.showTopLayout(getString(R.string.kayitli_kisilerim));

        // setviews
        setViews(view);

        // set list view
        final List<Yolcu> yolcular = Kisiler.getAllYolcular(myActivity);
        // setViews must already have run, because kayitYok and listView are used here; when the
        // list is empty no adapter is set and the list is hidden.
        if (yolcular.size() > 0) {
            kayitYok.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            kisilerimAdapter = new KayitliKisilerimAdapter(myActivity, yolcular);
            listView.setAdapter(kisilerimAdapter);
            kisilerimAdapter.setOnItemCliskListener(new KayitliKisilerimAdapter.OnItemCliskListener() {
                @Override
                public void kisiSecinizClickListener(Yolcu yolcu) {
                    KisiEkle fragment = new KisiEkle();
                    Bundle bundle = new Bundle();
                    // The key must be "yolcu", the key KisiEkle checks to fill the form and show
                    // its delete control.
                    bundle.putSerializable("yolcu", yolcu);
                    fragment.setArguments(bundle);
                    myActivity.replaceFragmentWithBackStack(fragment, "KISI_EKLEs");
                }
            });
        } else {
            kayitYok.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }

        // Listeners
        layoutAddKisi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before the switch so that it is not left open over the
                // new form.
                Util.hideKeyboard(myActivity, true);
                KisiEkle fragment = new KisiEkle();
                myActivity.replaceFragmentWithBackStack(fragment, "KISI_EKLEs");
            }
        });


        return view;
    }

    private void setViews(View view) {
        listView = view.findViewById(R.id.kisilerim_list);
        kayitYok = view.findViewById(R.id.kayit_yok);
        layoutAddKisi = view.findViewById(R.id.layout_add_kisi);
    }
}
