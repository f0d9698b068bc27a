/*
 * Fragment base that turns user-visibility hints and resume and pause into onVisible and onHidden
 * calls for subclasses. A hint change counts only while the fragment is resumed. onResume reports
 * visible when the hint is set, and onPause always reports hidden.
 */
package com.dravelor.screencapture.dialog;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class VisibilityAwareFragment extends Fragment implements View.OnClickListener {

	private boolean resumed;

	public VisibilityAwareFragment() {
		super();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
	}
	
	protected abstract void onVisible();

	protected abstract void onHidden();

	@Override
	public void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle);
	}

	@Override
	public final void setUserVisibleHint(boolean isVisibleToUser) {
		// Compared before the super call, because afterwards getUserVisibleHint already returns
		// the new value.
		boolean changed = false;

		if(resumed) { 
			changed = (isVisibleToUser != getUserVisibleHint());
		}

        super.setUserVisibleHint(isVisibleToUser);
		
		if(changed) {
			if(isVisibleToUser) {
				onVisible();
			} else {
				onHidden();
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		resumed = true;
		
		if(getUserVisibleHint()) {
			onVisible();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		
		resumed = false;
		
		onHidden();
	}

}
