/*
 * Fills a spinner with one row per coach, showing the coach's order number with a localized label
 * and its count of free seats. The closed spinner and the drop-down list go through the same
 * builder. It inflates a row only when no recycled view is passed, and otherwise reuses the two
 * text views cached in the tag. Drop-down rows then get extra padding.
 */
package tr.gov.sylevo.tasimacilik.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import tr.gov.sylevo.tasimacilik.R;
import tr.gov.sylevo.tasimacilik.model.VagonBosYer;

public class VagonBosYerAdapter extends ArrayAdapter<VagonBosYer> {
    /**
     * Kept from the constructor to resolve the coach label string resource.
     */
    private Context mContext;
    LayoutInflater flater;

    public VagonBosYerAdapter(Activity context, int resourceId,
                              List<VagonBosYer> vagonList) {
        super(context, resourceId, vagonList);
        mContext = context;
    }

    private class viewHolder {
        TextView tvVagonSira;
        TextView tvBosKoltuk;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return vagonView(convertView, position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return vagonDropDownView(convertView, position);
    }

    private View vagonView(View convertView, int position){
        VagonBosYer rowItem = getItem(position);
        viewHolder holder;
        View rowview = convertView;

        if (rowview == null) {
            holder = new viewHolder();
            flater = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            rowview = flater.inflate(R.layout.vagon_spinner, null, false);

            holder.tvVagonSira = (TextView) rowview
                    .findViewById(R.id.tvVagonSira);
            holder.tvBosKoltuk = (TextView) rowview
                    .findViewById(R.id.tvBosKoltuk);

            rowview.setTag(holder);
        } else {
            holder = (viewHolder) rowview.getTag();
        }
        // The resolved label and the order number are joined by a space, so for order number 3 the
        // text is the label followed by " 3".
        holder.tvVagonSira.setText(mContext.getString(R.string.vagon) + " " + rowItem.getVagonSiraNo());
        // Converting to text avoids TextView.setText(int), which would read an int as a string
        // resource id.
        holder.tvBosKoltuk.setText(String.valueOf(rowItem.getBosYer()));

        return rowview;
    }

    private View vagonDropDownView(View convertView, int position){
        View v = getView(position, convertView, null);
        // The padding values are raw pixels and are applied only on the drop-down path.
        v.setPadding(12, 12, 0, 12);
        return v;
    }
}
