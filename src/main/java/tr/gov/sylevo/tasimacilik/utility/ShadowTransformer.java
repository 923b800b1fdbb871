/*
 * Scales and raises the elevation of the two cards a ViewPager is moving between, in step with the
 * scroll offset. The constructor registers the object as the pager's page-change listener. Each
 * onPageScrolled call works out which card is leaving and which is arriving, then gives one scale
 * 1 + 0.1·(1 − offset) and the other 1 + 0.1·offset, with elevation between the base value and
 * eight times the base.
 */
package tr.gov.sylevo.tasimacilik.utility;

import android.view.View;

import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.ViewPager;

public class ShadowTransformer
        implements ViewPager.OnPageChangeListener, ViewPager.PageTransformer {
    private final ViewPager mViewPager;
    private final CardAdapter mAdapter;
    private float mLastOffset;

    public ShadowTransformer(ViewPager viewPager, CardAdapter adapter) {
        this.mViewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        this.mAdapter = adapter;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        float realOffset;
        int currentPosition;
        float baseElevation = this.mAdapter.getBaseElevation();
        // Direction comes from comparing this offset with the previous callback's offset, kept in
        // mLastOffset.
        boolean goingLeft = mLastOffset > positionOffset;

        // currentPosition is the card shrinking away, position the card growing in
        if (goingLeft) {
            currentPosition = position + 1;
            realOffset = 1 - positionOffset;
        } else {
            realOffset = positionOffset;
            currentPosition = position;
            position += 1;
        }

        // Stops when either index is past the last card, as happens when scrolling at the final
        // page.
        if (position > mAdapter.getCount() - 1 || currentPosition > mAdapter.getCount() - 1) {
            return;
        }

        CardView currentCard = mAdapter.getCardViewAt(currentPosition);

        if (currentCard != null) {
            // With base elevation 2 and realOffset 0.25, the leaving card gets scale 1.075 and
            // elevation 12.5, and the arriving card gets scale 1.025 and elevation 5.5.
            currentCard.setScaleX((float) (1 + (0.1 * (1 - realOffset))));
            currentCard.setScaleY((float) (1 + (0.1 * (1 - realOffset))));
            currentCard.setCardElevation((baseElevation + baseElevation
                    * (7) * (1 - realOffset)));
        }

        CardView nextCard = mAdapter.getCardViewAt(position);

        if (nextCard != null) {
            nextCard.setScaleX((float) (1 + 0.1 * realOffset));
            nextCard.setScaleY((float) (1 + 0.1 * realOffset));
            nextCard.setCardElevation((baseElevation + baseElevation
                    * (7) * realOffset));
        }

        // Saved for the next callback's direction check.
        mLastOffset = positionOffset;
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void transformPage(View page, float position) {
    }
}
