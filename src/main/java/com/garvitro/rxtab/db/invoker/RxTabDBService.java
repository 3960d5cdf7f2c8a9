/*
 * Connects the shared DBService to this app by passing the RxTabApp instance to the superclass.
 */
package com.garvitro.rxtab.db.invoker;

import com.garvitro.android.db.invoker.DBService;
import com.garvitro.rxtab.app.RxTabApp;

public class RxTabDBService extends DBService {
	
	public RxTabDBService(RxTabApp context) {
		super(context);
	}
}
