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
	public int a(int dy, RecyclerView.p recycler, RecyclerView.u state) {
		int scrollRange = 0;
		try{
			scrollRange = super.a(dy, recycler, state);
       }catch (Exception e) { }
		return scrollRange;
	}

	@Override
	public void c(final RecyclerView.p recycler, final RecyclerView.u state) {
		try{
		super.c(recycler, state);
       }catch (Exception e) { }

	}


}
