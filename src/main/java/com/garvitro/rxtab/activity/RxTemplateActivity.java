/*
 * Two-pane screen for managing prescription notes and their reusable entries. The left pane lists
 * note sections from the database, followed by fixed entries for fees, dosage, frequency remarks
 * and Rx remarks. Picking one sends a Bundle with "tmplType" (and "itemId" for a section) to the
 * right pane. The right pane builds a SQL search for that kind, shows the matching rows with a
 * live text filter, and opens the matching add/edit dialog. Dialogs and deletions report back
 * through OnDataChange.refresh(), which reloads the affected pane.
 */
package com.garvitro.rxtab.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.support.v4.widget.SimpleCursorAdapter;
import android.widget.Toast;
import android.widget.TwoLineListItem;

import com.garvitro.android.db.invoker.DbInvoker;
import com.garvitro.android.fragment.AbstractTask;
import com.garvitro.rxtab.R;
import com.garvitro.rxtab.adapter.SearchAdapter;
import com.garvitro.rxtab.db.SQLs;
import com.garvitro.rxtab.db.invoker.PasDbService;
import com.garvitro.rxtab.dialog.AbstractDialog;
import com.garvitro.rxtab.dialog.OnDataChange;
import com.garvitro.rxtab.dialog.PrescItemDialog;
import com.garvitro.rxtab.dialog.RecordTmplDialog;
import com.garvitro.rxtab.dialog.RxDoseDialog;
import com.garvitro.rxtab.dialog.RxFreqDialog;
import com.garvitro.rxtab.dialog.RxRemarkDialog;
import com.garvitro.rxtab.dialog.ServiceDialog;
import com.garvitro.rxtab.dialog.SynonymDialog;
import com.garvitro.rxtab.dialog.TemplateDialog;
import com.garvitro.rxtab.fragement.BasicDetailFragment;
import com.garvitro.rxtab.fragement.BasicListFragment;
import com.garvitro.rxtab.fragement.BasicTitleFragment;
import com.garvitro.rxtab.fragement.MsgType;
import com.garvitro.rxtab.model.PrescItem;
import com.garvitro.rxtab.model.PrescItemGroup;
import com.garvitro.rxtab.model.PrescItemType;
import com.garvitro.rxtab.model.RxFiller;
import com.garvitro.rxtab.model.ServiceBean;
import com.garvitro.rxtab.template.Template;
import com.garvitro.rxtab.util.general.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RxTemplateActivity extends TwoPanActivity {
	/**
	 * Kind codes stored in PrescListItem.type and sent as "tmplType"; the list task uses the
	 * literals 0, 1, 2, 3 and 5, which must stay in step with these values.
	 */
	public static final int TYPE_ITEM = 0;
	public static final int TYPE_RX_FILLER_DOSE = 1;
	public static final int TYPE_RX_FILLER_FREQ = 2;
	public static final int TYPE_RX_FILLER_INS = 3;
	public static final int TYPE_RX_DICT = 4;
	public static final int TYPE_SERVICE = 5;
	public static final int TYPE_IMMU = 6;

	@Override
	public void doCreate(Bundle savedInstanceState) {
		super.doCreate(savedInstanceState);
	}

	@Override
	protected Class<? extends BasicListFragment> getDetailFragmentClass(Bundle args) {
		return ItemDetailFragment.class;
	}

	@Override
	protected Class<? extends BasicListFragment> getTitleFragmentClass(Bundle args) {
		return ItemListFragment.class;
	}

	public static class ItemListFragment extends BasicTitleFragment<PrescListItem> implements OnDataChange {

		/**
		 * Each row is a TwoLineListItem, so the layout id passed in must inflate to that view
		 * class or the casts in getView fail.
		 */
		static class ItemAdapter extends ArrayAdapter<PrescListItem> {

			int resourceId;

			public ItemAdapter(Context context, int resource, List<PrescListItem> objects) {
				super(context, resource, objects);
				resourceId = resource;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Recycled rows are reused as-is; only fresh rows are inflated through getRowView.
				TwoLineListItem view;
				if (convertView == null) {
					view = (TwoLineListItem) getRowView(parent.getContext(), parent, position);
				} else {
					view = (TwoLineListItem) convertView;
				}
				PrescListItem listItem = getItem(position);
				// the "Services" entry is shown to the user as "Fees"
				String s = listItem.toString().equalsIgnoreCase("Services") ? "Fees" : listItem.toString();
				// The second line is filled only for section entries in group P. For example,
				// order 3 with both flags set gives "Order- 3, Always Visible, Printable". Other
				// rows keep the second line visible but empty, which keeps row heights consistent.
				String line2 = "";
				if (listItem.type == 0) {
					PrescItem itm = (PrescItem) listItem.getValue();
					if (PrescItemGroup.P.equals(itm.getGroup())) {
						line2 = "Order- " + itm.getOrder();
						if (itm.isDefaultVisible()) {
							line2 = line2 + ", Always Visible";
						}
						if (itm.isPrintable()) {
							line2 = line2 + ", Printable";
						}
					}
				}
				view.getText1().setText(s);
				view.getText2().setVisibility(View.VISIBLE);
				view.getText2().setText(line2);
				return view;
			}

			public View getRowView(Context context, ViewGroup parent, int position) {
				LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view = mInflater.inflate(resourceId, parent, false);
				return view;
			}
		}

		/**
		 * Runs off the UI thread through AbstractTask and hands the sorted list to the fragment,
		 * which is passed in as the result handler.
		 */
		static class ItemLoadTask extends AbstractTask<Void, List<PrescListItem>> {

			protected ItemLoadTask(AbstractActivity context, Result<List<PrescListItem>> resultHandler) {
				super(context, resultHandler);
			}

			@Override
			protected List<PrescListItem> executeTask(DbInvoker service, Void... params) {
				PasDbService dbService = (PasDbService) service;
				List<PrescListItem> lstItems = new ArrayList<PrescListItem>();
				for (PrescItem item : dbService.loadPrescNoteItemsGE()) {
					lstItems.add(new PrescListItem(0, item));
				}
				// Entries with different type codes, or with a non-zero type, are ordered by type
				// code. Sections of the same group are ordered by getOrder(). Sections of
				// different groups put group P after the other group, because a P on the left
				// returns 1.
				Comparator<PrescListItem> c = new Comparator<PrescListItem>() {
					@Override
					public int compare(PrescListItem lhs, PrescListItem rhs) {
						int i;
						if (lhs.getType() != rhs.getType() || lhs.getType() != 0) {
							i = (Integer.valueOf(lhs.getType())).compareTo(rhs.getType());
						} else {
							PrescItem lhsItm = (PrescItem) lhs.getValue();
							PrescItem rhsItm = (PrescItem) rhs.getValue();
							if (lhsItm.getGroup().equals(rhsItm.getGroup())) {
								i = lhsItm.getOrder().compareTo(rhsItm.getOrder());
							} else {
								i = PrescItemGroup.P.equals(lhsItm.getGroup()) ? 1 : -1;
							}
						}
						return i;
					}
				};
				// The fixed entries are appended after sorting, so they always trail the sections
				// in exactly this order (5, 1, 2, 3) regardless of their codes.
				Collections.sort(lstItems, c);
				lstItems.add(new PrescListItem(5, "Services"));
				lstItems.add(new PrescListItem(1, "Rx Dosage"));
				lstItems.add(new PrescListItem(2, "Rx Frequency Remark"));
				lstItems.add(new PrescListItem(3, "Rx Remark"));
				return lstItems;
			}
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			setHasOptionsMenu(true);
			getAapiActivity().getSupportActionBar().setTitle("Notes");
			getAapiActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		}

		@Override
		protected ArrayAdapter<PrescListItem> createAdapter() {
			return new ItemAdapter(getActivity(), android.R.layout.simple_list_item_activated_2, new ArrayList<PrescListItem>());
		}

		@Override
		public void load() {
			// The fragment itself receives the loaded list, and refresh() reuses this method to
			// reload after edits or deletes.
			new ItemLoadTask(getAppActivity(), this).execute();
		}

		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			boolean b = false;
			// Menu id 1 opens the section dialog with a null item, i.e. creating a new section,
			// and refreshes this list on save.
			if (item.getItemId() == 1) {
				PrescItemDialog dlg = PrescItemDialog.newInstance(null, this);
				((AbstractActivity) getActivity()).showDialog(dlg, "dialog");
				return true;
			} else {
				return b;
			}
		}

		@Override
		public void doCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
			AdapterView.AdapterContextMenuInfo menuContext = (AdapterView.AdapterContextMenuInfo) menuInfo;
			PrescListItem listItem = (PrescListItem) getItemAtPosition(menuContext.position);
			// Only section rows get a context menu; the fixed entries have none. Delete is offered
			// only for sections whose isNoteType() is true.
			if (listItem.getType() == 0) {
				final PrescItem item = (PrescItem) listItem.getValue();
				menu.add(1, 1, 1, "Edit");
				if (item.isNoteType()) {
					menu.add(1, 2, 1, "Delete");
				}
			}
		}

		@Override
		public boolean performContextItemSelection(MenuItem item) {
			AdapterView.AdapterContextMenuInfo menuContext = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			PrescListItem listItem = (PrescListItem) getItemAtPosition(menuContext.position);
			// Ids 1 and 2 match the Edit and Delete entries added in doCreateContextMenu.
			switch (item.getItemId()) {
				case 1:
					edit((PrescItem) listItem.getValue());
					break;
				case 2:
					deleteNote(((PrescItem) listItem.getValue()).getId());
					break;
			}
			return true;
		}

		protected void edit(PrescItem item) {
			// The listener forwards to the outer fragment's refresh so the list reflects the saved
			// changes.
			PrescItemDialog dlg = PrescItemDialog.newInstance(item, new OnDataChange() {
				@Override
				public void refresh() {
					ItemListFragment.this.refresh();
				}
			});
			((AbstractActivity) getActivity()).showDialog(dlg, "dialog");
		}

		protected void deleteNote(final Integer id) {
			// Usage is checked before asking for confirmation, so sections referenced by
			// prescriptions never reach the dialog.
			if (getDbService().isItemInUse(id)) {
				Toast.makeText(getActivity(), "Deletion not possible, Section Is Used In Prescriptions", Toast.LENGTH_LONG).show();
			} else {
				AbstractDialog.showConfirm(getActivity(), "Delete Confirmation", "Do you want to delete section ?", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								// deleteItem can still report failure, which is shown as an error.
								// On success the app's item cache is cleared before reloading, so
								// later screens re-read the sections.
								if (!getDbService().deleteItem(id)) {
									AbstractDialog.showError(getActivity(), "Delete not possible", "Section is used");
								} else {
									getAppActivity().getPasApp().cleanItemCache();
									refresh();
								}
								break;
						}
					}
				});
			}
		}

		@Override
		public void refresh() {
			load();
		}

		@Override
		protected void loadDetail(PrescListItem itm) {
			Bundle args = new Bundle();
			// Bundle.getInt returns 0 for a missing key, so non-section entries reach the detail
			// pane with itemId 0.
			args.putInt("tmplType", itm.getType());
			if (itm.getType() == 0) {
				args.putInt("itemId", ((PrescItem) itm.getValue()).getId());
			}
			getTwoPanActivity().openDetail(args);
		}

		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			// Keeps the checked row position so the selection can be restored after recreation.
			outState.putInt("curChoice", mCurCheckPosition);
		}
	}

	public static class ItemDetailFragment extends BasicDetailFragment implements TextWatcher, OnDataChange, MenuItem.OnMenuItemClickListener {
		/**
		 * Optional search box; every use is null-checked because the layout may lack
		 * R.id.txtFilter.
		 */
		private EditText txtFilter;
		private SearchAdapter mAdapter;
		/**
		 * -1 means nothing has been shown yet; otherwise one of the TYPE_* codes.
		 */
		private int type = -1;
		/**
		 * Holds the section id when type is TYPE_ITEM; it is 0 for other kinds.
		 */
		private int subType = -1;
		/**
		 * Cache for the section being shown, kept in step with subType by getSelectedPrescItem.
		 */
		private PrescItem selectedPrescItem;

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			txtFilter = (EditText) getView().findViewById(R.id.txtFilter);
			if (txtFilter != null) {
				txtFilter.setVisibility(View.VISIBLE);
			}
			setHasOptionsMenu(true);
			registerForContextMenu(getListView());
			// Starts with a null cursor; rows only appear once showData sets a query and runs the
			// filter.
			mAdapter = new SearchAdapter((AbstractActivity) getActivity(), R.layout.simple_list_item, null,
					new String[] { "_id" }, new int[] { -1 }, null);
			getListView().setAdapter(mAdapter);
			// Shows the entry chosen when the fragment was opened, using the same path as later
			// messages.
			onMsg(null, getArguments());
		}

		@Override
		public void onMsg(MsgType type, Bundle args) {
			showData(args.getInt("tmplType"), args.getInt("itemId"));
		}

		@Override
		public void doCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
			// This item is registered with this fragment as its click listener, so onMenuItemClick
			// handles the delete.
			menu.add(2, 1, 0, "Delete").setOnMenuItemClickListener(this);
		}

		@Override
		public boolean performContextItemSelection(MenuItem item) {
			AdapterView.AdapterContextMenuInfo adapterContext = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			// Column 0 of the row cursor is used as the record id to delete.
			Cursor rs = (Cursor) getItemAtPosition(adapterContext.position);
			deleteTemplate(type, rs.getInt(0));
			return true;
		}

		protected void deleteTemplate(final Integer type, final Integer selected) {
			// The type parameter shadows the field; the delete call is picked from the value
			// passed in. After a confirmed delete the dialog is dismissed and the list is
			// re-queried.
			AbstractDialog.showConfirm(getActivity(), null, "Delete Template ?", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							if (type == TYPE_ITEM) {
								getDbService().deleteItemTmpl(selected);
							} else if (type == TYPE_RX_FILLER_DOSE || type == TYPE_RX_FILLER_FREQ || type == TYPE_RX_FILLER_INS) {
								getDbService().deleteRxFiller(selected);
							} else if (type == TYPE_RX_DICT) {
								getDbService().deleteSynonum(selected);
							} else if (type == TYPE_SERVICE) {
								getDbService().deleteService(selected);
							}
							dialog.dismiss();
							ItemDetailFragment.this.refresh();
							break;
						case DialogInterface.BUTTON_NEGATIVE:
							dialog.dismiss();
							break;
						default:
							break;
					}
				}
			});
		}

		@Override
		public void onItemClicked(ListView l, View v, int position, long id) {
			Cursor rs = (Cursor) l.getItemAtPosition(position);
			// Column 0 is passed as the record id and column 1 as its text. addEdit opens the edit
			// dialog for the current kind with this fragment as the refresh listener.
			addEdit((AbstractActivity) getActivity(), this, type, rs.getInt(0), rs.getString(1));
		}

		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
			super.onCreateOptionsMenu(menu, inflater);
			inflater.inflate(R.menu.menu_medicine, menu);
			super.onCreateOptionsMenu(menu, inflater);
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			switch (item.getItemId()) {
				case R.id.menuAddMedicine:
					// A null id makes addEdit open an empty dialog for a new record of the current
					// kind.
					addEdit((AbstractActivity) getActivity(), this, type, null, null);
					break;
			}
			return true;
		}

		private PrescItem getSelectedPrescItem() {
			if (type == TYPE_ITEM) {
				// Re-reads from the database only when nothing is cached or the cached id differs
				// from subType. For example, after switching from section 4 to section 7, section
				// 7 is fetched once and then reused.
				if (selectedPrescItem == null || !selectedPrescItem.getId().equals(subType)) {
					selectedPrescItem = getDbService().findPrescItemById(subType);
				}
			} else {
				// Other kinds have no section, so the cache is dropped.
				selectedPrescItem = null;
			}
			return selectedPrescItem;
		}

		public void addEdit(AbstractActivity appContext, OnDataChange listner, int type, Integer id, String text) {
			if (type == TYPE_ITEM) {
				// Relies on a section being found for subType; for TYPE_ITEM it is not
				// null-checked.
				PrescItem itm = getSelectedPrescItem();
				// DE sections use the record-template dialog, keyed by section id; other sections
				// use the plain template dialog with the full item.
				if (PrescItemType.DE.equals(itm.getItemType())) {
					RecordTmplDialog dlg = RecordTmplDialog.newInstance(itm.getId(), id, listner);
					appContext.showDialog(dlg, "dialog");
				} else {
					TemplateDialog dlg = TemplateDialog.newInstance(itm, id, listner);
					appContext.showDialog(dlg, "dialog");
				}
			} else if (TYPE_RX_DICT == type) {
				SynonymDialog dlg = SynonymDialog.newInstance(id, listner);
				appContext.showDialog(dlg, "dialog");
			} else if (TYPE_RX_FILLER_DOSE == type) {
				// An unknown id, or a null id for a new entry, falls back to a fresh filler. Its
				// type is preset so the saved row lands in the dosage list.
				RxFiller bean = null;
				if (id != null) {
					bean = appContext.getDbService().findRxRemarkById(id);
				}
				if (bean == null) {
					bean = new RxFiller();
					bean.setType(RxFiller.RxFillerType.D);
				}
				RxDoseDialog dlg = RxDoseDialog.newInstance(bean, listner);
				appContext.showDialog(dlg, "dialog");
			} else if (TYPE_RX_FILLER_FREQ == type) {
				// Same fallback as the dosage case, presetting type F for frequency remarks.
				RxFiller bean = null;
				if (id != null) {
					bean = appContext.getDbService().findRxRemarkById(id);
				}
				if (bean == null) {
					bean = new RxFiller();
					bean.setType(RxFiller.RxFillerType.F);
				}
				RxFreqDialog dlg = RxFreqDialog.newInstance(bean, listner);
				appContext.showDialog(dlg, "dialog");
			} else if (TYPE_RX_FILLER_INS == type) {
				RxFiller filler = null;
				if (id != null) {
					filler = appContext.getDbService().findRxRemarkById(id);
				}
				if (filler == null) {
					filler = new RxFiller();
					filler.setType(RxFiller.RxFillerType.I);
				}
				RxRemarkDialog dlg = RxRemarkDialog.newInstance(filler, listner);
				appContext.showDialog(dlg, "dialog");
			} else if (TYPE_SERVICE == type) {
				// A missing or null id yields a blank service for creation.
				ServiceBean bean = null;
				if (id != null) {
					bean = appContext.getDbService().findServiceById(id);
				}
				if (bean == null) {
					bean = new ServiceBean();
				}
				ServiceDialog dlg = ServiceDialog.newInstance(bean, listner);
				appContext.showDialog(dlg, "dialog");
			}
		}

		private void showData(int type, int subType) {
			this.type = type;
			this.subType = subType;
			if (this.type != -1) {
				// The watcher is removed before clearing the text. Otherwise setText("") would
				// fire onTextChanged and start an extra filter with the old query.
				if (txtFilter != null) {
					txtFilter.removeTextChangedListener(this);
					txtFilter.setText("");
					txtFilter.setVisibility(View.VISIBLE);
				}
				// Each SqlParam holds the base query, the clause appended for filter text, and the
				// order-by column. For any kind not handled below, both values stay null and are
				// passed to the adapter as such.
				com.garvitro.android.fragment.SearchAdapter.SqlParam sqlParam = null;
				SimpleCursorAdapter.CursorToStringConverter convertor = null;
				switch (this.type) {
					case TYPE_ITEM:
						final PrescItem itm = getSelectedPrescItem();
						sqlParam = new com.garvitro.android.fragment.SearchAdapter.SqlParam(
								SQLs.sel_item_tmpl + " where is_active=1 and item_id=" + itm.getCodeTypeId(), " And template like ?", " template ");
						convertor = new SimpleCursorAdapter.CursorToStringConverter() {
							@Override
							public CharSequence convertToString(Cursor rs) {
								String s;
								// For DE sections, column 1 holds a serialized template, so the
								// displayed text is its parsed name. If parsing returns null,
								// "Invalid Template" is shown instead.
								if (PrescItemType.DE.equals(itm.getItemType())) {
									Template t = Template.create(rs.getString(1));
									s = t != null ? t.getName() : "Invalid Template";
								} else {
									s = rs.getString(1);
								}
								return s;
							}
						};
						break;
					case TYPE_RX_FILLER_DOSE:
					case TYPE_RX_FILLER_FREQ:
					case TYPE_RX_FILLER_INS:
						// Maps the kind code to the filler type stored in item_type: dosage to D,
						// frequency to F, and anything else in this group to I.
						RxFiller.RxFillerType fillerType = TYPE_RX_FILLER_DOSE == this.type ? RxFiller.RxFillerType.D : (TYPE_RX_FILLER_FREQ == this.type ? RxFiller.RxFillerType.F
								: RxFiller.RxFillerType.I);
						sqlParam = new com.garvitro.android.fragment.SearchAdapter.SqlParam(SQLs.sel_rx_filler + " where active=1 and item_type = '"
								+ fillerType.name() + "'", " And label like ?", " label ");
						convertor = new SimpleCursorAdapter.CursorToStringConverter() {
							@Override
							public CharSequence convertToString(Cursor rs) {
								// Joins column 3 and column 2, with a null column 2 turned empty,
								// using " - " as the separator.
								String txt = CommonUtils.append(" - ", rs.getString(3), CommonUtils.emptyIfNull(rs.getString(2)));
								return txt;
							}
						};
						break;
					case TYPE_RX_DICT:
						sqlParam = new com.garvitro.android.fragment.SearchAdapter.SqlParam(SQLs.sel_rx_full_dictionary, " And code like ?", " code ");
						convertor = new SimpleCursorAdapter.CursorToStringConverter() {
							@Override
							public CharSequence convertToString(Cursor rs) {
								// Shows column 1 and column 2 of the dictionary row separated by "
								// - ".
								return rs.getString(1) + " - " + rs.getString(2);
							}
						};
						break;
					case TYPE_SERVICE:
						sqlParam = new com.garvitro.android.fragment.SearchAdapter.SqlParam(SQLs.sel_service + " And active=1", " And service like ?", " service ");
						convertor = new SimpleCursorAdapter.CursorToStringConverter() {
							@Override
							public CharSequence convertToString(Cursor rs) {
								// Shows column 2 of the service row.
								return rs.getString(2);
							}
						};
						break;
				}
				mAdapter.setSqlParam(sqlParam);
				mAdapter.setCursorToStringConverter(convertor);
				// Filtering with the empty string loads every row for the new query before any
				// text is typed.
				mAdapter.getFilter().filter("");
				if (txtFilter != null) {
					// The watcher is re-attached only after the initial load, so typing from here
					// on narrows the results.
					txtFilter.addTextChangedListener(this);
				}
			}
		}

		@Override
		public void refresh() {
			// Re-runs the current query so added, edited or deleted rows appear.
			showData(type, subType);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Each keystroke re-filters the adapter with the full current text, which the
			// SqlParam's like clause applies.
			mAdapter.getFilter().filter(s);
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void clear() {
			// Guarded because clear can be called before onActivityCreated has built the adapter.
			// Changing to a null cursor lets the adapter close the previous one.
			if (mAdapter != null) {
				mAdapter.changeCursor(null);
			}
		}

		@Override
		public boolean onMenuItemClick(MenuItem item) {
			// Same deletion as performContextItemSelection: column 0 of the long-pressed row is
			// deleted under the current kind.
			AdapterView.AdapterContextMenuInfo adapterContext = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			Cursor rs = (Cursor) getItemAtPosition(adapterContext.position);
			deleteTemplate(type, rs.getInt(0));
			return true;
		}

		private class ItemMgtListAdapter1 extends SearchAdapter {

			public ItemMgtListAdapter1(AbstractActivity context, int layout, Cursor rs, String[] from, int[] to,
					com.garvitro.android.fragment.SearchAdapter.SqlParam param) {
				// Passes every argument unchanged to SearchAdapter.
				super(context, layout, rs, from, to, param);
			}

		}

		/**
		 * Builds a query for the given entry and returns the raw cursor to the result handler.
		 * Unlike showData, it applies no active flag, and it matches sections by getId() rather
		 * than getCodeTypeId().
		 */
		private static class ItemTemplateTask extends AbstractTask<PrescListItem, Cursor> {
			protected ItemTemplateTask(AbstractActivity context, Result<Cursor> resultHandler) {
				super(context, resultHandler);
			}

			@Override
			protected Cursor executeTask(DbInvoker service, PrescListItem... params) {
				com.garvitro.android.fragment.SearchAdapter.SqlParam sqlParam = null;
				// Only the first parameter is read; it decides both the table and the filter.
				PrescListItem type = params[0];
				switch (type.getType()) {
					case TYPE_ITEM:
						PrescItem itm = (PrescItem) type.getValue();
						sqlParam = new com.garvitro.android.fragment.SearchAdapter.SqlParam(
								SQLs.sel_item_tmpl + " where item_id=" + itm.getId(), " And template like ?", " template ");
						break;
					case TYPE_RX_FILLER_DOSE:
					case TYPE_RX_FILLER_FREQ:
					case TYPE_RX_FILLER_INS:
						RxFiller.RxFillerType type2 = TYPE_RX_FILLER_DOSE == type.getType() ? RxFiller.RxFillerType.D : (TYPE_RX_FILLER_FREQ == type.getType() ? RxFiller.RxFillerType.F
								: RxFiller.RxFillerType.I);
						sqlParam = new com.garvitro.android.fragment.SearchAdapter.SqlParam(SQLs.sel_rx_filler + " where item_type = '" + type2.name() + "'",
								" And label like ?", " label ");
						break;
					case TYPE_RX_DICT:
						sqlParam = new com.garvitro.android.fragment.SearchAdapter.SqlParam(SQLs.sel_rx_full_dictionary, " And code like ?", " code ");
						break;
					case TYPE_SERVICE:
						sqlParam = new com.garvitro.android.fragment.SearchAdapter.SqlParam(SQLs.sel_service, " And service like ?", " service ");
						break;
				}
				// Runs the base query ordered by the SqlParam's column with no bind arguments; the
				// like clause for filter text is not applied.
				return ((PasDbService) service).executeSelect(sqlParam.getSql() + " " + " Order by " + sqlParam.getOrderBy(), new String[0]);
			}
		}

	}

	/**
	 * List entry pairing a TYPE_* code with either a PrescItem (code 0) or a display label.
	 */
	public static class PrescListItem {
		private final int type;
		private final Object value;

		public PrescListItem(int type, Object value) {
			super();
			this.type = type;
			this.value = value;
		}

		public int getType() {
			return type;
		}

		public Object getValue() {
			return value;
		}

		@Override
		public String toString() {
			// Requires a non-null value, since the label shown in the list comes straight from it.
			return value.toString();
		}
	}

}
