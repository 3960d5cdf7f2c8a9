/*
 * Non-modal, dialog-style screen for filling in templates passed as strings in the "tmpl_list"
 * extra, one pager page per valid template. Values from the "user_value" extra are matched to
 * templates first. Each page's toggle sets or clears its template and broadcasts the current
 * values, and Done returns them as the activity result. The templates list and the adapter's tab
 * list are filled together in the same order, so one page position indexes both; updateTitle and
 * restored fragments rely on this.
 */
package com.garvitro.rxtab.activity;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.garvitro.rxtab.R;
import com.garvitro.rxtab.template.Template;

import java.util.ArrayList;
import java.util.List;

import widget.view.TemplateDialogView;

public class TemplateDataActivity extends AbstractActivity implements View.OnClickListener {
	TabsAdapter mTabsAdapter;

	ViewPager mViewPager;

	/**
	 * Parsed templates in page order; each entry is the same object held by the tab at that
	 * position.
	 */
	private final List<Template> templates = new ArrayList<Template>();

	@Override
	protected void doCreate(Bundle savedInstanceState) {
		// FLAG_NOT_TOUCH_MODAL lets touches outside this window reach the windows behind it, and
		// FLAG_WATCH_OUTSIDE_TOUCH still reports them here as ACTION_OUTSIDE.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
		setContentView(R.layout.tmpl_dialog);
		mViewPager = (ViewPager) findViewById(R.id.pager);
		String[] tmpls = getIntent().getStringArrayExtra("tmpl_list");
		String[] value = getIntent().getStringArrayExtra("user_value");
		if (tmpls != null) {
			mTabsAdapter = new TabsAdapter(this, mViewPager);
			// One Bundle is shared by every tab. TmplFragment takes its template from newInstance,
			// or from its page position when restored.
			Bundle bundle = new Bundle();
			for (String tmpl : tmpls) {
				Template t = Template.create(tmpl);
				if (t != null && t.isValid()) {
					// Each user value is offered in turn and the first one assignValue accepts
					// ends the search, so a template takes at most one value.
					for (String userValue : value) {
						if (t.assignValue(userValue)) {
							break;
						}
					}
					mTabsAdapter.addItem(t, bundle);
					templates.add(t);
				}
			}

			// Reached when every string failed to parse or validate, leaving no page to show.
			if (templates.isEmpty()) {
				Toast.makeText(this, "No Template Found", Toast.LENGTH_SHORT).show();
				finish();
				return;
			}

			findViewById(R.id.btnDone).setOnClickListener(this);
			findViewById(R.id.btnNext).setOnClickListener(this);
			findViewById(R.id.btnPrev).setOnClickListener(this);
			ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					super.onPageSelected(position);
					updateTitle();
				}
			};
			mViewPager.setOnPageChangeListener(pageChangeListener);
			// Sets the title for the first page, since the pager does not call onPageSelected for
			// the page it starts on.
			updateTitle();
		} else {
			Toast.makeText(this, "No Template Found", Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	/**
	 * Collects the non-empty value strings of all templates in page order and sends them as
	 * "user_value" with the com.garvitro.rxtab.broadcast.tmpl action, so listeners see each change
	 * before Done is pressed.
	 */
	public void broadCastChanges() {
		List<String> userValues = new ArrayList<String>();
		for (Template t : templates) {
			String value = t.toValueString();
			if (!TextUtils.isEmpty(value)) {
				userValues.add(value);
			}
		}

		Intent intent = new Intent("com.garvitro.rxtab.broadcast.tmpl");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("user_value", userValues.toArray(new String[userValues.size()]));
		getPasApp().broadCast(this, intent);
	}

	@Override
	protected boolean enableHome() {
			return  false;
		}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true consumes ACTION_OUTSIDE so it never reaches the base handling.
		if (MotionEvent.ACTION_OUTSIDE == event.getAction())
			return true;
		return super.onTouchEvent(event);

	}

	/**
	 * Titles the window with the current page's value string, or with the template's name while
	 * that value is empty.
	 */
	public void updateTitle() {
		Template t = mTabsAdapter.mTabs.get(mViewPager.getCurrentItem()).template;
		String value = t.toValueString();
		if (TextUtils.isEmpty(value))
			setTitle(t.getName());
		else
			setTitle(value);
	}

	/**
	 * Adapter whose pages are TmplFragment instances, one per TabInfo; it also handles action-bar
	 * tab selection by mapping a tab's tag to a page.
	 */
	public static class TabsAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener, ActionBar.TabListener {

		private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
		private final Context mContext;
		private final ViewPager mViewPager;
			static final class TabInfo {
			private final Template template;
			private final Bundle args;

			TabInfo(Template t, Bundle _args) {
				template = t;
				args = _args;
			}
		}

		public TabsAdapter(AppCompatActivity activity, ViewPager pager) {
			super(activity.getSupportFragmentManager());
			mContext = activity;
			mViewPager = pager;
			mViewPager.setAdapter(this);
		}

		public void addItem(Template t, Bundle args) {
			TabInfo info = new TabInfo(t, args);
			mTabs.add(info);
			notifyDataSetChanged();

		}

		@Override
		public int getCount() {
			return mTabs.size();
		}

		@Override
		public Fragment getItem(int position) {
			TabInfo info = mTabs.get(position);
			// The position argument lets a recreated fragment, whose tmpl field is empty, find its
			// template in the activity's list; the TabInfo args bundle is not passed to the
			// fragment.
			Fragment frg = TmplFragment.newInstance(info.template);
			Bundle frgArgs = new Bundle();
			frgArgs.putInt("position", position);
			frg.setArguments(frgArgs);
			return frg;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		}

		@Override
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
			Object tag = tab.getTag();
			for (int i = 0; i < mTabs.size(); i++) {
				// == compares the tag with the TabInfo object itself, so a tab must be tagged with
				// its page's TabInfo for this to select it.
				if (mTabs.get(i) == tag) {
					mViewPager.setCurrentItem(i);
				}
			}
		}

		@Override
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		}
	}

	/**
	 * tmpl is set by newInstance, or taken from the activity's templates by page position when the
	 * fragment is restored.
	 */
	public static class TmplFragment extends Fragment implements View.OnClickListener {

		/**
		 * Kept only in this field, so it is null after the system recreates the fragment, and
		 * onCreateView then fills it.
		 */
		Template tmpl;

		public static TmplFragment newInstance(Template tmpl) {
			TmplFragment frg = new TmplFragment();
			frg.tmpl = tmpl;
			return frg;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.tmpl_view, null);
			TemplateDialogView ly = (TemplateDialogView) view.findViewById(R.id.inner_content);
			if (tmpl == null) {
				// position comes from the arguments set in TabsAdapter.getItem and indexes
				// templates, which is in page order.
				tmpl = ((TemplateDataActivity) getActivity()).templates.get(getArguments().getInt("position"));
			}

			ly.attach(tmpl);
			// Any edit made in the view checks the toggle.
			ly.addValueChangeListner(new TemplateDialogView.OnValueChanged() {
				@Override
				public void changed() {
					((ToggleButton) getView().findViewById(R.id.btnSet)).setChecked(true);
				}
			});
			return view;
		}

		@Override
		public void onStart() {
			super.onStart();
			TemplateDialogView ly = (TemplateDialogView) getView().findViewById(R.id.inner_content);
			// Pushes the template's value into the view each time the fragment starts, then checks
			// the toggle only when the template has no value string.
			ly.setValue(tmpl);
			ToggleButton tg = (ToggleButton) getView().findViewById(R.id.btnSet);
			if(TextUtils.isEmpty(tmpl.toValueString())){
				tg.setChecked(true);
			}
			else{
				tg.setChecked(false);
			}
			getView().findViewById(R.id.btnSet).setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btnSet:
					ToggleButton tg = (ToggleButton) v;
					TemplateDialogView ly = (TemplateDialogView) getView().findViewById(R.id.inner_content);
					// A ToggleButton flips before onClick runs, so a now-checked button unsets the
					// view's value and an unchecked one sets it; the title and broadcast then
					// reflect the change.
					if (tg.isChecked()) {
						ly.unset();
					} else {
						ly.set();
					}
					((TemplateDataActivity) getActivity()).updateTitle();
					((TemplateDataActivity) getActivity()).broadCastChanges();
					break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnDone:
				// Same collection as broadCastChanges, returned to the caller in the launching
				// intent with RESULT_OK.
				List<String> userValues = new ArrayList<String>();
				for (Template t : templates) {
					String value = t.toValueString();
					if (!TextUtils.isEmpty(value)) {
						userValues.add(value);
					}
				}
				Intent intent = getIntent();
				intent.putExtra("user_value", userValues.toArray(new String[userValues.size()]));
				setResult(RESULT_OK, intent);
				finish();
				break;
			case R.id.btnPrev:
				// Moves back one page; nothing happens on the first page.
				if (mViewPager.getCurrentItem() > 0) {
					mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
				}
				break;
			case R.id.btnNext:
				if (mViewPager.getCurrentItem() < mViewPager.getAdapter().getCount()) {
					mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
				}
				break;
			default:
				break;
		}
	}

}
