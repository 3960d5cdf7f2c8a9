/*
 * Shows help in a two-pane layout. HelpTopicFrg lists topic titles taken from the help string
 * array. Picking a topic sends its position under Keys.ITEM_ID to HelpContentFrg, which loads the
 * matching entry of the help_file array into a WebView as HTML. HelpTopicTask builds the topic
 * list through AbstractTask and delivers it to the list fragment, which acts as its result
 * handler. The two arrays must line up by position, because a title's index is used directly as
 * the file index.
 */
package com.garvitro.rxtab.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.garvitro.android.db.invoker.DbInvoker;
import com.garvitro.android.fragment.AbstractTask;
import com.garvitro.rxtab.R;
import com.garvitro.rxtab.fragement.AbstractFragment;
import com.garvitro.rxtab.fragement.BasicListFragment;
import com.garvitro.rxtab.fragement.BasicTitleFragment;
import com.garvitro.rxtab.fragement.MsgType;
import com.garvitro.rxtab.util.file.FileHelper;

import java.util.ArrayList;
import java.util.List;

public class HelpActivity extends TwoPanActivity {

	@Override
	public void doCreate(Bundle savedInstanceState) {
		super.doCreate(savedInstanceState);
	}

	@Override
	protected Class<? extends AbstractFragment> getDetailFragmentClass(
			Bundle args) {
		return HelpContentFrg.class;
	}

	@Override
	protected Class<? extends BasicListFragment> getTitleFragmentClass(
			Bundle args) {
		return HelpTopicFrg.class;
	}

	public static class HelpContentFrg extends AbstractFragment {
		/**
		 * Position of the topic on display; it stays -1 until content has been shown once.
		 */
		int index = -1;

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			if (index >= 0) {
				changeContent(index);
			}

			// getArguments() must not be null here. A Bundle without itemId yields 0, so the first
			// help file is shown.
			onMsg(null, getArguments());
		}

		@Override
		public void onMsg(MsgType type, Bundle args) {
			index = args.getInt("itemId");
			changeContent(index);
		}

		@Override
		protected int getResourceId() {
			return R.layout.help_content;
		}

		/**
		 * Throws if index is outside help_file. It needs the fragment's view to exist, so it is
		 * only called once the activity has been created.
		 */
		public void changeContent(int index) {
			this.index = index;
			String[] array = getActivity().getResources().getStringArray(
					R.array.help_file);
			WebView mWebView = (WebView) getView()
					.findViewById(R.id.helpWebView);
			mWebView.setVisibility(View.VISIBLE);
			mWebView.loadData(
					FileHelper.readHelpFileContent(getActivity(), array[index]),
					"text/html", "utf-8");
			mWebView.getSettings().setDefaultFontSize(15);
		}
	}

	public static class HelpTopic {
		private final int index;
		private final String title;

		public HelpTopic(int index, String title) {
			this.index = index;
			this.title = title;
		}

		public int getIndex() {
			return index;
		}

		public String getTitle() {
			return title;
		}

		@Override
		public String toString() {
			return title;
		}
	}

	public static class HelpTopicFrg extends BasicTitleFragment<HelpTopic> {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Keeps this fragment, and the list it has loaded, across configuration changes.
			setRetainInstance(true);
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			setHasOptionsMenu(true);
			registerForContextMenu(getListView());
			load();
		}

		@Override
		public void load() {
			new HelpTopicTask(getAppActivity(), this).execute();
		}

		@Override
		protected ArrayAdapter<HelpTopic> createAdapter() {
			return new ArrayAdapter<HelpTopic>(getActivity(),
					android.R.layout.simple_list_item_activated_1,
					android.R.id.text1, new ArrayList<HelpTopic>());
		}

		@Override
		protected void onItemClicked(ListView l, View v, int position, long id) {
			showDetails(position);
		}

		@Override
		protected void loadDetail(HelpTopic t) {
			Bundle args = new Bundle();
			// The topic index, which equals its list position, becomes the itemId that
			// HelpContentFrg reads.
			args.putInt(Keys.ITEM_ID, t.getIndex());
			getTwoPanActivity().openDetail(args);
		}

		private static class HelpTopicTask extends
				AbstractTask<Void, List<HelpTopic>> {

			protected HelpTopicTask(AbstractActivity context,
					Result<List<HelpTopic>> resultHandler) {
				super(context, resultHandler);
			}

			@Override
			protected List<HelpTopic> executeTask(DbInvoker dbService,
					Void... params) {
				String[] array = getContext().getResources().getStringArray(
						R.array.help);
				List<HelpTopic> lst = new ArrayList<HelpTopic>();
				// Each title's index is its position in the array; for example, the third entry
				// gets index 2.
				for (int i = 0; i < array.length; i++) {
					lst.add(new HelpTopic(i, array[i]));
				}
				return lst;
			}
		}
	}
}
