/*
 * Replaces the spinner's own drop-down with a dialog that is built anew on each click. The
 * adapter's item texts are copied, and a search field filters them into a second list whose rows
 * remember their adapter positions. Tapping a row selects that position in the spinner. The title
 * and button text are read from setTitle and setPositiveButton when the dialog is built, so they
 * must be set before the click to show.
 */
package tr.gov.sylevo.tasimacilik.searchablespinnerlibrary;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SpinnerAdapter;

import androidx.appcompat.widget.AppCompatSpinner;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A spinner whose list opens in a dialog instead of the drop-down. The dialog has a search field
 * that keeps only the items whose text contains what is typed (case-insensitive); tapping an item
 * selects it in the spinner and closes the dialog.
 */
public class SearchableSpinner extends AppCompatSpinner {

    /**
     * Read each time a dialog is built; null gives a dialog without a title.
     */
    private String title;
    private String positiveButton;

    public SearchableSpinner(Context context) {
        super(context);
    }

    public SearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPositiveButton(String positiveButton) {
        this.positiveButton = positiveButton;
    }

    @Override
    public boolean performClick() {
        SpinnerAdapter spinnerAdapter = getAdapter();
        // Without an adapter there is nothing to list, so the default spinner behaviour runs.
        if (spinnerAdapter == null) {
            return super.performClick();
        }
        Context context = getContext();

        // Item texts and their positions in the spinner's adapter; the shown list is filtered
        // from these.
        final List<String> allTexts = new ArrayList<>();
        for (int i = 0; i < spinnerAdapter.getCount(); i++) {
            // Each item's text is its String.valueOf, so non-string items show their toString.
            allTexts.add(String.valueOf(spinnerAdapter.getItem(i)));
        }
        // Parallel to shownTexts: entry i is the adapter position of the i-th shown row.
        final List<Integer> shownPositions = new ArrayList<>();
        final List<String> shownTexts = new ArrayList<>();
        // The adapter works on shownTexts itself, so refilling that list and then notifying is
        // what updates the visible rows.
        final ArrayAdapter<String> listAdapter = new ArrayAdapter<>(context,
                android.R.layout.simple_list_item_1, shownTexts);

        final EditText searchField = new EditText(context);
        searchField.setSingleLine(true);
        final ListView listView = new ListView(context);
        listView.setAdapter(listAdapter);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        // 16 dp at the sides and 8 dp on top, converted with the screen density.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding / 2, padding, 0);
        content.addView(searchField, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        content.addView(listView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        final Runnable filter = new Runnable() {
            @Override
            public void run() {
                // An empty query matches every item, because every string contains the empty
                // string; with items Ankara, Konya, Kars the query "ka" keeps Ankara (0) and Kars
                // (2).
                String query = searchField.getText().toString().trim().toLowerCase(Locale.getDefault());
                shownPositions.clear();
                shownTexts.clear();
                for (int i = 0; i < allTexts.size(); i++) {
                    if (allTexts.get(i).toLowerCase(Locale.getDefault()).contains(query)) {
                        shownPositions.add(i);
                        shownTexts.add(allTexts.get(i));
                    }
                }
                listAdapter.notifyDataSetChanged();
            }
        };
        // Run once before the dialog opens so the full list shows before anything is typed.
        filter.run();
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filter.run();
            }
        });

        // The positive button only closes the dialog; without a text it is not shown.
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(content)
                .setPositiveButton(positiveButton, null)
                .create();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Maps the tapped row back to the adapter: in the "ka" example, row 1 selects
                // position 2.
                setSelection(shownPositions.get(position));
                dialog.dismiss();
            }
        });
        dialog.show();
        // Reports the click as handled without calling super, so the normal drop-down never opens.
        return true;
    }
}
