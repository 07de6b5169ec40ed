/*
 * Feeds a ViewPager with a small fixed array of CalendarCard views reused across 500 page
 * positions. Each position maps to the card at position % cards.length, which is reset to that
 * position before it is shown.
 */
package com.android.ignite.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.android.ignite.ui.customView.CalendarCard;

public class CalendarPagerAdapter extends PagerAdapter {
    private CalendarCard[] cards;
    private Context context;

    public CalendarPagerAdapter(Context context, CalendarCard[] cards) {
        this.context = context;
        this.cards = cards;
    }

    public CalendarCard[] getCards() {
        return cards;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(container);
    }

    @Override
    public int getCount() {
        return 500;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A card may still be attached for another position, so it is detached before being
        // re-added at index 0. Example with 3 cards: positions 4 and 7 both reuse cards[1].
        if (container.getChildCount() == cards.length) {
            container.removeView(cards[position % cards.length]);
        }
        if (cards[position % cards.length].getParent() != null) {
            container.removeView(cards[position % cards.length]);
        }
        cards[position % cards.length].reset(position);
        container.addView(cards[position % cards.length], 0);
        return cards[position % cards.length];
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
