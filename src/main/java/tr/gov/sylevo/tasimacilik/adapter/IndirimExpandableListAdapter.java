/*
 * Shows discount cards as an expandable list: each group is one map key, and its children are the
 * cards stored under that key. The keys are copied into indexes at construction, which fixes the
 * order in which positions map to keys, and group and child lookups go through that list. Group
 * rows summarise a group from its first card and its card count, while child rows show one card's
 * details. selectedGroupPosition tracks the group last drawn expanded.
 */
package tr.gov.sylevo.tasimacilik.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import tr.gov.sylevo.tasimacilik.R;
import tr.gov.sylevo.tasimacilik.model.IndirimKarti;

public class IndirimExpandableListAdapter extends BaseExpandableListAdapter {

    private final Context _context;
    private final Activity myActivity;
    private final Map<String, List<IndirimKarti>> indirimlerMap;
    private final ProgressBar progressBar;
    /**
     * Maps group position to map key, in the key set's iteration order at construction.
     */
    List<String> indexes;

    public int selectedGroupPosition = -1;

    public IndirimExpandableListAdapter(Context context, Map<String, List<IndirimKarti>> listDataChild, ProgressBar progressBar) {
        this._context = context;
        // The context is cast to Activity, so it must be one or construction throws
        // ClassCastException.
        this.myActivity = (Activity) context;
        this.indirimlerMap = listDataChild;
        this.progressBar = progressBar;
        indexes = new ArrayList<>();
        indexes.addAll(this.indirimlerMap.keySet());
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Group position selects the key, and child position selects the card within that key's
        // list.
        return this.indirimlerMap.get(indexes.get(groupPosition)).get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        LayoutInflater infalInflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = infalInflater.inflate(R.layout.indirim_list_child, null);

        LinearLayout detayLL = convertView.findViewById(R.id.indirim_detay_ll);
        TextView trenTurleri = convertView.findViewById(R.id.trenTurleri);
        TextView indirimOrani = convertView.findViewById(R.id.indirimOrani);
        TextView biletTipi = convertView.findViewById(R.id.biletTipi);
        TextView mevki = convertView.findViewById(R.id.mevki);
        TextView mevkiFarki = convertView.findViewById(R.id.mevkiFarki);
        TextView kusetDurumu = convertView.findViewById(R.id.kusetDurumu);
        TextView yatakDurumu = convertView.findViewById(R.id.yatakDurumu);

        View divider = convertView.findViewById(R.id.divider);

        final IndirimKarti indirimKarti = (IndirimKarti) getChild(groupPosition, childPosition);

        // Train types have the enclosing "{ " and " }" removed, and the ticket type has its "Bilet
        // Tipi: " prefix removed, before display.
        trenTurleri.setText(indirimKarti.trenTurleri.replace("{ ", "").replace(" }", ""));
        indirimOrani.setText(indirimKarti.indirimOrani);
        biletTipi.setText(indirimKarti.biletTipi.replace("Bilet Tipi: ", ""));
        mevki.setText(indirimKarti.mevki);
        mevkiFarki.setText(indirimKarti.mevkiFarki);
        kusetDurumu.setText(indirimKarti.kusetDurumu);
        yatakDurumu.setText(indirimKarti.yatakDurumu);

        // The last card of a group hides its divider and uses the closing border; other cards keep
        // the divider and the open border.
        if (isLastChild) {
            divider.setVisibility(View.GONE);
            detayLL.setBackgroundResource(R.drawable.border_sefer_detay);
        }
        else {
            divider.setVisibility(View.VISIBLE);
            detayLL.setBackgroundResource(R.drawable.border_sefer_detay_0);
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return this.indirimlerMap.get(indexes.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.indirimlerMap.get(indexes.get(groupPosition));
    }

    @Override
    public int getGroupCount() {
        return this.indirimlerMap.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Each group must hold at least one card, since the name, date range and companion count
        // are all read from its first card.
        final List<IndirimKarti> indirimList = (List<IndirimKarti>) getGroup(groupPosition);

        LayoutInflater infalInflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Expanded and collapsed groups use separate layouts, and both must contain the four text
        // views looked up below.
        if (isExpanded) {
            convertView = infalInflater.inflate(R.layout.indirim_list_item_selected, null);
        } else {
            convertView = infalInflater.inflate(R.layout.indirim_list_item, null);
        }

        TextView indirimAdi = convertView.findViewById(R.id.indirim_adi);
        TextView tarihAraligi = convertView.findViewById(R.id.tarihi_araligi);
        TextView refakatciSayisi = convertView.findViewById(R.id.refakatci_sayisi);
        TextView indirimSayisi = convertView.findViewById(R.id.indirim_sayisi);

        indirimAdi.setText(indirimList.get(0).indirimAdi);
        tarihAraligi.setText(indirimList.get(0).baslangicTarihi + " - " + indirimList.get(0).bitisTarihi);
        refakatciSayisi.setText(String.format(_context.getString(R.string.refakatci_sayisi), indirimList.get(0).extraBiletSayisi));
        // The count shown is the number of cards stored under this key.
        indirimSayisi.setText(String.format(_context.getString(R.string.indirim_sayisi), indirimList.size()));

        // Record the open group; collapsing clears it only when it is the recorded group, so
        // drawing other closed groups leaves it set.
        if (isExpanded) {
            selectedGroupPosition = groupPosition;
        } else {
            if (groupPosition == selectedGroupPosition)
                selectedGroupPosition = -1;
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
