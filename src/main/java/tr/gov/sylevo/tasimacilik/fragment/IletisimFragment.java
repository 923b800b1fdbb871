/*
 * Shows the contact screen: it sets the activity's top bar title and fills a text view with the
 * app version, formatted through a string resource.
 */
package tr.gov.sylevo.tasimacilik.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import tr.gov.sylevo.tasimacilik.R;
import tr.gov.sylevo.tasimacilik.ebilet.MainApp;
import tr.gov.sylevo.tasimacilik.ebilet.MenuActivity;

public class IletisimFragment extends Fragment {
    private MenuActivity myActivity;
    private TextView tvAppVersion;


    public IletisimFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_iletisim, container, false);
        myActivity = (MenuActivity) getActivity();
        myActivity.showTopLayout(getString(R.string.iletisim));
        tvAppVersion = view.findViewById(R.id.tv_versiyon);
        // The version_no resource is used as a format pattern with MainApp.versionName as its
        // single argument; the version appears only where that pattern has a placeholder.
        tvAppVersion.setText(String.format(getResources().getString(R.string.version_no), MainApp.versionName));
        return view;
    }



}
