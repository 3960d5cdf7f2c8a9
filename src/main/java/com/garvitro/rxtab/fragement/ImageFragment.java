/*
 * Shows the files in the current patient's attachment folder as a grid, newest first, and adds new
 * ones from the camera, the video recorder or a picked file. load clears the grid at once and
 * relists the folder half a second later; it runs again on each patient change and after each
 * saved attachment. A capture first creates an empty file and keeps its path, saved across
 * recreation, so onActivityResult can find it. onActivityResult asks for a tag and names the
 * stored file tag_timestamp, which the adapter parses back into its caption.
 */
package com.garvitro.rxtab.fragement;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvitro.rxtab.R;
import com.garvitro.rxtab.activity.AttachmentViewActivity;
import com.garvitro.rxtab.activity.FilePickerActivity;
import com.garvitro.rxtab.activity.PatientActivity;
import com.garvitro.rxtab.activity.PatientTab;
import com.garvitro.rxtab.activity.ViewImageActivity;
import com.garvitro.rxtab.app.RxTabApp;
import com.garvitro.rxtab.dialog.AbstractDialog;
import com.garvitro.rxtab.model.Attachments;
import com.garvitro.rxtab.model.FileInfo;
import com.garvitro.rxtab.model.PatientBean;
import com.garvitro.rxtab.util.file.FileHelper;
import com.garvitro.rxtab.util.general.CommonUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class ImageFragment extends AbstractFragment implements AdapterView.OnItemClickListener, PatientTab {

	/**
	 * Request codes given to startActivityForResult and matched again in onActivityResult;
	 * FILE_REQUEST serves both the system chooser and the in-app picker.
	 */
	public static int CAMERA_REQUEST = 1;
	public static int FILE_REQUEST = 2;
	public static int VIDEO_REQUEST = 3;
	/**
	 * Absolute path of the empty file created before a camera or video capture; the camera result
	 * renames it, while any video result deletes it.
	 */
	private String path;
	private ImageAdapter mAdapter;
	@SuppressWarnings("unused")
	private int curPosition;

	private Integer patientId;

	public boolean hasCamera() {
		return getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}

	/**
	 * saveData does nothing in this class, so this only starts the picker.
	 */
	public void onFileAttach() {
		saveData();
		openFilePicker();
	}

	private void openFilePicker() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("*/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);

		try {
			// If starting the chooser throws ActivityNotFoundException, the in-app picker is
			// started with the same request code.
			startActivityForResult(Intent.createChooser(intent, "Select a File to Attach with patient"), FILE_REQUEST);
		} catch (android.content.ActivityNotFoundException ex) {
			openMyFilePicker();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter starts empty and load fills it; the path restored below is the pending
		// capture file written by onSaveInstanceState.
		mAdapter = new ImageAdapter(this, new ArrayList<Attachments>());
		GridView gallery = (GridView) getView().findViewById(R.id.gallery);
		gallery.setAdapter(mAdapter);
		registerForContextMenu(gallery);
		gallery.setOnItemClickListener(this);
		setHasOptionsMenu(true);
		if (savedInstanceState != null) {
			path = savedInstanceState.getString("file");
		}
		load();
	}
	/**
	 * Used when no patient with an id is selected: shows the not-found title and empties the grid.
	 */
	protected void reset() {
		this.patientId = null;
		String title = "Patient Not found";
		((TextView) getView().findViewById(R.id.txtTitle)).setText(title);
		mAdapter.clear();
	}
	@Override
	public void load() {
		if (getMain().getPatient() == null || getMain().getPatient().getId() == null) {
			reset();
			return;
		}
		mAdapter.clear();
		// The listing runs 500 ms later on the main thread and reads the current patient at that
		// point, not at call time; it is skipped when the screen has gone or the patient was
		// cleared meanwhile. The list itself is cleared immediately.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (getActivity() == null || getMain().getPatient() == null || getMain().getPatient().getId() == null) {
					return;
				}
				File imageDir = RxTabApp.getAttachmentDir(getActivity(), getMain().getPatient().getId());
				List<Attachments> lst = new ArrayList<>();
				// A missing folder leaves lst empty, so the title switches to the no-images text.
				if (imageDir.exists()) {
					for (File f : imageDir.listFiles()) {
						lst.add(new Attachments(getMain().getPatient().getId(), f));
					}
					// Newest first: rhs is compared with lhs, so a file modified later sorts ahead
					// of an older one.
					Collections.sort(lst, new Comparator<Attachments>() {

						@Override
						public int compare(Attachments lhs, Attachments rhs) {
							return Long.valueOf(rhs.file.lastModified()).compareTo(Long.valueOf(lhs.file.lastModified()));
						}
					});
				}
				mAdapter.addAll(lst);
				String patient = getMain().getPatient().getName();
				if (mAdapter.getCount() == 0) {
					((TextView) getView().findViewById(R.id.txtTitle)).setText("No Images Found!!");
				} else {
					((TextView) getView().findViewById(R.id.txtTitle)).setText("Image for " + patient);
				}
			}
		}, 500);
	}

	@Override
	public void onPatientChange(PatientBean patient) {
		load();
	}

	private void openMyFilePicker() {
		Intent intent = new Intent(getMain(), FilePickerActivity.class);
		intent.setAction("org.openintents.action.PICK_FILE");
		intent.putExtra("org.openintents.extra.TITLE", "Select a File to Attach with patient");
		startActivityForResult(intent, FILE_REQUEST);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_patient_record, menu);
		// Devices without a camera lose the picture and video items; the attach item stays.
		if (!hasCamera()) {
			menu.removeItem(R.id.action_picture);
			menu.removeItem(R.id.action_video);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// All three actions need a patient id because every file goes under that patient's
		// attachment folder.
		if (getMain().getPatient() == null || getMain().getPatient().getId() == null) {
			Toast.makeText(getActivity(), "Please select patient first", Toast.LENGTH_LONG).show();
			return false;
		}
		switch (item.getItemId()) {
		case R.id.action_picture:
			takePicture();
			return true;
		case R.id.action_video:
			takeVideo();
			return true;
		case R.id.action_attch:
			onFileAttach();
			// The attach case does not return true; it falls through to the superclass result.
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Rebuilds the grid from the attachment folder, which by now holds the new file.
	 */
	public void onFileAttach(FileInfo bean) {
		load();
	}

	public void takePicture() {
		if (getMain().getPatient() != null && getMain().getPatient().getId() != null) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The file is created empty before the camera starts, and its Uri goes in EXTRA_OUTPUT
			// so the camera writes the picture into it.
			String fileName = FileHelper.attachmentName() + ".jpg";
			File file = new File(RxTabApp.getAttachmentDir(getMain(), getMain().getPatient().getId()), fileName);
			try {
				file.createNewFile();
			} catch (Exception e) {
				// If the file cannot be created, the error dialog shows, no capture starts and
				// path keeps its earlier value.
				AbstractDialog.showError(getMain(), "Error", "Error while creating image file \n" + file.getAbsolutePath() + e);
				return;
			}
			path = file.getAbsolutePath();
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			startActivityForResult(intent, CAMERA_REQUEST);
		}
	}

	public void takeVideo() {
		if (getMain().getPatient() != null && getMain().getPatient().getId() != null) {
			Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
			String fileName = FileHelper.attachmentName() + ".mp4";
			// No EXTRA_OUTPUT is given here. onActivityResult reads the video location from the
			// returned Uri, not from path, and deletes the empty file made here.
			intent.putExtra("return-data", true);
			File file = new File(RxTabApp.getAttachmentDir(getMain(), getMain().getPatient().getId()), fileName);
			try {
				file.createNewFile();
			} catch (Exception e) {
				AbstractDialog.showError(getMain(), "Error", "Error while creating video file " + "\n" + file.getAbsolutePath() + e);
				return;
			}
			path = file.getAbsolutePath();
			startActivityForResult(intent, VIDEO_REQUEST);
		}
	}

	@SuppressWarnings("deprecation")
	private File getRealPathFromURI(Uri contentUri) {
		// Only content Uris are resolved, through the MediaStore DATA column of the first row; any
		// other scheme or an empty cursor yields null, and the caller then returns without a
		// dialog.
		if (contentUri.getScheme().toString().compareTo("content") == 0) {
			Cursor cursor = getActivity().getContentResolver().query(contentUri, null, null, null, null);
			if (cursor.moveToFirst()) {
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				Uri filePathUri = Uri.parse(cursor.getString(column_index));
				String file_path = filePathUri.getPath();
				return new File(file_path);
			}
		}
		return null;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the pending capture path while the camera app is in front and this activity may be
		// recreated; onActivityCreated reads it back.
		outState.putString("file", path);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data) {
		// Taken once when the result arrives, so the timestamp in the name and the bean's date and
		// time all match, however long the user takes to type the tag.
		final Calendar c = Calendar.getInstance();
		// Runs for any video result, cancelled ones too, removing the empty placeholder file that
		// takeVideo created.
		if (requestCode == VIDEO_REQUEST && path != null) {
			new File(path).delete();
		}
		if (requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK && getMain().getPatient() != null && getMain().getPatient().getId() != null) {
			AlertDialog dialog = new AlertDialog.Builder(getMain())
					.setIconAttribute(android.R.attr.alertDialogIcon)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							CommonUtils.hideSoftKeyboard((Dialog) dialog);
							String tag = CommonUtils.getString((TextView) ((Dialog) dialog).findViewById(R.id.txt_input));
							File f = new File(path);
							// A tag such as knee gives knee_ followed by the twelve yyMMddHHmmss
							// digits and .jpg; ImageAdapter.getView splits on the first underscore
							// and the last dot to read the tag and time back.
							String timeStamp = new SimpleDateFormat("yyMMddHHmmss").format(c.getTime());
							File newFile = new File(RxTabApp.getAttachmentDir(getMain(), getMain().getPatient().getId()), tag + "_" + timeStamp + ".jpg");
							f.renameTo(newFile);
							FileInfo bean = new FileInfo();
							bean.setDate(c.getTime());
							bean.setTime(c.getTime());
							bean.setTag(tag);
							bean.setPath(newFile.getPath());
							onFileAttach(bean);
						}
					})
					.setTitle("Enter Tag for picture")
					.setView(LayoutInflater.from(getMain()).inflate(R.layout.alert_dialog_text_entry, null)).create();
			dialog.show();

		} else if (requestCode == VIDEO_REQUEST && resultCode == Activity.RESULT_OK && getMain().getPatient() != null && getMain().getPatient().getId() != null) {
			// The recorder's returned Uri names where the video was stored; it is copied, not
			// moved, into the patient folder under the tag_timestamp name.
			final File file = getRealPathFromURI(data.getData());
			if (file == null)
				return;
			AlertDialog dialog = new AlertDialog.Builder(getMain())
					.setIconAttribute(android.R.attr.alertDialogIcon)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							CommonUtils.hideSoftKeyboard((Dialog) dialog);
							String tag = CommonUtils.getString((TextView) ((Dialog) dialog).findViewById(R.id.txt_input));
							String timeStamp = new SimpleDateFormat("yyMMddHHmmss").format(c.getTime());
							File newFile = new File(RxTabApp.getAttachmentDir(getMain(), getMain().getPatient().getId()), tag + "_" + timeStamp + ".mp4");
							try {
								FileHelper.copyFile(file, newFile);
							} catch (Exception e) {
								Toast.makeText(ImageFragment.this.getActivity(), "Error ", Toast.LENGTH_SHORT).show();
								return;
							}
							FileInfo bean = new FileInfo();
							bean.setDate(c.getTime());
							bean.setTime(c.getTime());
							bean.setTag(tag);
							bean.setPath(newFile.getPath());
							onFileAttach(bean);
						}
					})
					.setTitle("Enter Tag for Video")
					.setView(LayoutInflater.from(getMain()).inflate(R.layout.alert_dialog_text_entry, null)).create();
			dialog.show();
		} else if (requestCode == FILE_REQUEST && resultCode == Activity.RESULT_OK) {
			try {
				final Uri uri = data.getData();
				// This local shadows the camera path field. The copy keeps the source name and
				// gets an empty tag, so the grid shows it as "File:" plus its name unless that
				// name happens to match the tag_timestamp pattern. A name already in the folder
				// gets a number in front, so an earlier attachment is not overwritten.
				final String path = FileHelper.getPath(getMain(), uri);
				final File dir = RxTabApp.getAttachmentDir(getMain(), getMain().getPatient().getId());
				final File source = new File(path);
				File newFile = new File(dir, source.getName());
				// createNewFile returns false when the name is taken, so with scan.pdf already
				// present the loop tries 1-scan.pdf, then 2-scan.pdf, and stops at the first free
				// name, which it has just created empty for the copy.
				for (int i = 1; !newFile.createNewFile(); i++) {
					newFile = new File(dir, i + "-" + source.getName());
				}
				FileHelper.copyFile(source, newFile);
				FileInfo bean = new FileInfo();
				bean.setDate(c.getTime());
				bean.setTime(c.getTime());
				bean.setTag("");
				bean.setPath(newFile.getPath());
				onFileAttach(bean);
			} catch (Exception e) {
				// A failure while resolving, creating or copying ends here with a toast, and no
				// reload happens.
				Log.e(getClass().getName(), "Error While Copy", e);
				Toast.makeText(getMain(), "Error while copy " + e.getMessage(), Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void saveData() {
	}

	@Override
	public PatientActivity getMain() {
		return (PatientActivity) getActivity();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Attachments attch = (Attachments) parent.getItemAtPosition(position);
		File f = attch.file;
		Intent intent;
		// Images open in ViewImageActivity; every other file goes to whatever app handles
		// ACTION_VIEW for its Uri, with a toast when none does.
		if (AttachmentViewActivity.isImage(f.getName())) {
			intent = new Intent(getActivity(), ViewImageActivity.class);
			intent.setData(Uri.fromFile(f));
		} else {
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.fromFile(f));
		}
		try {
			getActivity().startActivity(intent);
		} catch (ActivityNotFoundException ae) {
			Toast.makeText(getActivity(), "No Application available to view File", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void init(View view, Bundle savedInstanceState) {
	}

	@Override
	protected int getResourceId() {
		return R.layout.gallery_view;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		menu.add("Delete");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The menu selection is offered to each fragment in turn; returning false while this one
		// is not visible to the user leaves it for the others.
		if (getUserVisibleHint() == false)
			return false;
		AdapterView.AdapterContextMenuInfo context = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		GridView gallery = (GridView) getView().findViewById(R.id.gallery);
		Attachments attch = (Attachments) gallery.getItemAtPosition(context.position);
		delete(attch);
		return true;
	}

	private void delete(final Attachments attch) {
		AbstractDialog.showConfirm(getActivity(), "Confirm Delete", "Delete Image ?", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					// On confirm, the file is deleted from disk and the item removed from the
					// adapter directly, without relisting the folder.
					attch.file.delete();
					mAdapter.remove(attch);
					mAdapter.notifyDataSetChanged();
				default:
					break;
				}
			}
		});
	}

	/**
	 * Decodes one file into a bitmap sampled for a 100 by 100 target off the main thread, and sets
	 * it only if the ImageView still exists.
	 */
	public static class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
		private final WeakReference<ImageView> imageViewReference;

		public BitmapWorkerTask(ImageView imageView) {
			// Use a WeakReference to ensure the ImageView can be garbage collected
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
				final ImageView imageView = imageViewReference.get();
				if (imageView != null) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}
	}

	@Override
	public int getPosition() {
		return 4;
	}

	public static class ImageAdapter extends ArrayAdapter<Attachments> {

		/**
		 * The owning fragment, used for getResources when building the video thumbnail drawable.
		 */
		ImageFragment context;

		public ImageAdapter(ImageFragment context, List<Attachments> data) {
			super(context.getActivity(), R.layout.patient_record_row, data);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			Attachments attch = getItem(position);
			StringBuilder content = new StringBuilder();
			String name = attch.file.getName();
			try {
				// A name without an underscore, such as scan.pdf, makes start -1 so substring
				// throws and the caption falls back to File:scan.pdf; a middle part
				// SimpleDateFormat cannot parse falls back the same way.
				int start = name.indexOf("_");
				int end = name.lastIndexOf(".");
				String tag = name.substring(0, start);
				String timeStamp = name.substring(start + 1, end);
				SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss");
				Date t = format.parse(timeStamp);
				String time = new SimpleDateFormat("EEE, d MMM yy HH:mm").format(t);

				content.append(CommonUtils.emptyIfNull(tag)).append(" On ").append(time);
			} catch (Exception e) {
				content.append("File:").append(name);
			}

			// A given convertView is reused and only new rows are inflated; the text and picture
			// are both set below, so a recycled row never keeps the previous item's content.
			if (view == null) {
				view = getRowView(parent.getContext(), parent, position);
			}
			TextView txtContent = (TextView) view.findViewById(R.id.txtContent);
			ImageView imageView = (ImageView) view.findViewById(R.id.image);
			// Html.fromHtml renders the caption, so markup characters in a tag or file name are
			// interpreted rather than shown as typed.
			txtContent.setText(Html.fromHtml(content.toString()));
			// Images get a bitmap sampled for a 100 by 100 target, videos a MINI_KIND frame
			// thumbnail, and any other file a generic file icon.
			if (AttachmentViewActivity.isImage(attch.file.getName())) {
				imageView.setImageBitmap(ViewImageActivity.decodeSampledBitmapFromResource(attch.file.getPath(), 100, 100));
			} else if (AttachmentViewActivity.isVideo(attch.file.getName())) {
				Bitmap thumb = ThumbnailUtils.createVideoThumbnail(attch.file.getAbsolutePath(), MediaStore.Images.Thumbnails.MINI_KIND);
				BitmapDrawable dr = new BitmapDrawable(context.getResources(), thumb);
				imageView.setImageDrawable(dr);
			} else {
				imageView.setImageResource(R.drawable.filepicker_grid_file);
			}
			return view;
		}

		public View getRowView(Context context, ViewGroup parent, final int position) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View row = inflater.inflate(R.layout.patient_record_row, parent, false);
			return row;
		}
	}
}
