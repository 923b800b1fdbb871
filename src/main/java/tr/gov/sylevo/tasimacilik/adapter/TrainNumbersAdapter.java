/*
 * Fills a spinner with train numbers given as plain strings, one text view per row. The closed
 * spinner and its drop-down list use the same row builder. It inflates a layout only when no
 * recycled view is passed, and otherwise takes the cached text view from the row's tag.
 */
package tr.gov.sylevo.tasimacilik.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import tr.gov.sylevo.tasimacilik.R;

public class TrainNumbersAdapter extends ArrayAdapter<String> {
    LayoutInflater flater;

    public TrainNumbersAdapter(Activity context, int resourceId,
                           String[] objects) {
        super(context, resourceId, objects);
    }

    private class ViewHolder {
        TextView trenNumber;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return trenView(convertView, position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return trenDropDownView(convertView, position);
    }

    private View trenView(View convertView, int position){
        String rowItem = getItem(position);
        ViewHolder holder;
        View rowview = convertView;

        // A freshly inflated row stores its holder in the tag, which the else branch casts back
        // when the row is recycled.
        if (rowview == null) {
            holder = new ViewHolder();
            flater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowview = flater.inflate(R.layout.tren_spinner, null, false);

            holder.trenNumber = rowview.findViewById(R.id.tren_number);

            rowview.setTag(holder);
        } else {
            holder = (ViewHolder) rowview.getTag();
        }
        holder.trenNumber.setText(rowItem);
        return rowview;
    }

    private View trenDropDownView(View convertView, int position){
        // Drop-down rows are built exactly like the selected row, with no extra padding.
        return getView(position, convertView, null);
    }
}
