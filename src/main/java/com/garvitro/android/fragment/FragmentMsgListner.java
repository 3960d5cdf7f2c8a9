/*
 * Callback that receives a message as a Bundle.
 */
package com.garvitro.android.fragment;

import android.os.Bundle;

public interface FragmentMsgListner {
	void onMsg(Bundle msg);
}
