/*
 * Supplies spinner rows for an array of gender labels, each row showing the label text beside an
 * icon chosen from that text. The closed spinner and its drop-down list share one row builder. It
 * inflates a layout only when Android passes no recycled view, and otherwise reuses the child
 * views cached in the row's tag. The drop-down path then adds padding.
 */
package tr.gov.sylevo.tasimacilik.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import tr.gov.sylevo.tasimacilik.R;

public class CinsiyetAdapter extends ArrayAdapter<String> {
    LayoutInflater flater;

    public CinsiyetAdapter(Activity context, int resourceId,
                           String[] objects) {
        super(context, resourceId, objects);
    }

    /**
     * Caches the two child views so that recycled rows skip the findViewById lookups.
     */
    private class viewHolder {
        ImageView ivGender;
        TextView tvGender;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return cinsiyetView(convertView, position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return vagonDropDownView(convertView, position);
    }

    private View cinsiyetView(View convertView, int position){
        String rowItem = getItem(position);
        viewHolder holder;
        View rowview = convertView;

        if (rowview == null) {
            holder = new viewHolder();
            flater = (LayoutInflater) getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE);
            rowview = flater.inflate(R.layout.cinsiyet_spinner, null, false);

            holder.tvGender = rowview.findViewById(R.id.tvGender);
            holder.ivGender = rowview.findViewById(R.id.ivGender);

            rowview.setTag(holder);
        } else {
            holder = (viewHolder) rowview.getTag();
        }

        holder.tvGender.setText(rowItem);
        // Only an exact, case-sensitive match of "Erkek" gets the male icon; every other label
        // gets the female icon.
        if(rowItem.equals("Erkek")){
            holder.ivGender.setImageResource(R.drawable.icon_male);
        }else{
            holder.ivGender.setImageResource(R.drawable.icon_female);
        }

        return rowview;
    }

    private View vagonDropDownView(View convertView, int position){
        View v = getView(position, convertView, null);
        // These padding values are raw pixels (left 12, top 12, right 0, bottom 12), not
        // density-independent units.
        v.setPadding(12, 12, 0, 12);
        return v;
    }
}
