/*
 * Supplies station rows (IstasyonBilgisi) to a list view and filters them by what the user types.
 * getView draws entries whose code is "divider" as header text and all other entries as station
 * rows. ItemFilter builds prefix matches on the name, on the text after "(" and on the city, sorts
 * them with sortIstasyonBilgisiList, and publishResults swaps the shown list. originalData is the
 * list filtered from and filteredData the list displayed; setData and the constructor point both
 * at the same list.
 */
package tr.gov.sylevo.tasimacilik.ebilet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import tr.gov.sylevo.tasimacilik.model.IstasyonBilgisi;

public class SearchableAdapter extends BaseAdapter implements Filterable {

    private final Context mContext;
    private final LayoutInflater mInflater;
    /**
     * Source for filtering; the filter only reads it.
     */
    private List<IstasyonBilgisi> originalData = null;
    /**
     * Read by getCount, getItem and getView; the filter replaces it with its result list.
     */
    private List<IstasyonBilgisi> filteredData = null;
    private final ItemFilter mFilter = new ItemFilter();


    public SearchableAdapter(Context context, List<IstasyonBilgisi> data) {
        mContext = context;
        filteredData = data;
        originalData = data;
        mInflater = LayoutInflater.from(mContext);
    }

    public int getCount() {
        // A null list counts as zero rows; getItem and getView index the list without a null
        // check.
        return filteredData != null ? filteredData.size() : 0;
    }

    public Object getItem(int position) {
        return filteredData.get(position);
    }

    public long getItemId(int position) {
        // The id is the position in the current filtered list, so it changes when the filter
        // result changes.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        // A ViewHolder keeps references to children views to avoid unnecessary
        // calls
        // to findViewById() on each row.
        ViewHolder holder;

        // When convertView is not null, we can reuse it directly, there is no
        // need
        // to reinflate it. We only inflate a new View when the convertView
        // supplied
        // by ListView is null.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_istasyon, null);

            // Creates a ViewHolder and store references to the children
            // views
            // we want to bind data to.
            holder = new ViewHolder();
            holder.istasyonLL = (RelativeLayout) convertView
                    .findViewById(R.id.istasyon_ll);
            holder.dividerTxt = (TextView) convertView
                    .findViewById(R.id.divider_txt);
            holder.istasyonTur = (TextView) convertView
                    .findViewById(R.id.istasyon_tur);
            holder.istasyonAdi = (TextView) convertView
                    .findViewById(R.id.istasyon_adi);
            holder.trenTur = (TextView) convertView
                    .findViewById(R.id.tren_tur);

            convertView.setTag(holder);
        } else {
            // Get the ViewHolder back to get fast access to the TextViews.
            holder = (ViewHolder) convertView.getTag();
        }

        // Rows are recycled, so each bind resets the fixed label.
        holder.istasyonTur.setText(R.string.istasyon);

        // Bind the data efficiently with the holder.
        if (filteredData.get(position).getIstasyonKodu()
                .equals("divider")) {
            holder.dividerTxt.setVisibility(View.VISIBLE);
            holder.istasyonLL.setVisibility(View.INVISIBLE);

            // The city is appended only when present: name "A" with city "B" shows "A, B", and
            // with a null city just "A".
            holder.dividerTxt.setText(filteredData.get(position).getIstasyonAdi() +
                    (filteredData.get(position).getIstasyonSehir() != null ?
                            ", " + filteredData.get(position).getIstasyonSehir() : ""));
        } else {
            holder.dividerTxt.setVisibility(View.INVISIBLE);
            holder.istasyonLL.setVisibility(View.VISIBLE);

            holder.istasyonAdi.setText(filteredData.get(position).getIstasyonAdi() +
                    (filteredData.get(position).getIstasyonSehir() != null ?
                            ", " + filteredData.get(position).getIstasyonSehir() : ""));
        }

        return convertView;
    }

    public Filter getFilter() {
        return mFilter;
    }

    /**
     * Per the Filter class contract, performFiltering runs on a worker thread and publishResults
     * on the UI thread, so filteredData changes only on the UI thread.
     */
    private class ItemFilter extends Filter {
        /**
         * @param constraint In android, constraint is the prefix string
         *                   here in our case. User pattern is
         *                   stored in variable called 'constraint'
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults results = new FilterResults();

            // Filter through originalData and compare each item with
            // userPattern; matches are added to a new ArrayList.
            if (constraint != null && constraint.toString().length() > 0) {
                ArrayList<IstasyonBilgisi> filterList = new ArrayList<IstasyonBilgisi>();
                for (int i = 0; i < originalData.size(); i++) {
                    IstasyonBilgisi istasyon = originalData.get(i);

                    // "İ" is replaced before toLowerCase. Outside a Turkish locale, lowercasing
                    // "İ" gives "i" plus a combining dot, which would not match a typed "i".
                    // getIstasyonAdi() must be non-null.
                    String istasyonAdi = istasyon.getIstasyonAdi()
                            .replaceAll("İ", "i").toLowerCase();

                    String istasyonSehir = "";

                    if (istasyon.getIstasyonSehir() != null) {
                        istasyonSehir = istasyon.getIstasyonSehir()
                                .replaceAll("İ", "i").toLowerCase();
                    }

                    String userPattern = constraint.toString()
                            .replaceAll("İ", "i").toLowerCase();

                    // The text after the first "(" is also matched: for "abc (def)" it is "def)",
                    // so typing "de" matches.
                    String istasyonAdiTemp = "";
                    if (istasyonAdi.contains("(")) {
                        istasyonAdiTemp = istasyonAdi.substring(istasyonAdi.indexOf("(") + 1);
                    }

                    // Each entry is added at most once, because the city test runs only when
                    // neither name test matched.
                    if (istasyonAdi.startsWith(userPattern)
                            || istasyonAdiTemp.startsWith(userPattern)) {
                        filterList.add(istasyon);
                    } else if (!istasyonSehir.isEmpty() && istasyonSehir.toLowerCase()
                            .startsWith(userPattern.toLowerCase())) {
                        filterList.add(istasyon);
                    }

                    // results is rewritten on every pass, so what gets published is the list as
                    // sorted after the last entry. If originalData is empty the loop never runs
                    // and results.values stays null.
                    if (filterList != null) {
                        filterList = sortIstasyonBilgisiList(filterList, userPattern.toLowerCase());
                    }

                    results.values = filterList;
                    results.count = filterList.size();
                }
            } else {
                synchronized (this) {
                    results.values = originalData;
                    results.count = originalData.size();
                }
            }
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {

            // Only an ArrayList result is applied. A null result, or an originalData of another
            // List type returned when the filter is cleared, leaves the shown list as it was.
            if (results.values instanceof ArrayList<?>) {
                filteredData = (ArrayList<IstasyonBilgisi>) results.values;
                notifyDataSetChanged();
            }

        }

    }

    /**
     * Both references move to the new list, so any filter result shown before is dropped until the
     * filter runs again.
     */
    public void setData(List<IstasyonBilgisi> filteredData) {
        this.filteredData = filteredData;
        this.originalData = filteredData;
        notifyDataSetChanged();
    }

    /**
     * Sorts the given list in place and returns the same list. Collections.sort is stable, so
     * equal entries keep their incoming order.
     */
    public static ArrayList<IstasyonBilgisi> sortIstasyonBilgisiList(ArrayList<IstasyonBilgisi> istasyonBilgisiList,
                                                                     final String filterString) {
        Collections.sort(istasyonBilgisiList, new Comparator<IstasyonBilgisi>() {
            @Override
            public int compare(IstasyonBilgisi lhs, IstasyonBilgisi rhs) {
                // The filter text is normalised here as well, so callers may pass it in any case.
                String filterStringTemp = filterString.replaceAll("İ", "i").toLowerCase();
                String lhsIstasyonSehri = lhs.getIstasyonSehir() != null ? lhs.getIstasyonSehir().replaceAll("İ", "i").toLowerCase() : "";
                String rhsIstasyonSehri = rhs.getIstasyonSehir() != null ? rhs.getIstasyonSehir().replaceAll("İ", "i").toLowerCase() : "";
                String lhsIstasyonAd = lhs.getIstasyonAdi().replaceAll("İ", "i").toLowerCase();
                String rhsIstasyonAd = rhs.getIstasyonAdi().replaceAll("İ", "i").toLowerCase();

                // Entries whose city starts with the filter text come first,
                // then those whose name starts with it.
                if (lhsIstasyonSehri.startsWith(filterStringTemp) && !rhsIstasyonSehri.startsWith(filterStringTemp)) {
                    return -1;
                } else if (!lhsIstasyonSehri.startsWith(filterStringTemp) && rhsIstasyonSehri.startsWith(filterStringTemp)) {
                    return 1;
                } else if (lhsIstasyonAd.startsWith(filterStringTemp) && !rhsIstasyonAd.startsWith(filterStringTemp)) {
                    return -1;
                } else if (!lhsIstasyonAd.startsWith(filterStringTemp) && rhsIstasyonAd.startsWith(filterStringTemp)) {
                    return 1;
                }
                return 0;
            }
        });

        return istasyonBilgisiList;
    }

    /**
     * Cached on each row view through setTag, so findViewById runs only when a row is first
     * inflated.
     */
    static class ViewHolder {
        RelativeLayout istasyonLL;
        TextView dividerTxt;
        TextView istasyonTur;
        TextView istasyonAdi;
        TextView trenTur;
    }
}
