/*
 * Callback that receives a message kind with its data in a Bundle.
 */
package com.garvitro.rxtab.fragement;

import android.os.Bundle;

public interface MsgListner {

	void onMsg(final MsgType type, final Bundle bundle);

}
