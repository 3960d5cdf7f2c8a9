/*
 * Base for background loads that show a progress dialog on the activity before the work starts and
 * dismiss it when the result list arrives; subclasses supply doInBackground. onPostExecute then
 * drops both the dialog and the activity, so getProgress and getAppContext return null afterwards.
 */
package com.garvitro.rxtab.action;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.garvitro.rxtab.activity.AbstractActivity;

import java.util.List;

public abstract class AsyncLoadTask<T> extends AsyncTask<Void, Integer, List<T>> {
    private ProgressDialog progressDialog;
    private AbstractActivity appContext;
    public AsyncLoadTask(AbstractActivity appContext) {
        this.appContext = appContext;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(appContext);
        // Taps outside the dialog do not dismiss it while loading.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

   
    public AbstractActivity getAppContext() {
        return appContext;
    }
    public void setAppContext(AbstractActivity appContext) {
        this.appContext = appContext;
    }

    public ProgressDialog getProgress() {
        return progressDialog;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
    }

    @Override
    protected void onPostExecute(List<T> values) {
        super.onPostExecute(values);
        progressDialog.dismiss();
        progressDialog = null;
        appContext = null;
    }
}
