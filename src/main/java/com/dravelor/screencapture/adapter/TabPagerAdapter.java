/*
 * Feeds a ViewPager with fragments added through addTab, keeping each fragment and its title at
 * the same index in two parallel lists. createTabView builds a custom tab view for a position from
 * its title and the shared typeface, and hides the divider on the last tab.
 */
package com.dravelor.screencapture.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dravelor.screencapture.R;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();
    private Typeface typeface;

    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    public View createTabView(Activity activity, int position) {
        View view=null;

                view = LayoutInflater
                        .from(activity)
                        .inflate(R.layout.custom_tab, null);
                View divider=view.findViewById(R.id.divider);
                // This is compared against the tab count at call time, so all tabs must be added
                // first or an earlier tab keeps its divider.
                if((position+1)==getCount())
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

    public void addTab(Fragment fragment, String title, Typeface typeface) {
        fragments.add(fragment);
        titles.add(title);
        // One typeface serves all tabs: the last addTab call decides the one bindTabView applies.
        this.typeface=typeface;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

	@Override
	public CharSequence getPageTitle(int position) {
		return titles.get(position);
	}
}
