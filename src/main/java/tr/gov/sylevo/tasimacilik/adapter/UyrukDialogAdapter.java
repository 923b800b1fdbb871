/*
 * Shows a list of strings in the shared dialog list-item layout and reports a tapped string to an
 * optional OnItemCliskListener. The tag given to the constructor changes only the displayed text.
 * With "şehirler", each row shows the part before the first hyphen, while the listener still
 * receives the whole string.
 */
package tr.gov.sylevo.tasimacilik.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import tr.gov.sylevo.tasimacilik.R;

public class UyrukDialogAdapter extends BaseAdapter {

    private final Activity activity;
    private final List<String> uyruklar;
    private OnItemCliskListener onItemCliskListener;
    /**
     * Must be non-null, since getView calls equals on it.
     */
    String tag="";


    /**
     * Takes a raw List and stores it unchecked as a list of strings.
     */
    public UyrukDialogAdapter(Activity activity, List uyruklar, String tag) {
        super();
        this.activity = activity;
        this.uyruklar = uyruklar;
        this.tag=tag;
    }

    public void setOnItemCliskListener(OnItemCliskListener onItemCliskListener) {
        this.onItemCliskListener = onItemCliskListener;
    }

    public interface OnItemCliskListener {
        void uyrukSecinizClickListener(String uyruk);
    }

    @Override
    public int getCount() {
        return uyruklar.size();
    }

    @Override
    public String getItem(int i) {
        return uyruklar.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.kisilerim_dialog_list_item, null);
        TextView adSoyad = view.findViewById(R.id.ad_soyad);
        if (tag.equals("şehirler")){
            // Example: "Alpha-7" shows as "Alpha"; a string with no hyphen shows unchanged.
            adSoyad.setText(uyruklar.get(i).toString().split("-")[0]);
        }else
            adSoyad.setText(uyruklar.get(i));

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemCliskListener != null) {
                    // Passes the full original string, not the trimmed display text; nothing
                    // happens while no listener is set.
                    onItemCliskListener.uyrukSecinizClickListener(( uyruklar.get(i)));
                }
            }
        });

        return view;
    }
}
