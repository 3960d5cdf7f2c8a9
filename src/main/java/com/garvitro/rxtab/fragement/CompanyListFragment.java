/*
 * On activity creation, this fragment enables its options menu and sends a "/get/companies"
 * request through BroadcastHttpTask. The result callback stores the JSONArray in lst and then
 * calls onLoad. onLoad walks the array and builds an IdValue from each entry's "message" and
 * "postDate". Failures are logged under tag "fpt" and, while the fragment is attached, shown in a
 * long toast. BirthdayAdapter inflates one row layout per recycled view.
 */
package com.garvitro.rxtab.fragement;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.garvitro.rxtab.model.IdValue;
import com.garvitro.rxtab.util.general.RequestParam;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompanyListFragment extends AbstractFragment implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	BirthdayAdapter bAdapter;
	JSONArray lst;
	ListView lstb;
	String tdate;


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
		RequestParam req = new RequestParam("/get/companies");
		// Request failures are logged and reported to the user.
		HttpTask.Result<JSONArray> res = new HttpTask.Result<JSONArray>() {

			@Override
			public void onException(Throwable t) {
				Log.e("fpt", "Error", t);
				// getActivity() is null once the fragment is detached, and the callback can arrive
				// after that.
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "Unable to load companies",
							Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onComplete(JSONArray t) {
				System.out.println(t);
				// onLoad reads the field, so it must be assigned before the call.
				CompanyListFragment.this.lst = t;
				try {
					onLoad();
				} catch (JSONException e) {
					e.printStackTrace();
					Log.e("fpt", "Error", e);

				}
			}

		};

		// The two false arguments go to the isCancelable and showProgress parameters.
		new BroadcastHttpTask(getAapiActivity(), false, false, res)
				.execute(req);

	}

	private void onLoad() throws JSONException {
		System.out.println(lst);
		List<IdValue> lstBroadCast = new ArrayList<>();
		for (int i = 0; i < lst.length(); i++) {
			if (lst.getJSONObject(i) != null) {
				JSONObject ob = lst.getJSONObject(i);

				// An entry {"message":3,"postDate":"x"} becomes IdValue(3, "x").
				IdValue idv = new IdValue(ob.getInt("message"), ob.getString("postDate"));
				lstBroadCast.add(idv);

			}
		}


	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

	}

	private class BirthdayAdapter extends ArrayAdapter<IdValue> {
		private List<IdValue> objects;
		int resourceId;
		Context context;

		public BirthdayAdapter(Context context, int resource,
				List<IdValue> objects) {
			super(context, resource, objects);
			this.resourceId = resource;
			this.context = context;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A recycled row is reused as it is; a new row is inflated only when none is passed
			// in.
			View view = convertView;
			if (view == null) {

				view = getRowView(parent.getContext(), parent, position);
			}
			IdValue item = getItem(position);

			return view;
		}

		public View getRowView(Context mContext, ViewGroup parent, int position) {
			LayoutInflater mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// attachToRoot is false, so the parent's layout params apply while the ListView adds
			// the row itself.
			View rowView = mInflater
					.inflate(resourceId, parent, false);

			return rowView;
		}

	}

	@Override
	protected int getResourceId() {
		return 0;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		default:
			break;
		}
		// Every item is reported as handled, including ones this switch doesn't recognise.
		return true;
	}

}
