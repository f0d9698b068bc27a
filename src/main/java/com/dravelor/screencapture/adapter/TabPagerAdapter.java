package com.dravelor.screencapture.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.v4.app.g;
import android.support.v4.app.l;
import android.support.v4.app.p;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dravelor.screencapture.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages fragments in the order they were added, with one title per fragment at the same index.
 */
public class TabPagerAdapter extends p {

    private final List<g> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();
    private Typeface typeface;

    public TabPagerAdapter(l fm) {
        super(fm);
    }

    @Override
    public g a(int position) {
        return fragments.get(position);
    }

    /**
     * Inflated with no parent, so layout params in the tab layout root are ignored. The last tab
     * hides its divider so no line trails the final tab.
     */
    public View createTabView(Activity activity, int position) {
        View view=null;

                view = LayoutInflater
                        .from(activity)
                        .inflate(R.layout.custom_tab, null);
                View divider=view.findViewById(R.id.divider);
                if((position+1)==b())
                    divider.setVisibility(View.GONE);
                bindTabView(activity, position, view);

        return view;
    }

    public void bindTabView(Activity activity, int position, View view) {
        TextView titleTextView = (TextView) view
                .findViewById(R.id.custom_tab_title_text);

        titleTextView.setText(titles.get(position));
        titleTextView.setTypeface(typeface);
    }

    /**
     * Fragment and title lists must stay the same length; this is the only place either grows. The
     * typeface is shared, so the last call's typeface applies to all tabs.
     */
    public void addTab(g fragment, String title, Typeface typeface) {
        fragments.add(fragment);
        titles.add(title);
        this.typeface=typeface;
    }

    @Override
    public int b() {
        return fragments.size();
    }

	@Override
	public CharSequence c(int position) {
		return titles.get(position);
	}
}
