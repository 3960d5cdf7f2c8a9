/*
 * Lets the user walk folders from external storage and return one file. open() sets the current
 * folder, shows its path as the toolbar subtitle and refills dirList, which is the adapter's own
 * list. A tap opens a folder or, for a file, sets the result and finishes. Back climbs to the
 * parent until the start folder is reached. doCreate must build the toolbar and adapter before its
 * first open().
 */
package com.garvitro.rxtab.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garvitro.rxtab.R;

import java.io.File;

import widget.filepicker.DirList;
import widget.filepicker.DirListEntry;

/**
 * Browses external storage for the OI "PICK_FILE" action. Extras: "org.openintents.extra.TITLE",
 * "org.openintents.extra.FILTER" (a file suffix such as ".csv") and "file_type", which is handed
 * back. The result carries the chosen file as a file Uri in getData(). Back goes up one folder
 * until the start folder.
 */
public class FilePickerActivity extends AbstractActivity implements AdapterView.OnItemClickListener {

	private final DirList dirList = new DirList();
	private ArrayAdapter<DirListEntry> adapter;
	private File root;
	private File current;
	private Toolbar toolbar;

	@Override
	protected void doCreate(Bundle savedInstanceState) {
		setContentView(R.layout.file_picker);
		toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
		setSupportActionBar(toolbar);
		String title = getIntent().getStringExtra("org.openintents.extra.TITLE");
		if (title != null) {
			getSupportActionBar().setTitle(title);
		}
		// Each row shows the entry's title and icon rather than the item's toString, which
		// simple_list_item_1 would print.
		adapter = new ArrayAdapter<DirListEntry>(this, android.R.layout.simple_list_item_1, dirList) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView view = (TextView) super.getView(position, convertView, parent);
				DirListEntry entry = getItem(position);
				view.setText(entry.getTitle());
				view.setCompoundDrawablesWithIntrinsicBounds(entry.getIcon(), 0, 0, 0);
				return view;
			}
		};
		ListView lst = (ListView) findViewById(R.id.lstFiles);
		lst.setAdapter(adapter);
		lst.setOnItemClickListener(this);
		// The start folder is also the floor that back navigation stops at.
		root = Environment.getExternalStorageDirectory();
		open(root);
	}

	private void open(File dir) {
		current = dir;
		toolbar.setSubtitle(dir.getPath());
		dirList.openDirectory(dir, getIntent().getStringExtra("org.openintents.extra.FILTER"));
		// The adapter was built on dirList itself, so notifying after refilling it shows the new
		// folder.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row position indexes dirList directly, as the adapter shows it in order.
		File file = dirList.get(position).getFile();
		if (file.isDirectory()) {
			open(file);
		} else {
			Intent result = new Intent();
			result.setData(Uri.fromFile(file));
			// The caller's file_type is echoed back so it can tell which request this answers.
			result.putExtra("file_type", getIntent().getStringExtra("file_type"));
			setResult(RESULT_OK, result);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// The parent check also ends at the filesystem root if the walk ever gets above the start
		// folder.
		if (current.equals(root) || current.getParentFile() == null) {
			super.onBackPressed();
		} else {
			open(current.getParentFile());
		}
	}

	@Override
	protected boolean enableHome() {
		return true;
	}
}
