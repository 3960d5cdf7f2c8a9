/*
 * Shows every stored attachment file in a grid and lets the user open, delete or jump to a
 * patient's history from it. The fragment builds an empty adapter, then a background task scans
 * the attachments directory and fills the adapter on the UI thread. Files sit in subfolders whose
 * names parse as patient ids, and each row shows that patient's name, read from the database once
 * and cached in the adapter. Clicking a file picks a viewer by its extension, and the context menu
 * acts on the item at the long-pressed position.
 */
package com.garvitro.rxtab.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvitro.rxtab.R;
import com.garvitro.rxtab.app.RxTabApp;
import com.garvitro.rxtab.dialog.AbstractDialog;
import com.garvitro.rxtab.fragement.AbstractFragment;
import com.garvitro.rxtab.model.Attachments;
import com.garvitro.rxtab.model.PatientBean;
import com.garvitro.rxtab.util.general.CommonUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AttachmentViewActivity extends AbstractActivity {
	@Override
	public void doCreate(Bundle savedInstanceState) {
		// The fragment is added only on first creation, because after a restore the fragment
		// manager brings it back itself; adding it again would stack a second copy on
		// android.R.id.content.
		if (savedInstanceState == null) {
			ImageFragment details = new ImageFragment();
			details.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, details).commit();
		}
	}

	@Override
	protected boolean enableHome() {
		return true;
	}

	/**
	 * Matching is by suffix and is case-sensitive, so a name such as "scan.PNG" is not counted as
	 * an image.
	 */
	public static boolean isImage(String file) {
		return file.endsWith(".png") || file.endsWith(".jpg") || file.endsWith(".jpeg");
	}

	public static boolean isFlash(String file) {
		return file.endsWith(".swf") || file.endsWith(".fla");
	}

	public static boolean isVideo(String file) {
		return file.endsWith(".mp4") || file.endsWith(".mpeg");
	}

	public static class ImageFragment extends AbstractFragment implements AdapterView.OnItemClickListener {

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			((Toolbar) getView().findViewById(R.id.my_awesome_toolbar)).setTitle("Image");
			File imageDir = RxTabApp.getAttachmentsDir(getActivity());
			// The adapter starts empty and is filled later by AttachmentLoadTask, so the grid can
			// be shown before the directory scan ends.
			mAdapter = new ImageAdapter((AbstractActivity) getActivity(), new ArrayList<Attachments>());
			GridView gallery = (GridView) getView().findViewById(R.id.gallery);
			gallery.setAdapter(mAdapter);
			registerForContextMenu(gallery);
			gallery.setOnItemClickListener(this);
			// With no attachments directory the scan never runs, and the "No Images" toast is not
			// shown either.
			if (imageDir.exists()) {
				new AttachmentLoadTask().execute(imageDir);
			}
		}

		@Override
		protected int getResourceId() {
			return R.layout.gallery_view;
		}

		ImageAdapter mAdapter;

		@Override
		public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
			// The item ids 1 and 2 set here are the cases that onContextItemSelected switches on.
			menu.add(1, 1, 1, "View History");
			menu.add(1, 2, 2, "Delete");
		}

		@Override
		public boolean onContextItemSelected(MenuItem item) {
			AdapterView.AdapterContextMenuInfo context = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			GridView gallery = (GridView) getView().findViewById(R.id.gallery);
			// The position comes from the long-pressed grid cell, so the attachment is read from
			// the same adapter that drew it.
			final Attachments attch = (Attachments) gallery.getItemAtPosition(context.position);
			switch (item.getItemId()) {
			case 1:
				Intent intent = new Intent(getActivity(), PatientActivity.class);
				intent.putExtra("pId", attch.patientId);
				intent.putExtra("type", SyncActivity.HISTORY);
				startActivity(intent);
				break;
			case 2:
				delete(attch);
				break;
			default:
				break;
			}
			// Returns true for every item, unknown ids included, so the menu event ends here.
			return true;
		}

		@Override
		protected void init(View view, Bundle savedInstanceState) {

		}

		private void delete(final Attachments attch) {
			AbstractDialog.showConfirm(getActivity(), "Delete Confirmation", "Do you want to delete attachment ? ", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						// The file is removed from disk first, and then the same object is removed
						// from the adapter so the grid stops showing it.
						attch.file.delete();
						mAdapter.remove(attch);
						mAdapter.notifyDataSetChanged();
						break;
					case DialogInterface.BUTTON_NEGATIVE:
						break;
					}
				}
			});
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Attachments attch = (Attachments) parent.getItemAtPosition(position);
			File f = attch.file;
			Intent intent = null;
			// Images open in the in-app viewer, Flash files get a MIME type worked out from their
			// extension, and any other file is handed to the system with only its URI.
			if (isImage(f.getName())) {
				intent = new Intent(getActivity(), ViewImageActivity.class);
				intent.setData(Uri.fromFile(f));
			} else if (isFlash(f.getName())) {
				intent = new Intent(Intent.ACTION_VIEW);
				MimeTypeMap myMime = MimeTypeMap.getSingleton();
				// For a path ending in "clip.swf", fileExt returns ".swf" and substring(1) gives
				// "swf" for the MIME lookup; isFlash has already made sure a dot is present.
				String mimeType = myMime.getMimeTypeFromExtension(fileExt(f.getPath()).substring(1));
				intent.setDataAndType(Uri.fromFile(f), mimeType);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			} else {
				intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.fromFile(f));
			}
			try {
				// The activity, not the fragment, starts the viewer, with request code 1; if no
				// installed app handles the intent, a toast is shown and nothing else happens.
				getActivity().startActivityForResult(intent, 1);
			} catch (ActivityNotFoundException exp) {
				Toast.makeText(getActivity(), "No Application available to view File", Toast.LENGTH_LONG).show();
			}
		}

		/**
		 * Cuts off any query part, then takes the text from the last dot and trims it at the first
		 * '%' or '/'. For example, "a/b.SWF?x=1" becomes ".swf". Returns null when there is no dot
		 * at all.
		 */
		private String fileExt(String url) {
			if (url.indexOf("?") > -1) {
				url = url.substring(0, url.indexOf("?"));
			}
			if (url.lastIndexOf(".") == -1) {
				return null;
			} else {
				String ext = url.substring(url.lastIndexOf("."));
				if (ext.indexOf("%") > -1) {
					ext = ext.substring(0, ext.indexOf("%"));
				}
				if (ext.indexOf("/") > -1) {
					ext = ext.substring(0, ext.indexOf("/"));
				}
				return ext.toLowerCase();
			}
		}

		private class AttachmentLoadTask extends AsyncTask<File, Void, List<Attachments>> {
			@Override
			protected List<Attachments> doInBackground(File... params) {
				List<Attachments> lst = new ArrayList<>();
				File[] lstFiles = params[0].listFiles();
				if (lstFiles != null) {
					for (File f : lstFiles) {
						Integer patientId = CommonUtils.toInt(f.getName());
						if (patientId != null && f.isDirectory()) {
							for (File image : f.listFiles()) {
								lst.add(new Attachments(patientId, image));
							}
						}
					}
				}
				// Sorting runs here on the worker thread, so the grid gets the list in its final
				// order.
				Collections.sort(lst);
				return lst;
			}

			@Override
			protected void onPostExecute(List<Attachments> lst) {
				// The fragment's view may be gone by the time the scan ends, for example after the
				// user leaves, so the result is dropped instead of touching missing views.
				if (getView() == null) {
					return;
				}
				if (lst.isEmpty()) {
					Toast.makeText(getActivity(), "No Images", Toast.LENGTH_LONG).show();
				} else {
					GridView gallery = (GridView) getView().findViewById(R.id.gallery);
					if (gallery != null && gallery.getAdapter() != null) {
						((ImageAdapter) gallery.getAdapter()).addAll(lst);
						((ImageAdapter) gallery.getAdapter()).notifyDataSetChanged();
					}
				}
			}
		}

		public static class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
			/**
			 * Holding the ImageView weakly lets the view be collected while the decode is still
			 * running; the bitmap is set only if both the view and the bitmap still exist.
			 */
			private final WeakReference<ImageView> imageViewReference;

			public BitmapWorkerTask(ImageView imageView) {
				imageViewReference = new WeakReference<ImageView>(imageView);
			}

			@Override
			protected Bitmap doInBackground(String... params) {
				String data = params[0];
				return ViewImageActivity.decodeSampledBitmapFromResource(data, 100, 100);
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (imageViewReference != null && bitmap != null) {
					ImageView imageView = imageViewReference.get();
					if (imageView != null) {
						imageView.setImageBitmap(bitmap);
					}
				}
			}
		}

		public static class ImageAdapter extends ArrayAdapter<Attachments> {
			/**
			 * Caches patient names by id so each patient is looked up in the database once per
			 * adapter. A patient that is not found is not cached, so it is looked up again on
			 * every bind.
			 */
			Map<Integer, String> pMap = new HashMap<>();
			AbstractActivity ownerActivity;

			public ImageAdapter(AbstractActivity ownerActivity, List<Attachments> data) {
				super(ownerActivity, R.layout.patient_record_row, data);
				this.ownerActivity = ownerActivity;

			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				Attachments attch = getItem(position);
				File file = attch.file;
				StringBuilder content = new StringBuilder();
				String name = file.getName();
				String pName = pMap.get(attch.patientId);
				if (pName == null) {
					PatientBean p = ownerActivity.getDbService().findPatientById(attch.patientId);
					if (p != null) {
						pName = p.getName();
						pMap.put(attch.patientId, pName);
					}
				}
				content.append(CommonUtils.emptyIfNull(pName)).append("  ");
				try {
					// Names are expected as tag_timestamp.ext, with the timestamp in yyMMddHHmmss
					// form. A name without '_' gives start -1 and substring throws, and so does a
					// timestamp that will not parse; either way the row shows "File:" and the raw
					// name.
					int start = name.indexOf("_");
					int end = name.lastIndexOf(".");
					String tag = name.substring(0, start);
					String timeStamp = name.substring(start + 1, end);
					SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss");
					Date t = format.parse(timeStamp);
					String time = new SimpleDateFormat("yyyy-MM-dd").format(t);
					content.append(CommonUtils.emptyIfNull(tag)).append(" On ").append(time);
				} catch (Exception e) {
					content.append("File:").append(name);
				}
				View view = convertView;
				// Recycled rows are reused, and a new one is inflated only when the grid has none
				// to hand back.
				if (view == null) {
					view = getRowView(parent.getContext(), parent, position);
				}
				TextView txtContent = (TextView) view.findViewById(R.id.txtContent);
				ImageView imageView = ((ImageView) view.findViewById(R.id.image));
				txtContent.setText(Html.fromHtml(content.toString()));
				if (isImage(file.getName())) {
					// Images are decoded at a 100 by 100 request on the calling thread; any other
					// file shows a generic file icon.
					imageView.setImageBitmap(ViewImageActivity.decodeSampledBitmapFromResource(file.getPath(), 100, 100));
				} else {
					imageView.setImageResource(R.drawable.filepicker_grid_file);
				}
				return view;
			}

			public View getRowView(Context context, ViewGroup parent, int position) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view = inflater.inflate(R.layout.patient_record_row, parent, false);
				return view;
			}
		}
	}
}
