/*
 * Shows the trains of one station as RecyclerView rows, each bound from one JSON object of the
 * array given to the constructor. onCreateViewHolder inflates a cell, and the ViewHolder caches
 * its views. onBindViewHolder then resets the cell, reads the object's keys, reformats its times
 * and uses the selected station name to decide whether the train starts, ends or passes there. A
 * tap hands the row's JSON object to the AdapterClickListener, which must be set before any row is
 * tapped because the click handler calls it without a null check.
 */
package tr.gov.sylevo.tasimacilik.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tr.gov.sylevo.tasimacilik.R;
import tr.gov.sylevo.tasimacilik.utility.DateTimeController;

public class IstasyonTrenAdapter extends RecyclerView.Adapter<IstasyonTrenAdapter.ViewHolder>{

    private Context context;
    private final Activity activity;
    private AdapterClickListener adapterClickListener;

    /**
     * Row positions map one to one onto this array's indices, and it is read again on every bind
     * and on every item count.
     */
    private final JSONArray stationsArray;

    /**
     * Compared with equals against each row's first and last station names to choose how the row
     * is marked, so it must not be null.
     */
    private String selecedStationName;

    public void setAdapterOnCLickListener(AdapterClickListener adapterClickListener){
        this.adapterClickListener = adapterClickListener;
    }

    public IstasyonTrenAdapter(Context context,
                               Activity activity,
                               JSONArray stationsArray,
                               String selecedStationName) {
        this.context =context;
        this.activity=activity;
        this.stationsArray=stationsArray;
        this.selecedStationName=selecedStationName;
    }

    @Override
    public IstasyonTrenAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The context is taken from the parent, and onBindViewHolder later resolves its colors
        // through this field. A holder is always created before it is bound, so the field is set
        // by the time binding reads it.
        context=parent.getContext();
        View view= LayoutInflater.from(context).inflate(R.layout.cell_istasyon_detay,parent,false);
        return new IstasyonTrenAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final IstasyonTrenAdapter.ViewHolder holder, final int position) {


        // The handler captures the position given at bind time, so a tap sends the object at that
        // index.
        holder.holderLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    adapterClickListener.viewDetailClicked(stationsArray.getJSONObject(position));
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        });

        // A missing key throws at that point and ends binding for this row, so the fields after it
        // stay blank.
        holder.trainNumber.setText("");
        holder.trainName.setText("");
        holder.trainType.setText("");
        holder.from.setText("");
        holder.to.setText("");
        holder.depDate.setText("");
        holder.arrivalDate.setText("");
        holder.gecis.setText("");
        holder.gecisDate.setText("");
        // A recycled holder still carries the icons, passing section and highlight colors of the
        // row it last showed. They are set back to the neutral state here before the branch below
        // picks one.
        holder.ilkIcon.setVisibility(View.GONE);
        holder.sonIcon.setVisibility(View.GONE);
        holder.gecisLL.setVisibility(View.GONE);
        holder.depDate.setTextColor(ContextCompat.getColor(context,R.color.dusk_64));
        holder.arrivalDate.setTextColor(ContextCompat.getColor(context,R.color.dusk_64));
        try {
            String ilkCikisDate = stationsArray.getJSONObject(position).getString("ilkIstCikis");
            String sonVarisDate = stationsArray.getJSONObject(position).getString("sonIstVaris");
            // Locale.US makes parsing of the month abbreviation and AM/PM marker in the source
            // pattern independent of the device language. The output pattern turns the 12-hour
            // time into 24-hour form.
            Locale locale= Locale.US;

            ilkCikisDate=DateTimeController.getDateText(DateTimeController.getDateLocale(ilkCikisDate,"MMM dd, yyyy hh:mm:ss aaa",locale),"dd MMMM yyyy HH:mm");
            sonVarisDate=DateTimeController.getDateText(DateTimeController.getDateLocale(sonVarisDate,"MMM dd, yyyy hh:mm:ss aaa",locale),"dd MMMM yyyy HH:mm");


            String ilkIst=stationsArray.getJSONObject(position).getString("ilkIst");
            String sonIst=stationsArray.getJSONObject(position).getString("sonIst");


            holder.trainNumber.setText(stationsArray.getJSONObject(position).getString("trainNo"));
            // The last word of seferNoTanim is the train number; the rest is the train name
            String seferNoTanim=stationsArray.getJSONObject(position).getString("seferNoTanim");
            String[] arr=seferNoTanim.split(" ");
            String trainNumberT=arr[arr.length-1];


            // For a value such as "ABC EXPRESS 12345" (length 17, last word length 5), the name
            // ends at 17 - 5 - 1 = 11 and becomes "ABC EXPRESS". A single word gives -1, which
            // Math.max turns into 0, so the name is empty.
            holder.trainName.setText(seferNoTanim.substring(0,Math.max(0,seferNoTanim.length()-trainNumberT.length()-1)));


            holder.trainType.setText(stationsArray.getJSONObject(position).getString("trenTuru"));
            holder.from.setText(ilkIst);
            holder.to.setText(sonIst);
            holder.depDate.setText(ilkCikisDate);
            holder.arrivalDate.setText(sonVarisDate);

            // The first-station test runs first, so a train whose first and last stations both
            // equal the selected name is shown as departing. Its start icon shows and its
            // departure time gets the success_stroke_color highlight.
            if(selecedStationName.equals(ilkIst)){
                holder.ilkIcon.setVisibility(View.VISIBLE);
                holder.sonIcon.setVisibility(View.GONE);
                holder.gecisLL.setVisibility(View.GONE);

                holder.depDate.setTextColor(ContextCompat.getColor(context,R.color.success_stroke_color));
                holder.arrivalDate.setTextColor(ContextCompat.getColor(context,R.color.dusk_64));
            }else if(selecedStationName.equals(sonIst)){
                // The train ends at the selected station, so the end icon shows and the arrival
                // time gets the highlight instead.
                holder.ilkIcon.setVisibility(View.GONE);
                holder.sonIcon.setVisibility(View.VISIBLE);
                holder.gecisLL.setVisibility(View.GONE);

                holder.depDate.setTextColor(ContextCompat.getColor(context,R.color.dusk_64));
                holder.arrivalDate.setTextColor(ContextCompat.getColor(context,R.color.success_stroke_color));
            }else{
                // Neither end matches, so the train passes through. The passing section shows the
                // selected station name and the istasyonaGelis time, parsed and formatted like the
                // other two times.
                holder.ilkIcon.setVisibility(View.GONE);
                holder.sonIcon.setVisibility(View.GONE);
                holder.gecisLL.setVisibility(View.VISIBLE);

                holder.depDate.setTextColor(ContextCompat.getColor(context,R.color.dusk_64));
                holder.arrivalDate.setTextColor(ContextCompat.getColor(context,R.color.dusk_64));

                String gecisDate = stationsArray.getJSONObject(position).getString("istasyonaGelis");
                gecisDate=DateTimeController.getDateText(DateTimeController.getDateLocale(gecisDate,"MMM dd, yyyy hh:mm:ss aaa",locale),"dd MMMM yyyy HH:mm");
                holder.gecisDate.setText(gecisDate);
                holder.gecis.setText(selecedStationName);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return stationsArray.length();
    }



    /**
     * Each cell view is looked up once when the cell is inflated, so binding only sets text,
     * visibility and colors on the cached references.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{
        private final TextView trainNumber;
        private final TextView trainName;
        private final TextView trainType;

        private final TextView from;
        private final TextView to;

        private final TextView depDate;
        private final TextView arrivalDate;

        private final LinearLayout holderLL;
        private LinearLayout gecisLL;

        private TextView gecis;
        private TextView gecisDate;

        private ImageView ilkIcon,sonIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            trainNumber=itemView.findViewById(R.id.train_number);
            trainName=itemView.findViewById(R.id.train_name);
            trainType=itemView.findViewById(R.id.train_type);

            from=itemView.findViewById(R.id.from);
            to=itemView.findViewById(R.id.to);
            depDate=itemView.findViewById(R.id.dep_date);
            arrivalDate=itemView.findViewById(R.id.arrival_date);

            holderLL=itemView.findViewById(R.id.holder);
            gecisLL=itemView.findViewById(R.id.gecis_ll);

            gecis=itemView.findViewById(R.id.gecis);
            gecisDate=itemView.findViewById(R.id.gecis_date);
            ilkIcon=itemView.findViewById(R.id.ilk_icon);
            sonIcon=itemView.findViewById(R.id.son_icon);


        }
    }
    /**
     * Receives the complete JSON object of the tapped row, not just its displayed fields.
     */
    public interface AdapterClickListener{
        void viewDetailClicked(JSONObject jsonObject);
    }

}
