/*
 * Shows filter options as checkbox rows, each labelled with the display text followed by the count
 * in parentheses. The checkbox state and text color follow each DetailValue's selected flag. A tap
 * flips that flag directly on the object in the list, so callers read the choices back through
 * getDetailValueList rather than through a callback. selectedDetailValue is held only for callers
 * through its getter and setter, and binding does not read it.
 */
package tr.gov.sylevo.tasimacilik.aracKiralama.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import tr.gov.sylevo.tasimacilik.R;
import tr.gov.sylevo.tasimacilik.aracKiralama.model.carRespone.DetailValue;

public class FilterListDetayAdapter extends RecyclerView.Adapter<FilterListDetayAdapter.ViewHolder> {

    private Context context;
    private List<DetailValue> detailValueList = new ArrayList<>();
    private AdapterClickListener adapterClickListener;
    /**
     * Starts empty and changes only through setSelectedDetailValue.
     */
    private String selectedDetailValue = "";
    private String selectedSelected = "";

    public FilterListDetayAdapter(Context context, List<DetailValue> detailValueList) {
        this.context = context;
        this.detailValueList = detailValueList;
        selectedDetailValue = "";
    }

    public void setAdapterOnCLickListener(AdapterClickListener adapterClickListener) {
        this.adapterClickListener = adapterClickListener;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflation uses the hosting RecyclerView's context.
        context = parent.getContext();
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.arac_list_filtrele_detay_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        DetailValue data = detailValueList.get(position);

        // The count is shown even when it is zero. For example, display "Diesel" with count 5
        // reads "Diesel(5)".
        holder.filterTxt.setText(data.display + "(" + data.count + ")");

        // Both branches set the checked state and the text color, so a recycled row shows its own
        // item's state and not the previous one.
        if (data.selected){
            holder.ivCheck.setChecked(true);
            holder.filterTxt.setTextColor(Color.parseColor("#003aa6"));
        }else {
            holder.ivCheck.setChecked(false);
            holder.filterTxt.setTextColor(Color.parseColor("#8392a7"));
        }

        holder.ivCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The state is written into the list element itself, so it survives scrolling and
                // rebinding and is what getDetailValueList returns.
                holder.ivCheck.setChecked(!data.selected);
                data.selected = !data.selected;
            }
        });

    }

    @Override
    public int getItemCount() {
        return detailValueList.size();
    }

    /**
     * Caches the checkbox and label once when the row is inflated.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private CheckBox ivCheck;
        private TextView filterTxt;

        public ViewHolder(View itemView) {
            super(itemView);
            ivCheck = itemView.findViewById(R.id.iv_check);
            filterTxt = itemView.findViewById(R.id.filter_txt);
        }
    }

    public interface AdapterClickListener {
        void viewDetailClicked(DetailValue detailValue, boolean selected);
    }

    /**
     * Stored for callers only. Nothing in this adapter reads it.
     */
    public void setSelectedDetailValue(String selectedDetailValue) {
        this.selectedDetailValue = selectedDetailValue;
    }

    public String getSelectedDetailValue() {
        return selectedDetailValue;
    }

    /**
     * Replaces the list that binding and counting read, and carries its own selected flags.
     */
    public void setDetailValueList(List<DetailValue> detailValueList) {
        this.detailValueList = detailValueList;
    }

    /**
     * Returns the held list, including any selected flags that taps have changed.
     */
    public List<DetailValue> getDetailValueList() {
        return detailValueList;
    }
}
