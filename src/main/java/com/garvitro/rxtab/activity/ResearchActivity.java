/*
 * Runs a prescription search screen with two fragments: a criteria form and a result list. A
 * search starts in the form, which copies its fields into a shared SearchParameter. The activity
 * then shows the result fragment, hides the form pane and hands over the parameter. The result
 * fragment queries the database service on a background thread and fills its adapter from the
 * returned ids. Its item selection, stored by label in shared preferences under "search_filter",
 * decides which prescription items the adapter displays. Reset clears the form and empties the
 * result list.
 */
package com.garvitro.rxtab.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.support.v4.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.garvitro.android.fragment.SearchAdapter;
import com.garvitro.rxtab.R;
import com.garvitro.rxtab.adapter.PrescriptionViewAdapter;
import com.garvitro.rxtab.db.SQLs;
import com.garvitro.rxtab.db.invoker.PasDbService;
import com.garvitro.rxtab.export.ReportAsyncTask;
import com.garvitro.rxtab.export.ReportParam;
import com.garvitro.rxtab.fragement.AbstractFragment;
import com.garvitro.rxtab.fragement.BasicListFragment;
import com.garvitro.rxtab.model.FreeTextType;
import com.garvitro.rxtab.model.IdValue;
import com.garvitro.rxtab.model.LocationBean;
import com.garvitro.rxtab.model.PrescItem;
import com.garvitro.rxtab.model.SearchParameter;
import com.garvitro.rxtab.util.general.CommonUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import widget.input.CustomDateDialog;

public class ResearchActivity extends AbstractActivity {
	@Override
	public void doCreate(Bundle savedInstanceState) {

		
		// Both fragments come from this layout, so they can be looked up by id right after
		// setContentView.
		setContentView(R.layout.rep_research_main);
		getActionBar();

		SearchCriteriaFrg frg1=((SearchCriteriaFrg)getSupportFragmentManager().findFragmentById(R.id.titles));
		SearchResultFrg frg2 = (SearchResultFrg) getSupportFragmentManager().findFragmentById(R.id.details);
		// The result pane stays hidden until doSearchAction shows it on the first search.
		getSupportFragmentManager().beginTransaction().hide(frg2).commit();
		
		// Restores the selected action-bar navigation item when the activity is recreated with a
		// saved "index" entry.
		if (savedInstanceState != null) {
			int selectedIndex = savedInstanceState.getInt("index");
			getSupportActionBar().setSelectedNavigationItem(selectedIndex);
		}
	}
	@Override
	protected boolean lockOrientation() {
		return true;
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	@Override
	protected boolean enableHome() {
		return true;
	}
	
	/**
	 * Search form. It keeps one SearchParameter that is filled from the views on demand and pushed
	 * back into them on reset or re-creation.
	 */
	public static class SearchCriteriaFrg extends AbstractFragment  implements View.OnClickListener{
		/**
		 * Locations loaded from the database; their list order sets the order of the filter dialog
		 * and of the joined names in txtLocation.
		 */
		List<LocationBean> locations;
		/**
		 * Created once and reused: getSearchParameter writes into this same object and returns it,
		 * so callers hold a live reference, not a snapshot.
		 */
		private SearchParameter searchParameter ;

		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);

			Toolbar toolbar = (Toolbar) getView().findViewById(R.id.my_awesome_toolbar_search);
			toolbar.setTitle("Prescription Search");
			getAapiActivity().setSupportActionBar(toolbar);
			getMyActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			toolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getMyActivity().finish();
				} 
			});
			// A fresh fragment starts with an empty parameter; an instance that already holds one
			// writes its values back into the views.
			if(searchParameter==null){
			searchParameter = new SearchParameter();
			}else{
				bind(searchParameter);
			}
			locations=getDbService().selecteLocations();
			init();

		}
		public ResearchActivity getMyActivity(){
			return (ResearchActivity)getActivity();
		}
		@SuppressLint("NewApi")
		@Override
		public void onClick(View v) {
			// One listener serves every clickable view in the form, dispatched by view id.
			switch(v.getId()){
			case R.id.txtLocation:openLocationFilter();break;
			case R.id.btnSearch:onSearch();
			break;
			// The male and female boxes exclude each other: checking one clears the other, while
			// both may be left unchecked, for example checking female when male is checked leaves
			// only female checked.
			case R.id.chkMail		:{
				CheckBox chk =(CheckBox)v;
				boolean checked =chk.isChecked();
				if(checked)
					((CheckBox) getView().findViewById(R.id.chkFemale)).setChecked(false);
			}break;
			case R.id.chkFemale		:{
				CheckBox chk =(CheckBox)v;
				boolean checked =chk.isChecked();
				if(checked)
					((CheckBox) getView().findViewById(R.id.chkMail)).setChecked(false);
			}break;

			case R.id.txtDateFrom:
				new CustomDateDialog(getActivity()).show((TextView)v);break;

			case R.id.txtDateTo:
				new CustomDateDialog(getActivity()).show((TextView)v);break;
			case R.id.btnReset:
				onReset();
			}
		}	
		/**
		 * Empties the parameter, reloads the emptied values into the form and clears the result
		 * list through the activity.
		 */
		protected void onReset() {
			searchParameter.reset();
			bind(searchParameter);
			((ResearchActivity)getActivity()).doResetAction();
		}
		/**
		 * The dialog's initial checks come from the ids already in the parameter; a null id
		 * collection just means nothing starts checked.
		 */
		private void openLocationFilter() {
			boolean selected[] = new boolean[locations.size()];
			String[] options = new String[locations.size()];
			for (int i = 0; i < locations.size(); i++) {
				if (searchParameter.getLocationId()!=null
						&& searchParameter.getLocationId().contains(locations.get(i).getId())) {
					selected[i] = true;
				} else {
					selected[i] = false;
				}
				options[i] = locations.get(i).getName();
			}

			// Each checkbox toggle adds or removes that location's id in the parameter at once;
			// "Done" only refreshes the text shown in txtLocation.
			AlertDialog dlg = new AlertDialog.Builder(getActivity()).setMultiChoiceItems(options, selected, new DialogInterface.OnMultiChoiceClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which, boolean isChecked) {
					if (isChecked) {
						getSearchParameter().getLocationId().add(locations.get(which).getId());
					} else {
						getSearchParameter().getLocationId().remove(locations.get(which).getId());
					}
				}
			})

			.setPositiveButton("Done", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					updateLocationView();
				}
			}).create();
			dlg.show();
		}
		/**
		 * Joins the names of the selected locations with commas in list order, for example
		 * locations North, South, East with North and East selected give "North,East".
		 */
		final void updateLocationView() {
			StringBuilder sb = new StringBuilder();
			for (LocationBean l : locations) {
				if (getSearchParameter().getLocationId().contains(l.getId())) {
					if (sb.length() > 0)
						sb.append(",");
					sb.append(l.getName());
				}
			}
			((TextView) getView().findViewById(R.id.txtLocation)).setText(sb.toString());
		}
		/**
		 * Copies every parameter field into its view, the inverse of getSearchParameter.
		 */
		private void bind(SearchParameter param) {
			AutoCompleteTextView txtPatientName = (AutoCompleteTextView) getView().findViewById(R.id.txtName);
			AutoCompleteTextView txtMedicine = (AutoCompleteTextView) getView().findViewById(R.id.txtMedName);
			AutoCompleteTextView txtNotes = (AutoCompleteTextView) getView().findViewById(R.id.txtNote);
			EditText txtAgeMin = (EditText) getView().findViewById(R.id.txtAgeMin);
			EditText txtAgeMax = (EditText) getView().findViewById(R.id.txtAgeMax);
			CheckBox chkMale		= (CheckBox) getView().findViewById(R.id.chkMail);
			CheckBox chkFeMale		= (CheckBox) getView().findViewById(R.id.chkFemale);
			TextView txtDateFrom	=(TextView) getView().findViewById(R.id.txtDateFrom);
			TextView txtDateTo		=(TextView) getView().findViewById(R.id.txtDateTo);
			TextView txtArea	= (TextView) getView().findViewById(R.id.txtArea);

			// load search parameter
			txtPatientName.setText(param.getName());
			txtMedicine.setText(param.getMedicine());
			txtNotes.setText(param.getNote());
			txtAgeMin.setText(CommonUtils.toString(param.getAgeMin()));
			txtAgeMax.setText(CommonUtils.toString(param.getAgeMax()));
			txtDateFrom.setText(CommonUtils.formatDateForDisplay(getActivity(),param.getFrom()));
			// The Date goes into the view tag because getSearchParameter reads the dates back from
			// the tags, not from the formatted display text.
			txtDateFrom.setTag(param.getFrom());
			txtDateTo.setText(CommonUtils.formatDateForDisplay(getActivity(),param.getTo()));
			txtDateTo.setTag(param.getTo());
			txtArea.setText(param.getArea());
			
			// Boolean.TRUE.equals treats a null flag as unchecked.
			chkMale.setChecked(Boolean.TRUE.equals(param.getMale()));
			chkFeMale.setChecked(Boolean.TRUE.equals(param.getFemale()));
			updateLocationView();
			((ResearchActivity)getActivity()).doResetAction();
		}
		/**
		 * Wires auto-complete adapters and click listeners, and sets the default date range; it
		 * runs after the view exists, as it looks up views through getView.
		 */
		private void init() {

			AutoCompleteTextView txtPatientName = (AutoCompleteTextView) getView().findViewById(R.id.txtName);
			AutoCompleteTextView txtMedicine = (AutoCompleteTextView) getView().findViewById(R.id.txtMedName);
			AutoCompleteTextView txtNotes = (AutoCompleteTextView) getView().findViewById(R.id.txtNote);

			// initialize auto complete text view
			SearchAdapter.SqlParam param=new SearchAdapter.SqlParam(	SQLs.sel_fts_patient	, ""
					, " rowid desc " );


			// The suggestion shown and inserted for a row is the cursor's second column (index 1).
			SimpleCursorAdapter.CursorToStringConverter convertor = new SimpleCursorAdapter.CursorToStringConverter() {

				@Override
				public CharSequence convertToString(Cursor cursor) {
					return cursor.getString(1);

				}
			};
			// Each of the three text fields gets its own adapter built from its own query; the
			// same pattern repeats for medicine and notes.
			com.garvitro.rxtab.adapter.SearchAdapter adapter = new com.garvitro.rxtab.adapter.SearchAdapter(getAppActivity(), android.R.layout.simple_dropdown_item_1line,null,
					new String[] { "value" }, new int[] { android.R.id.text1 },	param
					,convertor
					);

			txtPatientName.setAdapter(adapter);


			// initialize auto complete text view
			param=new SearchAdapter.SqlParam(	SQLs.sel_fts_medicine	, ""
					, " rowid desc " );


			convertor = new SimpleCursorAdapter.CursorToStringConverter() {

				@Override
				public CharSequence convertToString(Cursor cursor) {
					return cursor.getString(1);

				}
			};
			adapter = new com.garvitro.rxtab.adapter.SearchAdapter(getAppActivity(), android.R.layout.simple_dropdown_item_1line,null,
					new String[] { "value" }, new int[] { android.R.id.text1 },	param
					,convertor
					);

			txtMedicine.setAdapter(adapter);


			// initialize auto complete text view
			param=new SearchAdapter.SqlParam(	SQLs.sel_fts_notes	, ""
					, " rowid desc " );


			convertor = new SimpleCursorAdapter.CursorToStringConverter() {

				@Override
				public CharSequence convertToString(Cursor cursor) {
					return cursor.getString(1);

				}
			};
			adapter = new com.garvitro.rxtab.adapter.SearchAdapter(getAppActivity(), android.R.layout.simple_dropdown_item_1line,null,
					new String[] { "value" }, new int[] { android.R.id.text1 },	param
					,convertor
					);
			txtNotes.setAdapter(adapter);


			AutoCompleteTextView txtAddress = (AutoCompleteTextView) getView().findViewById(R.id.txtArea);

			// Address suggestions use the free-text query fixed to the ADDRESS type, narrowed with
			// a LIKE filter on text_lbl and ordered by it; the inserted text is column index 2.
			SearchAdapter.SqlParam addressParam=new SearchAdapter.SqlParam(	PasDbService.parseQuery(SQLs.sel_free_text,new String[]{FreeTextType.ADDRESS.getId()+""}	), 
					" And text_lbl like ? ", " text_lbl " );

			com.garvitro.rxtab.adapter.SearchAdapter addressAdapter  = new com.garvitro.rxtab.adapter.SearchAdapter((AbstractActivity)getActivity(), android.R.layout.simple_dropdown_item_1line,null,
					new String[] { "text_lbl" }, new int[] { android.R.id.text1 } ,addressParam);
			addressAdapter.setCursorToStringConverter(new SimpleCursorAdapter.CursorToStringConverter() {

				@Override
				public CharSequence convertToString(Cursor cursor) {
					return cursor.getString(2);
				}
			});
			txtAddress.setAdapter(addressAdapter);



			getView().findViewById(R.id.chkMail).setOnClickListener(this);
			getView().findViewById(R.id.chkFemale).setOnClickListener(this);
			
			getView().findViewById(R.id.btnSearch).setOnClickListener(this);
			getView().findViewById(R.id.btnReset).setOnClickListener(this);

			// Picking a suggestion hides the keyboard and drops focus from all three text fields
			// so the dropdown closes.
			AdapterView.OnItemClickListener itemSelectionListner = new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					CommonUtils.hideSoftKeyboard(getActivity());
					txtPatientName.clearFocus();
					txtNotes.clearFocus();
					txtMedicine.clearFocus();
				}
			};
			txtNotes.setOnItemClickListener(itemSelectionListner);
			txtPatientName.setOnItemClickListener(itemSelectionListner);
			txtMedicine.setOnItemClickListener(itemSelectionListner);




			//  Date Range
			getView().findViewById(R.id.txtDateFrom).setOnClickListener(this);
			Calendar calendar =Calendar.getInstance() ;

			// The start date is one month before today; Date.setMonth is lenient, so in January
			// the month index 0 becomes -1, which rolls to December of the previous year.
			Date d =calendar.getTime();
			d.setMonth(calendar.getTime().getMonth()-1);
			d.setMonth(calendar.getTime().getMonth()-1);
			((TextView)getView().findViewById(R.id.txtDateFrom)).setText(""+CommonUtils.formatDate(d));
			((TextView)getView().findViewById(R.id.txtDateFrom)).setTag(d);

			getView().findViewById(R.id.txtDateTo).setOnClickListener(this);

			// The end date defaults to now and is also stored as the view's tag.
			calendar = Calendar.getInstance();
			((TextView)getView().findViewById(R.id.txtDateTo)).setText(""+CommonUtils.formatDate(calendar.getTime()));
			((TextView)getView().findViewById(R.id.txtDateTo)).setTag(calendar.getTime());

			getView().findViewById(R.id.txtLocation).setOnClickListener(this);
		}
		/**
		 * getSearchParameter returns the shared field, so the null check only passes through that
		 * object; on success the form pane is hidden so the results take the screen.
		 */
		private void onSearch() {
			if(getSearchParameter()!=null){
				((ResearchActivity)getActivity()).doSearchAction(getSearchParameter());
				
				((ResearchActivity)getActivity()).findViewById(R.id.titles).setVisibility(View.GONE);
			}
		}


		/**
		 * Reads every form view into the shared parameter and returns it. Text fields go through
		 * CommonUtils.getString and ages through CommonUtils.asInt, and the date range comes from
		 * the view tags set by bind, init or the date dialog.
		 */
		public SearchParameter getSearchParameter() {



			AutoCompleteTextView txtPatientName = (AutoCompleteTextView) getView().findViewById(R.id.txtName);
			AutoCompleteTextView txtMedicine = (AutoCompleteTextView) getView().findViewById(R.id.txtMedName);
			AutoCompleteTextView txtNotes = (AutoCompleteTextView) getView().findViewById(R.id.txtNote);
			EditText txtAgeMin = (EditText) getView().findViewById(R.id.txtAgeMin);
			EditText txtAgeMax = (EditText) getView().findViewById(R.id.txtAgeMax);
			CheckBox chkMale		= (CheckBox) getView().findViewById(R.id.chkMail);
			CheckBox chkFeMale		= (CheckBox) getView().findViewById(R.id.chkFemale);
			TextView txtDateFrom	=(TextView) getView().findViewById(R.id.txtDateFrom);
			TextView txtDateTo		=(TextView) getView().findViewById(R.id.txtDateTo);
			TextView txtArea	=(TextView) getView().findViewById(R.id.txtArea);

			searchParameter.setName(CommonUtils.getString(txtPatientName));
			searchParameter.setMedicine(CommonUtils.getString(txtMedicine));
			searchParameter.setNote(CommonUtils.getString(txtNotes));
			searchParameter.setArea(CommonUtils.getString(txtArea));

			// Each age is written from its field. A field that yields null clears the earlier age
			// in the shared parameter.
			searchParameter.setAgeMin(CommonUtils.asInt(txtAgeMin));
			searchParameter.setAgeMax(CommonUtils.asInt(txtAgeMax));


			// Unchecked boxes store false rather than null, so after a search the flags are never
			// null.
			searchParameter.setMale(chkMale.isChecked());
			searchParameter.setFemale(chkFeMale.isChecked());

			// The tags must hold Date objects or be null, otherwise this cast throws
			// ClassCastException.
			searchParameter.setFrom((Date)txtDateFrom.getTag());
			searchParameter.setTo((Date)txtDateTo.getTag());

			return searchParameter;
		}


		

		@Override
		protected int getResourceId() {
			return R.layout.search_criteria;
		}
		@Override
		public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
			View v=inflater.inflate(R.layout.search_criteria,container,false);
			return v;
		}

	}
	/**
	 * Hides the keyboard and empties the result fragment; the fragment stays visible if it was
	 * shown.
	 */
	public void doResetAction() {
		hideSoftKeyboard();
		SearchResultFrg frg = (SearchResultFrg) getSupportFragmentManager().findFragmentById(R.id.details);
		frg.clearSearch();
		
	}
	/**
	 * Makes the result pane visible before starting the search, so the progress dialog and results
	 * appear over it.
	 */
	public void doSearchAction(SearchParameter param) {
		hideSoftKeyboard();
		SearchCriteriaFrg frg1=((SearchCriteriaFrg)getSupportFragmentManager().findFragmentById(R.id.titles));
		SearchResultFrg frg2 = (SearchResultFrg) getSupportFragmentManager().findFragmentById(R.id.details);
		getSupportFragmentManager().beginTransaction().show(frg2).commit();
		frg2.performSearch(param);
	}
	
	/**
	 * Result list. It is retained across configuration changes, so searchResult and the item
	 * selection outlive a rotation and are re-attached to a new adapter in onActivityCreated.
	 */
	public static class SearchResultFrg extends BasicListFragment {

		PrescriptionViewAdapter mAdapter;



		/**
		 * Items currently chosen as the display filter; the same list object is passed to the
		 * adapter, the dialog and the inline index list.
		 */
		final List<PrescItem> currentSelection =new ArrayList<PrescItem>();

		/**
		 * All prescription note items loaded from the database; the index list and the dialog show
		 * them in this order.
		 */
		final List<PrescItem> items =new ArrayList<PrescItem>();

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Keeping the instance means onActivityCreated runs again on an existing object, which
			// is why it clears items before refilling them.
			setRetainInstance(true);
		}
		@SuppressLint("NewApi")
		private void saveFilter() {
			SharedPreferences pref  = getAppActivity().getPasApp().getSessionHandler().getPreference();
			// A copy is edited because the set returned by getStringSet must not be modified in
			// place.
			Set<String> set = new HashSet<String>(pref.getStringSet("search_filter", new HashSet<String>()));
			if (set != null) {
				set.clear();
				for (PrescItem itm : currentSelection) {
					set.add(itm.getLbl());
				}
			}
			// Stores the labels of the selection, so two items sharing a label count as one entry.
			pref.edit().putStringSet("search_filter", set).commit();
		}
		@Override
		public void onStop() {

			super.onStop();
			saveFilter();
		}
		/**
		 * Replaces the selection with the stored one. With no stored key, every item is selected
		 * and all labels are saved; otherwise only items whose label is stored are kept, for
		 * example items A, B, C with stored {A, C} give the selection A, C.
		 */
		@SuppressLint("NewApi")
		private void fillFilterFromPreference(List<PrescItem> items, List<PrescItem> filters) {
			filters.clear();
			SharedPreferences pref  = getAppActivity().getPasApp().getSessionHandler().getPreference();
			Set<String> set = pref.getStringSet("search_filter", null);

			if (set == null) {
				set = new HashSet<String>();

				for (PrescItem itm : items) {
					set.add(itm.getLbl());
					filters.add(itm);
				}
				pref.edit().putStringSet("search_filter", set).commit();
				return;

			}
			for (PrescItem itm : items) {
				if (set.contains(itm.getLbl())) {
					filters.add(itm);
				}
			}
		}
		Bitmap thumbnail=null;
		LinearLayout filter;
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			setHasOptionsMenu(true);
			// Items are cleared before reloading; currentSelection gets all items appended here,
			// but fillFilterFromPreference clears and rebuilds it right after.
			items.clear();
			( (LinearLayout) getView().findViewById(R.id.layFilterHistory)).setVisibility(View.VISIBLE);
			Collection<PrescItem> lstItems =getDbService().loadPrescNoteItems();
			for (PrescItem itm : lstItems) {
				items.add(itm);
				currentSelection.add(itm);
			}
			fillFilterFromPreference(items, currentSelection);

			Toolbar toolbar = (Toolbar) getView().findViewById(R.id.my_awesome_toolbar);
			getAapiActivity().setSupportActionBar(toolbar);
			getAapiActivity().getSupportActionBar().setTitle("Prescription List");
			toolbar.setNavigationIcon(R.drawable.filter);
			
			// The adapter is created before initInlineFilter, because the index list listener and
			// updateFilter work against it.
			mAdapter = new PrescriptionViewAdapter((ResearchActivity)getActivity(), new ArrayList<IdValue>(),true);
			initInlineFilter();
			
			
			// Re-adds results kept from an earlier instance, for example after rotation, so a
			// completed search still shows.
			mAdapter.addAll(searchResult);
			mAdapter.setResultFilter(currentSelection);
			getListView().setAdapter(mAdapter);
			
			( (LinearLayout) getView().findViewById(R.id.layExpandButton)).setVisibility(View.GONE);
			
			filter =( (LinearLayout) getView().findViewById(R.id.layFilterHistory));
			// The navigation icon toggles the filter panel and swaps to a back arrow while the
			// panel is open.
			toolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(filter.getVisibility()==View.VISIBLE){
						toolbar.setNavigationIcon(R.drawable.filter);
						filter.setVisibility(View.GONE);
					}else{
						toolbar.setNavigationIcon(R.drawable.ic_left_arrow_white);
						filter.setVisibility(View.VISIBLE);
					}
				} 
			});
			
		
			
			mContext = getAapiActivity();

			mViewFlipper = (ViewFlipper) getView().findViewById(R.id.view_flipperHistory);
			
			// Returning true consumes every touch on the flipper, so the detector receives the
			// full sequence from the down event to the fling.
			mViewFlipper.setOnTouchListener(new View.OnTouchListener(){

				@SuppressLint("ClickableViewAccessibility")
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					detector.onTouchEvent(event);
					return true;
				}});
			
		}

		@SuppressLint("NewApi")
		private void initInlineFilter() {
			ListView indexList = (ListView) getView().findViewById(R.id.lstIndex);
			((Toolbar) getView().findViewById(R.id.my_awesome_toolbar)).setTitle("Prescription List");
			
			((ImageButton)getView().findViewById(R.id.action_addPrescription)).setVisibility(View.GONE);
			if (indexList != null) {
				ArrayAdapter<PrescItem> indexAdapter = new ArrayAdapter<PrescItem>(getActivity(), R.layout.simple_list_item_multiple_choice, items);
				indexList.setAdapter(indexAdapter);
				indexList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

						// Each tap flips that item in the selection and reapplies the filter to
						// the result adapter at once.
						PrescItem itm = (PrescItem) parent.getItemAtPosition(position);

						if (currentSelection.contains(itm)) {
							currentSelection.remove(itm);
						} else {
							currentSelection.add(itm);
						}

						
						mAdapter.setResultFilter(currentSelection);
						mAdapter.notifyDataSetChanged();
					}
				});

				// Syncs the list's check marks with the selection restored from preferences, since
				// the adapter itself keeps no checked state.
				for (int i = 0; i < indexList.getCount(); i++) {
					PrescItem itm = (PrescItem) indexList.getItemAtPosition(i);
					indexList.setItemChecked(i, currentSelection.contains(itm));
				}
			} else {
				getView().findViewById(R.id.layFilter).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showIndexDialog(items, currentSelection);

					}
				});
				updateFilter();
			}
		}
		/**
		 * Checkbox toggles change currentSelection at once. Only DONE passes it to the result
		 * adapter and refreshes the filter view; Cancel just closes the dialog.
		 */
		final void showIndexDialog(final List<PrescItem> items, final List<PrescItem> currentSelection) {

			String[] labels = new String[items.size()];
			boolean selected[] = new boolean[items.size()];

			for (int i = 0; i < items.size(); i++) {
				PrescItem itm = items.get(i);
				labels[i] = itm.getLbl();
				selected[i] = currentSelection.contains(itm);
			}
			DialogInterface.OnClickListener action = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					switch (which) {
					case DialogInterface.BUTTON_POSITIVE: {

						mAdapter.setResultFilter(currentSelection);
						mAdapter.notifyDataSetChanged();
						updateFilter();
						break;
					}
					default:
						break;
					}
				}
			};

			AlertDialog dlg = new AlertDialog.Builder(getAppActivity()).setMultiChoiceItems(labels, selected, new DialogInterface.OnMultiChoiceClickListener() {

				@Override
				public void onClick(DialogInterface dialog,int which, boolean isChecked) {
					if (isChecked) {
						currentSelection.add(items.get(which));
					} else {
						currentSelection.remove(items.get(which));
					}
				}
			}).setPositiveButton("DONE", action).setNegativeButton("Cancel", action)

			.create();
			dlg.show();
		}

		final void updateFilter() {
			LinearLayout btnFilter = (LinearLayout) getView().findViewById(R.id.layFilter1);
			if (btnFilter != null) {

				StringBuilder sb = new StringBuilder();
				for (PrescItem itm : currentSelection) {
					if (sb.length() > 0) {
						sb.append(" , ");
					}
					sb.append(itm.getLbl());
				}


			}
		}

		@Override
		public void onCreateOptionsMenu(Menu menu,MenuInflater inflater){
			inflater.inflate(R.menu.menu_search, menu);

		}



		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.patient_history_view, container, false);
			return v;
		}


		private static int RESULT_LOAD_IMAGE = 1;

		/**
		 * Print builds a report of all result ids with today as both range dates; the active
		 * filter is passed as an extra, so the report task receives the full id list together with
		 * it.
		 */
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			switch (item.getItemId()) {

			case R.id.action_print:{

				Calendar c = Calendar.getInstance();
				ReportParam param = new ReportParam(c.getTime(), c.getTime(), null);
				List<Integer> ids = new ArrayList<>();
				for (IdValue i : searchResult) {
					ids.add(i.getId());
				}
				param.addExtra("ids", ids);
				param.addExtra("filter", mAdapter.getResultFilter());
				new ReportAsyncTask((AbstractActivity) getActivity(), ReportAsyncTask.SEARCH_RESULT).execute(param);

				break;
			}


			default:
				break;
			}
			// Returns true for every item, so this fragment consumes all menu selections it
			// receives.
			return true;
		}
		private static final int PICK_FROM_GALLERY = 2;
		private Context mContext;
		private ViewFlipper mViewFlipper;
		private static final int SWIPE_MIN_DISTANCE = 120;


		private static final int SWIPE_THRESHOLD_VELOCITY = 200;


		/**
		 * Built in a field initializer; its listener reads mViewFlipper, mContext and filter,
		 * which are only set in onActivityCreated before the touch listener is attached.
		 */
		final GestureDetector detector = new GestureDetector(new SwipeGestureDetector());


		class SwipeGestureDetector extends GestureDetector.SimpleOnGestureListener {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				try {
					
					// A fling counts when it travels more than 120 px horizontally and moves
					// faster than 200 px/s; for example x from 400 to 250 at -500 px/s gives 150 >
					// 120 and hides the filter panel.
					if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
						// Right to left swipe
						mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(mContext,R.anim.left_in));
						mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(mContext, R.anim.left_out));
						mViewFlipper.getInAnimation().setAnimationListener(mAnimationListener);
						filter.setVisibility(View.GONE);
						return true;

					} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
						// Left to right swipe

						mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(mContext, R.anim.right_in));
						mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(mContext, R.anim.right_out));
						mViewFlipper.getInAnimation().setAnimationListener(mAnimationListener);
						filter.setVisibility(View.VISIBLE);
						
						return true;
					}
				} catch (Exception e) {
					// Any exception while loading animations is printed and the fling is reported
					// as not handled.
					e.printStackTrace();
				}
				return false;
			}
		}





		private Animation.AnimationListener mAnimationListener;
		private boolean searchPerformed = false;
		private final List<IdValue> searchResult = new ArrayList<IdValue>();

		private void updateTitle (){
			if(searchPerformed)
				txtTitle.setText("Please perform search");
			else
				txtTitle.setText("Found " + searchResult.size()	+ " Records");
		}	
		TextView txtTitle;
		/**
		 * Empties both the stored results and the adapter, so a later rotation does not bring old
		 * rows back.
		 */
		public void clearSearch() {
			searchPerformed = false;
			searchResult.clear();
			mAdapter.clear();
		}
		/**
		 * The adapter is cleared and given the current selection before the task starts, so
		 * results are filtered by the selection at search time.
		 */
		public void performSearch(SearchParameter params) {
			mAdapter.clear();
			mAdapter.setResultFilter(currentSelection);
			new SearchTask().execute(params);

		}
		/**
		 * Runs the criteria query off the main thread and fills the results on it.
		 */
		private class SearchTask extends AsyncTask<SearchParameter, Integer, List<IdValue>> {

			ProgressDialog dlg;
			@Override
			protected void onPreExecute() {

				super.onPreExecute();
				// The dialog cannot be dismissed by touching outside it; only onPostExecute closes
				// it.
				dlg = new ProgressDialog(getActivity());
				dlg.setCanceledOnTouchOutside(false);
				dlg.show();
				mAdapter.clear();
				searchResult.clear();
				CommonUtils.hideSoftKeyboard(getActivity());
			}
			@Override
			protected List<IdValue> doInBackground(SearchParameter... params) {


				// Only the first parameter is used; it is the shared object from the form, read
				// here on the worker thread.
				return getDbService().selPrescriptionIdByCriteria(params[0]);
			}
			@Override
			protected void onPostExecute(List<IdValue> result) {
				super.onPostExecute(result);
				try{
					// An empty result leaves the list empty, since onPreExecute already cleared
					// both the adapter and searchResult.
					if(result.isEmpty()){
					}else{
						mAdapter.clear();
						searchResult.clear();
						searchResult.addAll(result);
						mAdapter.addAll(searchResult);
					}
				}finally{
					// The finally block closes the progress dialog even if handling the result
					// throws.
					dlg.dismiss();
				}

			}
		}
	}
}
