/*
 * Base holder pairing a context with a required, non-null view and giving access to the
 * application object.
 */
package com.garvitro.rxtab.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.garvitro.rxtab.app.RxTabApp;

public abstract class ViewHolder {

	private final Context context;
	private final View currentView;
	
	public ViewHolder(Context context, View currentView){
		if(currentView == null){
		  throw new IllegalArgumentException("Current View can not be null");
		}
		this.context = context;
		this.currentView = currentView;
	}
	
	public Context getContext() {
		return context;
	}

	public View getCurrentView() {
		return currentView;
	}

	/**
	 * Works only when the context is an Activity whose application is an RxTabApp; otherwise a
	 * cast throws.
	 */
	public RxTabApp getAppliction(){
		Activity activity = (Activity)getContext();
		return (RxTabApp) activity.getApplication();
	}
}
