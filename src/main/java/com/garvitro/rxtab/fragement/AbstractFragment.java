package com.garvitro.rxtab.fragement;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvitro.rxtab.activity.AbstractActivity;
import com.garvitro.rxtab.db.invoker.PasDbService;

/**
 * Base of the app's fragments: inflates getResourceId(), then hands the view to init. The host
 * must be an AbstractActivity.
 */
public abstract class AbstractFragment extends Fragment implements MsgListner {

	/**
	 * Set by AbstractActivity.openFragmentForResult so the fragment can answer its opener.
	 */
	protected MsgListner msgListner;

	protected abstract int getResourceId();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(getResourceId(), container, false);
		init(view, savedInstanceState);
		return view;
	}

	protected void init(View view, Bundle savedInstanceState) {
	}

	/**
	 * Default for fragments that take no messages.
	 */
	@Override
	public void onMsg(MsgType type, Bundle args) {
	}

	/**
	 * Returns true only when something was saved; this default saves nothing.
	 */
	public boolean save() {
		return false;
	}

	/**
	 * Returns true when the fragment consumed the Back press.
	 */
	public boolean onBackPress() {
		return false;
	}

	public void setMsgListner(MsgListner msgListner) {
		this.msgListner = msgListner;
	}

	public AbstractActivity getAapiActivity() {
		return (AbstractActivity) getActivity();
	}

	public AbstractActivity getAppActivity() {
		return (AbstractActivity) getActivity();
	}

	public PasDbService getDbService() {
		return getAppActivity().getDbService();
	}
}
