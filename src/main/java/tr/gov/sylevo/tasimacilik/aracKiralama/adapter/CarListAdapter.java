/*
 * Binds rental offers (DataModel) into rows of the arac_kiralama_list_item layout for a
 * RecyclerView. Each row shows the brand, vendor logo and car image loaded through Picasso,
 * translated transmission and fuel labels, the car class, deposit, distance limit, office, rental
 * period and prices. Tapping the arrow image passes that row's DataModel to the registered
 * AdapterClickListener, so the listener has to be set before rows can be tapped. setDatalist
 * replaces the held list, and getItemCount and onBindViewHolder read whichever list is held when
 * they run.
 */
package tr.gov.sylevo.tasimacilik.aracKiralama.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import tr.gov.sylevo.tasimacilik.R;
import tr.gov.sylevo.tasimacilik.aracKiralama.model.carRespone.Car;
import tr.gov.sylevo.tasimacilik.aracKiralama.model.carRespone.DataModel;
import tr.gov.sylevo.tasimacilik.utility.Util;

public class CarListAdapter extends RecyclerView.Adapter<CarListAdapter.ViewHolder> {

    /**
     * Used only to look up string resources while binding. It is replaced in onCreateViewHolder by
     * the parent's context.
     */
    private Context context;
    /**
     * The empty list is only a starting value, because both the constructor and setDatalist
     * replace the reference.
     */
    private List<DataModel> dataModelList = new ArrayList<>();
    /**
     * Receives the DataModel of a row whose arrow is tapped. It stays null until
     * setAdapterOnCLickListener is called.
     */
    private AdapterClickListener adapterClickListener;


    public CarListAdapter(Context context, List<DataModel> dataModelList) {
        this.context = context;
        this.dataModelList = dataModelList;
    }

    public void setAdapterOnCLickListener(AdapterClickListener adapterClickListener) {
        this.adapterClickListener = adapterClickListener;
    }

    public void setDatalist(List<DataModel> dataModelList) {
        this.dataModelList = dataModelList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Taking the parent's context means that later resource lookups use the context of the
        // RecyclerView that hosts the rows.
        context = parent.getContext();
        // attachToRoot is false because RecyclerView attaches each row view itself.
        return new CarListAdapter.ViewHolder(LayoutInflater.from(context).inflate(R.layout.arac_kiralama_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        DataModel dataModel = dataModelList.get(position);

        // A fresh listener is set on every bind, so a recycled holder reports the DataModel of its
        // current position rather than an earlier one.
        holder.rentArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adapterClickListener.viewDetailClicked(dataModel);
            }
        });

        Car car = dataModel.car;

        holder.aracMarkasi.setText(car.brand.name);
        Picasso.get().load(dataModel.vendor.logoUrl).into(holder.logoIv);
        Picasso.get().load(car.image.small).into(holder.carIv);

        // Only "automatic" and "manual" map to localized labels. Any other value clears the text.
        holder.vitesTxt.setText("");
        // The comparison is case-sensitive, so a value such as "Automatic" falls through and
        // leaves the label empty.
        if (car.transmission.equals("automatic")) {
            holder.vitesTxt.setText(context.getResources().getString(R.string.otomatik));
        } else if (car.transmission.equals("manual")) {
            holder.vitesTxt.setText(context.getResources().getString(R.string.manuel));
        }

        // Clearing first stops a recycled row from keeping the previous car's fuel label. Only
        // "diesel" and "gas" put a label back.
        holder.fuelTxt.setText("");
        if (car.fuel.equals("diesel")) {
            holder.fuelTxt.setText(context.getResources().getString(R.string.dizel));
        } else if (car.fuel.equals("gas")) {
            holder.fuelTxt.setText(context.getResources().getString(R.string.benzin));

        }

        // A null or unknown class is allowed and clears classTxt. Only "suv" changes its casing;
        // the other known values are shown as received.
        holder.classTxt.setText("");
        if (car.classStr != null) {
            if (car.classStr.equals("suv")){
                holder.classTxt.setText("Suv");
            }else if (car.classStr.equals("premium")){
                holder.classTxt.setText("premium");
            }else if (car.classStr.equals("luxury")){
                holder.classTxt.setText("luxury");
            }else if (car.classStr.equals("economic")){
                holder.classTxt.setText("economic");
            }else if (car.classStr.equals("comfort")){
                holder.classTxt.setText("comfort");
            }else if (car.classStr.equals("intermediate")){
                holder.classTxt.setText("intermediate");
            }else if (car.classStr.equals("standard")){
                holder.classTxt.setText("standard");
            }
        }

        // The deposit shown is pricing.provision, formatted by Util.getMoneyText.
        holder.depositTxt.setText(Util.getMoneyText(dataModel.pricing.provision));

        // A limit of zero or below shows nothing. For example, a limit of 500 shows "500 km".
        if (dataModel.rules.totalRangeLimit > 0) {
            holder.kmTxt.setText(dataModel.rules.totalRangeLimit + " km");
        } else {
            holder.kmTxt.setText("");
        }

        // The vendor name fills the placeholder in the s_ofisi format string.
        holder.ofisTxt.setText(String.format(context.getResources().getString(R.string.s_ofisi), dataModel.vendor.name));

        // The day label is the default, so any unit other than "day" or "month" is still shown as
        // days.
        String period = context.getResources().getString(R.string.gun);

        if (dataModel.rentalPeriod.unit.equals("day")) {
            period = context.getResources().getString(R.string.gun);
        }
        if (dataModel.rentalPeriod.unit.equals("month")) {
            period = context.getResources().getString(R.string.ay);
        }


        // The period count and the unit label fill toplam_tutar_gun. For example, count 4 with
        // unit "day" gives the day wording with 4.
        holder.toplamTutar.setText(String.format(context.getResources().getString(R.string.toplam_tutar_gun), dataModel.rentalPeriod.count, period));

        // Per-unit price is the final price divided by the period count. For example, 1200 over 4
        // days shows 300. The count must be non-zero.
        holder.gunlukFiyatTxt.setText(String.format(context.getResources().getString(R.string.gunluk_fiyat_s), Util.getMoneyText(dataModel.pricing.finalPrice / dataModel.rentalPeriod.count)));

        // The main price is pricing.finalPrice, while totalFiyatTxt carries the separate
        // totalPrice.
        holder.fiyatTxt.setText(Util.getMoneyText(dataModel.pricing.finalPrice));

        // totalPrice appears only when there is a promotional discount. GONE also removes its
        // space, and both branches set visibility, so a recycled row never keeps the previous
        // state.
        if (dataModel.pricing.promotionalDiscount == 0) {
            holder.totalFiyatTxt.setVisibility(View.GONE);
        } else {
            holder.totalFiyatTxt.setVisibility(View.VISIBLE);
            holder.totalFiyatTxt.setText(Util.getMoneyText(dataModel.pricing.totalPrice));

        }
    }

    @Override
    public int getItemCount() {
        return dataModelList.size();
    }

    /**
     * Holds view references found once when the row is inflated, so binding does no findViewById
     * lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private ConstraintLayout containerCL;
        private TextView aracMarkasi;
        private TextView textView4;
        private ImageView logoIv;
        private View view4;
        private TextView textView8;
        private LinearLayout carLl;
        private ImageView carIv;
        private TextView vitesTxt;
        private TextView fuelTxt;
        private TextView classTxt;
        private TextView depositoLbl;
        private TextView depositTxt;
        private TextView kmLbl;
        private TextView kmTxt;
        private TextView ofisLbl;
        private TextView ofisTxt;
        private TextView toplamTutar;
        private TextView gunlukFiyatTxt;
        private TextView fiyatTxt;
        private TextView totalFiyatTxt;
        private ImageView rentArrow;

        public ViewHolder(@NonNull View view) {
            super(view);
            containerCL = view.findViewById(R.id.containerCL);
            aracMarkasi = view.findViewById(R.id.arac_markasi);
            textView4 = view.findViewById(R.id.textView4);
            logoIv = view.findViewById(R.id.logo_iv);
            view4 = view.findViewById(R.id.view4);
            textView8 = view.findViewById(R.id.textView8);
            carLl = view.findViewById(R.id.car_ll);
            carIv = view.findViewById(R.id.car_iv);
            vitesTxt = view.findViewById(R.id.vites_txt);
            fuelTxt = view.findViewById(R.id.fuel_txt);
            classTxt = view.findViewById(R.id.class_txt);
            depositoLbl = view.findViewById(R.id.deposito_lbl);
            depositTxt = view.findViewById(R.id.depositp_txt);
            kmLbl = view.findViewById(R.id.km_lbl);
            kmTxt = view.findViewById(R.id.km_txt);
            ofisLbl = view.findViewById(R.id.ofis_lbl);
            ofisTxt = view.findViewById(R.id.ofis_txt);
            toplamTutar = view.findViewById(R.id.toplam_tutar);
            gunlukFiyatTxt = view.findViewById(R.id.gunluk_fiyat_txt);
            fiyatTxt = view.findViewById(R.id.fiyat_txt);
            totalFiyatTxt = view.findViewById(R.id.total_fiyat_txt);
            rentArrow = view.findViewById(R.id.rent_arrow);
        }
    }

    /**
     * Implemented by the screen that opens an offer's details when the row's arrow is tapped.
     */
    public interface AdapterClickListener {

        void viewDetailClicked(DataModel dataModel);
    }
}
