/*
 * Lists filter categories (DetailValue) as rows of arac_list_filtrele_item. Each row shows the
 * display text and, when positive, a count in parentheses, and a tap passes the entry to the
 * registered AdapterClickListener. Entries whose value is "full_credit" or "average_rating" stay
 * in the list and count toward getItemCount, but their mainCL is collapsed so they take no visible
 * space. setDatalist swaps the list reference that binding and counting read.
 */
package tr.gov.sylevo.tasimacilik.aracKiralama.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import tr.gov.sylevo.tasimacilik.R;
import tr.gov.sylevo.tasimacilik.aracKiralama.model.carRespone.DetailValue;

public class FilterListAdapter extends RecyclerView.Adapter<FilterListAdapter.ViewHolder> {

    private Context context;
    /**
     * The empty list is only a starting value, replaced by the constructor and by setDatalist.
     */
    private List<DetailValue> detailValues = new ArrayList<>();
    private AdapterClickListener adapterClickListener;


    public FilterListAdapter(Context context, List<DetailValue> detailValues) {
        this.context = context;
        this.detailValues = detailValues;
    }

    public void setAdapterOnCLickListener(AdapterClickListener adapterClickListener) {
        this.adapterClickListener = adapterClickListener;
    }

    public void setDatalist(List<DetailValue> detailValues){
        this.detailValues = detailValues;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Resource and inflater lookups use the hosting RecyclerView's context.
        context = parent.getContext();
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.arac_list_filtrele_item,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        DetailValue detailValue = detailValues.get(position);

        // Hidden entries keep their position. Visibility is set in both branches so that a
        // recycled row hidden for one of these values becomes visible again for other entries.
        if (detailValue.value.equals("full_credit") || detailValue.value.equals("average_rating")){
            holder.mainCL.setVisibility(View.GONE);
        }else {
            holder.mainCL.setVisibility(View.VISIBLE);
        }

        // Set on every bind so a recycled holder reports the entry now at its position. The
        // listener must be set before a tap, because it is called without a check.
        holder.containerCL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adapterClickListener.viewDetailClicked(detailValue);
            }
        });

        holder.filterTxt.setText(detailValue.display);

        // A count of zero or below shows nothing. For example, a count of 12 shows "(12)".
        if (detailValue.count > 0){
            holder.filterCountTxt.setText("(" + detailValue.count + ")");
        }else {
            holder.filterCountTxt.setText("");
        }

    }

    @Override
    public int getItemCount() {
        return detailValues.size();
    }

    /**
     * Caches the row's views once at inflation.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private ConstraintLayout containerCL;
        private ConstraintLayout mainCL;
        private TextView filterTxt;
        private TextView filterCountTxt;
        private ImageView openButtonIV;


        public ViewHolder(@NonNull View view) {
            super(view);

            containerCL = view.findViewById(R.id.containerCL);
            mainCL = view.findViewById(R.id.mainCL);
            filterTxt = view.findViewById(R.id.filter_txt);
            filterCountTxt = view.findViewById(R.id.filter_count_txt);
            openButtonIV = view.findViewById(R.id.openButtonIV);

        }
    }

    public interface AdapterClickListener {

        void viewDetailClicked(DetailValue detailValue);
    }

}
