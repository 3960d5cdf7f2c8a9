/*
 * HttpTask subclass that only forwards its constructor arguments; CompanyListFragment uses it to
 * deliver a JSONArray to its result handler.
 */
package com.garvitro.rxtab.fragement;

import com.garvitro.rxtab.activity.AbstractActivity;
import com.garvitro.rxtab.util.JsonResponse;

import org.json.JSONArray;

public class BroadcastHttpTask extends HttpTask<Integer, JsonResponse> {


public BroadcastHttpTask(AbstractActivity context,
		boolean isCancelable, boolean showProgress,
		HttpTask.Result<JSONArray> resultHandler) {
	super(context, isCancelable, showProgress, resultHandler);

}




}
