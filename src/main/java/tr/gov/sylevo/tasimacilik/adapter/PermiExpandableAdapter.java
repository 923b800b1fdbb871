/*
 * Shows permits in an expandable list where each PermiItem is a group with exactly one child. The
 * group row carries the passenger, relation and the two stations. The child row repeats the same
 * item with permit type, number, validity dates, direction and validity text. getGroupView also
 * tracks which group is open in the public selectedGroupPosition, so that field changes only as
 * groups are drawn.
 */
package tr.gov.sylevo.tasimacilik.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import tr.gov.sylevo.tasimacilik.R;
import tr.gov.sylevo.tasimacilik.model.PermiItem;
import tr.gov.sylevo.tasimacilik.utility.DateTimeController;

public class PermiExpandableAdapter extends BaseExpandableListAdapter {

    private final Context _context;
    private final List<PermiItem> permiItemList;
    private final ProgressBar progressBar;
    private final Activity myActivity;
    /**
     * -1 means no group is open. The field holds the last expanded group drawn, so with several
     * groups open the one drawn last wins.
     */
    public int selectedGroupPosition = -1;
    List<String> _listDataChild;

    public PermiExpandableAdapter(Context context, List<PermiItem> permiItemList, ProgressBar progressBar) {
        this._context = context;
        // The cast requires an Activity as context; any other Context type makes the constructor
        // throw ClassCastException.
        this.myActivity = (Activity) context;
        this.permiItemList = permiItemList;
        this.progressBar = progressBar;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Children are not separate data: whatever the child position, the child is the group's
        // own PermiItem.
        return this.permiItemList.get(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        LayoutInflater infalInflater = (LayoutInflater) this._context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        convertView = infalInflater.inflate(R.layout.list_permi_item_child,
                null);
        final PermiItem permiItem = permiItemList.get(groupPosition);

        // The validity text comes from string resources: GECERLI when isGecerliMi is true, degil
        // otherwise.
        String gecerlimi = permiItem.isGecerliMi() ? _context.getString(R.string.GECERLI) : _context.getString(R.string.degil);

        TextView tipAck = convertView.findViewById(R.id.tip_ack);
        TextView permiNo = convertView.findViewById(R.id.permi_no);
        TextView durak1 = convertView.findViewById(R.id.durak_1_txt);
        TextView durak2 = convertView.findViewById(R.id.durak_2_txt);
        TextView baslangicTarihi = convertView.findViewById(R.id.baslangic_tarihi_txt);
        TextView bitisTarihi = convertView.findViewById(R.id.bitiş_tarihi_txt);
        TextView yon = convertView.findViewById(R.id.yon_txt);
        TextView gecerliMi = convertView.findViewById(R.id.gecerlimi_txt);


        tipAck.setText(permiItem.getTipAck());
        permiNo.setText(permiItem.getPermiNo());
        // The two stop fields are filled with the permit's departure and arrival station names.
        durak1.setText(permiItem.getKalkisIstAd());
        durak2.setText(permiItem.getVarisIstAd());
        // The validity start and end values are formatted by DateTimeController.getDateText before
        // display.
        baslangicTarihi.setText(DateTimeController.getDateText(permiItem.getGecerlilikBasTar()));
        bitisTarihi.setText(DateTimeController.getDateText(permiItem.getGecerlilikBitTar()));
        yon.setText(permiItem.getYonAck());
        gecerliMi.setText(gecerlimi);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // There is exactly one child per group, so expanding any group reveals a single detail
        // row.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.permiItemList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.permiItemList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded,
                             View convertView, ViewGroup parent) {

        LayoutInflater infalInflater = (LayoutInflater) this._context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        convertView = infalInflater.inflate(R.layout.list_permi_item_group,
                null);
        PermiItem permiItem = permiItemList.get(groupPosition);
        ImageView imageView = convertView.findViewById(R.id.ivChecked);
        TextView yolcuAdiSoyadi = convertView.findViewById(R.id.yolcu_adi_soyadi);
        TextView kalkısIstasyon = convertView.findViewById(R.id.kalkis_istasyon);
        TextView varısIstasyon = convertView.findViewById(R.id.varis_istasyon);

        // Builds the label as first name, last name and the relation in parentheses, for example
        // "first last ( relation )".
        String yolcuAdı= permiItem.getYolcuAd() + " " +
                permiItem.getYolcuSoyad() + " ( " +
                permiItem.getYakinlikAck() + " )";

        yolcuAdiSoyadi.setText(yolcuAdı);
        kalkısIstasyon.setText(permiItem.getKalkisIstAd());
        varısIstasyon.setText(permiItem.getVarisIstAd());
        // Only an expanded group gets the white background and the radio_on drawable. A collapsed
        // group keeps the inflated layout's default look because each call inflates a new view.
        if (isExpanded) {
            LinearLayout linearLayout = convertView.findViewById(R.id.layoutListGroup);
            linearLayout.setBackgroundColor(Color.WHITE);
            imageView.setBackgroundResource(R.drawable.radio_on);
            selectedGroupPosition = groupPosition;
        } else {
            // Collapsing clears the selection only when the collapsed group is the recorded one,
            // so closing another group leaves the selection alone.
            if (groupPosition == selectedGroupPosition) {
                selectedGroupPosition = -1;
            }
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, so they are not stable across changes to the list.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
