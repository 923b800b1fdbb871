/*
 * Contract for supplying CardViews by position, together with their count and a base elevation.
 */
package tr.gov.sylevo.tasimacilik.utility;

import androidx.cardview.widget.CardView;

public interface CardAdapter {

    int MAX_ELEVATION_FACTOR = 8;

    float getBaseElevation();

    CardView getCardViewAt(int position);

    int getCount();
}
