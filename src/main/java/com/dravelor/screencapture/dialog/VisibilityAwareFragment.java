package com.dravelor.screencapture.dialog;

import android.os.Bundle;
import android.support.v4.app.g;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment that calls onVisible/onHidden when it is resumed and visible, or hidden while resumed.
 */
public abstract class VisibilityAwareFragment extends g implements View.OnClickListener {

	private boolean isVisibleToUser;

	public VisibilityAwareFragment() {
		super();
	}
	
	@Override
	public View a(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.a(inflater, container, savedInstanceState);
	}

	@Override
	public void a(Bundle bundle) {
		super.a(bundle);
	}
	
	protected abstract void onVisible();

	protected abstract void onHidden();

	@Override
	public void d(Bundle bundle) {
		super.d(bundle);
	}

	@Override
	public final void e(boolean isVisibleToUser) {
		boolean changed = false;

		// Changes are tracked only while resumed; a hint change while paused calls neither hook
		// and resume reports it instead.
		if(this.isVisibleToUser) { 
			changed = (isVisibleToUser != v());
		}

        super.e(isVisibleToUser);
		
		if(changed) {
			if(isVisibleToUser) {
				onVisible();
			} else {
				onHidden();
			}
		}
	}
	
	@Override
	public void x() {
		super.x();
		
		isVisibleToUser = true;
		
		// Only a fragment meant to be shown reports visible on resume, so off-screen pages stay
		// quiet.
		if(v()) {
			onVisible();
		}
	}

	@Override
	public void y() {
		super.y();
		
		isVisibleToUser = false;
		
		// Pausing always reports hidden, even if the fragment was never reported visible.
		onHidden();
	}

}
