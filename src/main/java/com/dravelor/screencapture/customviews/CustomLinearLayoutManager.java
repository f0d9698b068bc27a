/*
 * LinearLayoutManager that runs scrolling and child layout inside try blocks, so any exception
 * from them is dropped instead of reaching the RecyclerView.
 */
package com.dravelor.screencapture.customviews;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public class CustomLinearLayoutManager extends LinearLayoutManager {

	public CustomLinearLayoutManager(Context context, int orientation,
			boolean reverseLayout) {
		super(context, orientation, reverseLayout);

	}

	// Any exception from the base implementation is swallowed and reported as no scroll.
	@Override
	public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
		int scrollRange = 0;
		try{
			scrollRange = super.scrollVerticallyBy(dy, recycler, state);
       }catch (Exception e) { }
		return scrollRange;
	}

	/**
	 * A layout pass that throws is abandoned silently, with no retry.
	 */
	@Override
	public void onLayoutChildren(final RecyclerView.Recycler recycler, final RecyclerView.State state) {
		try{
		super.onLayoutChildren(recycler, state);
       }catch (Exception e) { }

	}


}
