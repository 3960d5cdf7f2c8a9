/*
 * Contract for any component that can supply the app's database invoker.
 */
package com.garvitro.android.activity;

import com.garvitro.android.db.invoker.DbInvoker;

public interface DbProvider<T extends DbInvoker> {
	T getDbService();
}
