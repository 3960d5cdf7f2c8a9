/*
 * Message contract: an integer type tag plus a Bundle payload.
 */
package com.garvitro.android.fragment;

import android.os.Bundle;

public interface FragmentMessage {
	int getMsgType();

	Bundle getData();
}
