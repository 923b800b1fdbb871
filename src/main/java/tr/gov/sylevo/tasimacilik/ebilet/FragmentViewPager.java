/*
 * Fragment that shows one drawable as the background of an ImageView. newInstance stores the
 * drawable resource id in its arguments under "img", and onCreateView reads it back, so the
 * fragment must be created through newInstance or given those arguments.
 */
package tr.gov.sylevo.tasimacilik.ebilet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

public class FragmentViewPager extends Fragment {

    /**
     * The empty constructor lets the framework recreate the fragment; the image id survives
     * through the arguments bundle.
     */
    public FragmentViewPager() {
    }

    public static FragmentViewPager newInstance(int imageID) {
        FragmentViewPager fragment = new FragmentViewPager();
        Bundle args = new Bundle();
        args.putInt("img", imageID);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);
        ImageView imageView = rootView.findViewById(R.id.image);
        int image = getArguments().getInt("img");
        imageView.setBackgroundResource(image);
        return rootView;
    }
}
