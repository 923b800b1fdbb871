/*
 * Lists the stations of a trip with each name and time, shading the span from the boarding station
 * to the alighting station and marking both ends with an icon. The constructor resolves the two
 * station ids to list positions once. getView then compares each row index against those positions
 * to choose the background, icon and dashed-line visibility.
 */
package tr.gov.sylevo.tasimacilik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import tr.gov.sylevo.tasimacilik.R;
import tr.gov.sylevo.tasimacilik.model.SeferDetay;

public class SeferIstasyonlarAdapter extends BaseAdapter {

    private final List<SeferDetay> istasyonBilgisiList;
    private final Context mContext;
    /**
     * Positions come from findIndexById and are -1 when an id is absent from the list.
     */
    private final int binisIstasyonPos;
    private final int inisIstasyonPos;

    public SeferIstasyonlarAdapter(Context mContext, List<SeferDetay> istasyonBilgisiList, long binisIstasyonId, long inisIstasyonId) {
        super();
        this.mContext = mContext;
        this.istasyonBilgisiList = istasyonBilgisiList;
        binisIstasyonPos = findIndexById(binisIstasyonId);
        inisIstasyonPos = findIndexById(inisIstasyonId);
    }

    @Override
    public int getCount() {
        return istasyonBilgisiList.size();
    }

    @Override
    public Object getItem(int i) {
        return istasyonBilgisiList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.item_sefer_istasyonlar, viewGroup, false);

        TextView tvIstasyon = view.findViewById(R.id.tvIstasyon);
        TextView tvSaat = view.findViewById(R.id.tvSaat);
        ImageView ivIstasyon = view.findViewById(R.id.iv_istasyon);
        View bottomDivider = view.findViewById(R.id.bottom_divider);
        View dashes = view.findViewById(R.id.dashedLine);

        SeferDetay jsonObject = istasyonBilgisiList.get(i);
        tvIstasyon.setText(jsonObject.getIstasyonAdi());
        tvSaat.setText(jsonObject.getHareketSaati());

        // The order of the cases matters. With boarding at 2 and alighting at 5, rows 0–1 are
        // plain, 2 is shaded with an icon, 3–4 are shaded, 5 is shaded with an icon, and 6 onward
        // are plain. If boarding is -1, no row enters the first two branches, and every row before
        // the alighting index is shaded.
        if (i < binisIstasyonPos) {
            view.setBackgroundResource(R.color.white_two);
        } else if (i == binisIstasyonPos) {
            view.setBackgroundResource(R.color.pale_grey_five);
            ivIstasyon.setVisibility(View.VISIBLE);
        } else if (i < inisIstasyonPos) {
            view.setBackgroundResource(R.color.pale_grey_five);
        } else if (i == inisIstasyonPos) {
            view.setBackgroundResource(R.color.pale_grey_five);
            ivIstasyon.setVisibility(View.VISIBLE);

            // On the last row, the dashed line below the alighting icon is hidden, since no
            // station follows.
            if (i == istasyonBilgisiList.size() - 1) {
                dashes.setVisibility(View.GONE);
            }
        } else {
            view.setBackgroundResource(R.color.white_two);
        }

        // Hides the divider under the final row only.
        if (i == getCount() - 1) {
            bottomDivider.setVisibility(View.GONE);
        } else {
            bottomDivider.setVisibility(View.VISIBLE);
        }
        return view;
    }

    /**
     * A linear scan that returns the first match, so a duplicate station id resolves to its
     * earliest position.
     */
    private int findIndexById(long istasyonId) {
        for (int i = 0; i < istasyonBilgisiList.size(); i++) {
            SeferDetay istasyon = istasyonBilgisiList.get(i);
            if (istasyon.getIstasyonId() == istasyonId) {
                return i;
            }
        }
        return -1;
    }
}
