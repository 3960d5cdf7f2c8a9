/*
 * Shows the medicines of the host activity's current prescription as numbered rows in the
 * rxContent layout and lets the user add, edit, remove and copy them. Medicines come in from the
 * med1 button popup, the search menu, the patient's earlier prescriptions or saved templates.
 * Picking a single medicine ends in an RxDialog, while the multi-pick paths add entries to the
 * prescription and then call bind to redraw every row. The state they share is the
 * PrescriptionBean from getMyActivity().getCurrentBean(), which each method fetches afresh. Each
 * row's index tag is its position in that bean's medicine list, so rows are rebuilt after removals
 * to keep tags and list in step.
 */
package com.garvitro.rxtab.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvitro.android.activity.DbProvider;
import com.garvitro.android.fragment.SearchAdapter;
import com.garvitro.android.util.CommonUtils;
import com.garvitro.rxtab.R;
import com.garvitro.rxtab.activity.AbstractActivity;
import com.garvitro.rxtab.activity.AddUpdateMedicineActivity;
import com.garvitro.rxtab.activity.PrescriptionActivity;
import com.garvitro.rxtab.activity.RxViewHelper;
import com.garvitro.rxtab.app.RxTabApp;
import com.garvitro.rxtab.db.SQLs;
import com.garvitro.rxtab.dialog.AbstractDialog;
import com.garvitro.rxtab.dialog.CursorPopUp;
import com.garvitro.rxtab.dialog.MedicineDialog;
import com.garvitro.rxtab.dialog.MedicineTemplateDialog;
import com.garvitro.rxtab.dialog.OnDataChange;
import com.garvitro.rxtab.dialog.RxDialog;
import com.garvitro.rxtab.dialog.RxSelector;
import com.garvitro.rxtab.fragement.AbstractFragment;
import com.garvitro.rxtab.fragement.Itemfragment;
import com.garvitro.rxtab.fragement.MedicinePopup;
import com.garvitro.rxtab.fragement.RxTemplateMedicineFragment;
import com.garvitro.rxtab.model.MedicineBean;
import com.garvitro.rxtab.model.PrescMedicine;
import com.garvitro.rxtab.model.PrescriptionBean;
import com.garvitro.rxtab.model.RxTemplateBean;
import com.garvitro.rxtab.model.RxTemplateMedcineBean;
import com.garvitro.rxtab.util.general.PrescriptionViewHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One onClick handles the med1 button, the follow-up button and every row's text view, choosing by
 * view id.
 */
public class RxView extends AbstractFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	ListView mclLst;
	/**
	 * Backing list for pAdapter, created empty in onActivityCreated; the rows drawn in rxContent
	 * come from the current bean, not from this list.
	 */
	List<PrescMedicine> meds;
	MedicineAdapter pAdapter;
	RxDialog dialog = null;
	Button txtMed;

	MedicineSearchAdapter productsearch;

	/**
	 * Default search query: sel_medicine with a blank filter, ordered by the name with leading
	 * spaces trimmed and case ignored; runQuery replaces the filter condition as the user types.
	 */
	SearchAdapter.SqlParam sqlParam1 = new SearchAdapter.SqlParam(SQLs.sel_medicine, "  ", " LTRIM(m.medicine_name) COLLATE NOCASE ");

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Without this flag onCreateOptionsMenu is not called, so the templates and search actions
		// would not appear.
		setHasOptionsMenu(true);

		Toolbar myToolbar = (Toolbar) getView().findViewById(R.id.my_awesome_toolbar);

		txtMed = (Button) getView().findViewById(R.id.med1);
		// Starts with no cursor; cursors are produced later by runQuery.
		productsearch = new MedicineSearchAdapter(getAapiActivity(), R.layout.medicine_search_list_item, null, new String[] { "_id" },
				new int[] { android.R.id.text1 }, sqlParam1);

		txtMed.setOnClickListener(this);

		getView().findViewById(R.id.btnFollowup).setOnClickListener(this);
		meds = new ArrayList<PrescMedicine>();
		pAdapter = new MedicineAdapter(getAapiActivity(), R.layout.medicine_list_item, meds);
		mclLst = (ListView) getView().findViewById(R.id.lstRx);

		// Draws rows for whatever prescription the activity already holds when the fragment's view
		// is set up.
		bind(getMyActivity().getCurrentBean());

		mclLst.setOnItemClickListener(this);
	}

	private void init(Itemfragment<PrescriptionBean> context, View view) {
		view.findViewById(R.id.btnFollowup).setOnClickListener(this);
	}

	/**
	 * Reuses the existing rows by position, and viewMedicineEdit inflates any that are missing.
	 * Example: with 5 rows and 3 medicines, the first 2 rows are removed and the remaining 3 are
	 * rewritten as rows 0 to 2. An empty list removes every row.
	 */
	public void bind(PrescriptionBean bean) {
		LinearLayout container = (LinearLayout) getView().findViewById(R.id.rxContent);

		// drop surplus rows so the container holds one row per medicine
		int count = bean.getPrescMedicines().size();
		if (container.getChildCount() > count) {
			container.removeViews(0, container.getChildCount() - count);
		}

		int index = 0;
		for (PrescMedicine m : bean.getPrescMedicines()) {
			viewMedicineEdit(index, m);
			index++;
		}
	}

	/**
	 * If the medicine is already on the prescription, the dialog opens on that entry. Otherwise
	 * the medicine is loaded from the database into a new PrescMedicine. In that case index ends
	 * equal to the list size, e.g. 3 with three medicines, which is where a new row would go.
	 */
	public void onMedicineSelect(int medicineId, final DialogInterface.OnDismissListener dismissListner) {

		PrescriptionBean prescription = getMyActivity().getCurrentBean();
		int index = 0;

		PrescMedicine prM = null;
		for (PrescMedicine m : prescription.getPrescMedicines()) {
			// The boxed id is compared with equals, so every prescribed medicine needs a non-null
			// id here.
			if (m.getMedicine().getId().equals(medicineId)) {
				prM = m;
				break;
			}
			index++;
		}
		if (prM != null) {
			showRxDialog(prM, index, dismissListner);
		} else {
			MedicineBean bean = getMyActivity().getDbService().getMedicineById(medicineId);
			PrescMedicine prM1 = new PrescMedicine();
			prM1.setMedicine(bean);
			showRxDialog(prM1, index, dismissListner);
		}
	}

	/**
	 * Fills the row at index, reusing the existing child or inflating a new one in that slot. The
	 * bold number is 1-based, so index 0 gives "<b>1</b>. " followed by the first instruction
	 * line, a break, then the second line indented by two spaces. buildInstruction must return at
	 * least two strings.
	 */
	public void viewMedicineEdit(int index, PrescMedicine m) {
		LinearLayout container = (LinearLayout) getView().findViewById(R.id.rxContent);
		View view = container.getChildAt(index);
		if (view == null) {
			// Inflated without a parent, so the layout params are given explicitly in addView:
			// full width, content height.
			view = LayoutInflater.from(getMyActivity()).inflate(R.layout.rx_list_row, null);
			container.addView(view, index, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		TextView txtMedicine = (TextView) view.findViewById(R.id.text1);
		// onClick reads this tag back to find the medicine behind the tapped row.
		txtMedicine.setTag(index);
		txtMedicine.setOnClickListener(this);
		StringBuilder sb = new StringBuilder();

		sb.append("<b>").append(index + 1).append("</b>").append(". ");

		String[] text = PrescriptionViewHelper.buildInstruction(m);

		sb.append(text[0]).append("<br/>");

		sb.append("  " + text[1] + "<br/>");

		txtMedicine.setText(Html.fromHtml(sb.toString()));
	}

	/**
	 * Looks up prM by medicine id. A new medicine is appended, which leaves index equal to the old
	 * size, and updateMedicineWeight is called for it; getRxSqlParam sorts by that weight column.
	 * For a medicine already present, the list keeps its existing entry and only that row is
	 * redrawn from prM.
	 */
	public void prescribe(PrescMedicine prM) {
		PrescriptionBean prescription = getMyActivity().getCurrentBean();
		int index = 0;
		boolean found = false;
		for (PrescMedicine m : prescription.getPrescMedicines()) {
			if (m.getMedicine().getId().equals(prM.getMedicine().getId())) {
				found = true;
				break;
			}
			index++;
		}

		if (!found) {
			getMyActivity().getCurrentBean().getPrescMedicines().add(prM);
			getMyActivity().getDbService().updateMedicineWeight(prM.getMedicine());
		}

		viewMedicineEdit(index, prM);
	}

	/**
	 * Shows an RxDialog bound to this fragment under the tag "rxDialog".
	 */
	@SuppressLint("NewApi")
	private void showRxDialog(PrescMedicine medicine, int index, final DialogInterface.OnDismissListener dismissListner) {
		RxDialog dialog = RxDialog.createInstance(this, medicine);

		dialog.show(getMyActivity().getFragmentManager(), "rxDialog");
	}

	/**
	 * Removes the first entry with this medicine id through the iterator, which avoids
	 * ConcurrentModificationException. It then rebinds so numbers and tags shift. Example:
	 * removing the second of three entries renumbers the rows 1 and 2, and the former third row's
	 * tag becomes 1.
	 */
	public void unPrescribe(int medicineId) {
		PrescriptionBean prescription = getMyActivity().getCurrentBean();

		Iterator<PrescMedicine> iter = prescription.getPrescMedicines().iterator();
		while (iter.hasNext()) {
			PrescMedicine m = iter.next();
			if (m.getMedicine().getId().equals(medicineId)) {
				iter.remove();
				break;
			}
		}
		bind(prescription);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.med1:
			// The popup is offered only when at least one medicine exists; otherwise the user is
			// asked to create one.
			List<MedicineBean> meds = getDbService().getAllMedicine();
			if (meds != null && meds.size() > 0) {
				new MedicinePopup(getMyActivity()).show(new CursorPopUp.PopupListner<MedicineBean>() {

					@Override
					public void onSelect(MedicineBean ob, DialogInterface.OnDismissListener dismissListner) {
						// Keeps the chosen medicine id on the button as its tag.
						txtMed.setTag(ob.getId());
						onMedicineSelect(ob.getId(), null);
					}

					@Override
					public void onCancel() {
					}
				});
			} else {
				new AlertDialog.Builder(getMyActivity()).setTitle("No Medicines Found").setMessage("Do you want to add new Medicine?")
						.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// refresh reads medi.getId() only when it is called, so it uses
								// whatever id the dialog has set on medi by then.
								final MedicineBean medi = new MedicineBean();
								MedicineDialog addMed = MedicineDialog.newInstance(medi, null, getAapiActivity());
								addMed.setCancelable(true);
								addMed.setDataChangeListner(new OnDataChange() {

									@Override
									public void refresh() {
										onMedicineSelect(medi.getId(), null);
									}
								});
								((AbstractActivity) getActivity()).showDialog(addMed, "MedicineDialog");
								dialog.dismiss();
							}
						}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).setIcon(android.R.drawable.ic_dialog_alert).show();
			}
			break;
		case R.id.btnFollowup:
			// Follow-up needs a patient on the current prescription; followupMedicines also
			// requires that patient to have a positive id.
			if (getMyActivity().getCurrentBean().getPatientDetail() != null) {
				followupMedicines();
			} else {
				Toast.makeText(getMyActivity(), "Please select a patient", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.text1:
			AbstractDialog.showPopUpMenu(getMyActivity(), (TextView) v, new String[] { "Edit", "Remove" }, new AbstractDialog.OnPopupMenuAction() {

				@Override
				public void onSelect(TextView v, int which) {
					// The tag is the row's list position from viewMedicineEdit; which is 0 for
					// "Edit" and 1 for "Remove", matching the array order.
					int index = (Integer) v.getTag();
					final PrescMedicine prM = getMyActivity().getCurrentBean().getPrescMedicines().get(index);
					switch (which) {
					case 0:
						showRxDialog(prM, index, null);
						break;
					case 1:
						unPrescribe(prM.getMedicine().getId());
						break;
					default:
						break;
					}
				}
			}, 0);

			break;

		default:
			break;
		}

	}

	/**
	 * A new instance on each call, filtered by a bound LIKE parameter and ordered by weight
	 * descending then by name, so callers can change it without affecting each other.
	 */
	public static SearchAdapter.SqlParam getRxSqlParam() {
		return new SearchAdapter.SqlParam(SQLs.sel_medicine_search, " And m.medicine_name like ? ", " weight desc,medicine_name ");
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_rx, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Templates and search are handled here; any other item goes to the superclass.
		if (item.getItemId() == R.id.action_templates) {
			openTemplates();
			return true;
		}
		if (item.getItemId() != R.id.action_search) {
			return super.onOptionsItemSelected(item);
		}
		onSearch();
		return true;
	}

	/**
	 * The dismiss listener from RxSelector is passed on to onMedicineSelect.
	 */
	private void onSearch() {
		final RxSelector selector = new RxSelector(getMyActivity(), this);
		selector.show(new CursorPopUp.PopupListner<MedicineBean>() {

			@Override
			public void onSelect(MedicineBean ob, DialogInterface.OnDismissListener dismissListner) {
				onMedicineSelect(ob.getId(), dismissListner);
			}

			@Override
			public void onCancel() {
			}
		});
	}

	/**
	 * Starts the add screen with a null id, meaning a new medicine; the refresh callback does
	 * nothing.
	 */
	public void onAdd() {
		getMyActivity().startActivityForResult(AddUpdateMedicineActivity.createStartIntent(getMyActivity(), null), new OnDataChange() {

			@Override
			public void refresh() {
			}
		});
	}

	public void editListItem(final Cursor rs, int position) {
		// Column 0 of the cursor row is taken as the medicine id.
		getMyActivity().startActivityForResult(AddUpdateMedicineActivity.createStartIntent(getMyActivity(), rs.getInt(0)), new OnDataChange() {

			@Override
			public void refresh() {
			}
		});
	}

	public void deleteListItem(final Cursor rs, int position) {
		// Column 1 supplies the name for the message. The cursor is read again inside the
		// callback, so it must still be open and on the same row when the user confirms. Deletion
		// happens only on the positive button.
		AbstractDialog.showConfirm(getMyActivity(), "Confirm Delete", "Delete Medicine " + rs.getString(1), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					getMyActivity().getDbService().deleteMedicine(rs.getInt(0));
					break;
				}
			}
		});
	}


	@Override
	protected int getResourceId() {
		return R.layout.rx_tab_view;
	}

	/**
	 * Intentionally empty; row taps are handled by the text1 listeners set in viewMedicineEdit.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	/**
	 * When templates exist, shows them through a TmplAdapter, whose text taps open a template. The
	 * dialog is created first and then handed to the adapter, which sets its title and dismisses
	 * it later.
	 */
	private void openTemplates() {
		final List<RxTemplateBean> lst = getMyActivity().getDbService().getRxTemplates();
		if (lst.isEmpty()) {
			Toast.makeText(getMyActivity(), "No Favourite found", Toast.LENGTH_LONG).show();
		} else {
			TmplAdapter adapter = new TmplAdapter(this, getMyActivity(), R.layout.list_item_delete, android.R.id.text1, lst);
			String[] strs = toStringArray(lst);
			AlertDialog dlg = new AlertDialog.Builder(getMyActivity()).setAdapter(adapter, null).setItems(strs, null).create();
			adapter.setDialog(dlg);
			dlg.show();
		}
	}

	/**
	 * Produces one toString value per element in list order, so dialog position i maps to
	 * lst.get(i).
	 */
	private static String[] toStringArray(List<?> lst) {
		String[] strs = new String[lst.size()];
		for (int i = 0; i < lst.size(); i++) {
			strs[i] = lst.get(i).toString();
		}
		return strs;
	}

	/**
	 * Wraps prM as a template medicine. With no templates, a new template dialog opens straight
	 * away. Otherwise the user picks a template, which gets tmpl's medicines (here only rtmed)
	 * appended and is then saved and synced under "RxTemplate". The "Add New" button opens a new
	 * template dialog instead.
	 */
	private void saveWithTemplate(PrescMedicine prM) {
		final RxTemplateMedcineBean rtmed = new RxTemplateMedcineBean();
		rtmed.copy(prM);
		final RxTemplateBean tmpl = new RxTemplateBean();
		tmpl.addmedicine(rtmed);

		final List<RxTemplateBean> lst = getMyActivity().getDbService().selRxTemplates();

		if (lst.isEmpty()) {
			createNewTemplate(rtmed);
		} else {

			String[] strs = toStringArray(lst);
			AlertDialog dlg = new AlertDialog.Builder(getMyActivity()).setItems(strs, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					RxTemplateBean t = lst.get(which);
					for (RxTemplateMedcineBean rtm : tmpl.getRxTemplateMedicine()) {
						t.addmedicine(rtm);
					}

					getMyActivity().getDbService().editUpdateRxTemplate(t, rtmed);
					getDbService().sync("RxTemplate", t.getId());
					Toast.makeText(getMyActivity(), "Template Saved", Toast.LENGTH_LONG).show();
					dialog.dismiss();
				}
			}).setPositiveButton("Add New", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					createNewTemplate(rtmed);
				}
			}).create();
			dlg.show();
		}

	}

	/**
	 * Opens the template dialog with no existing template and this single medicine.
	 */
	private void createNewTemplate(RxTemplateMedcineBean e) {
		List<RxTemplateMedcineBean> lst = new ArrayList<RxTemplateMedcineBean>();
		lst.add(e);
		MedicineTemplateDialog dlg = MedicineTemplateDialog.newInstance(null, lst, null);
		getMyActivity().showDialog(dlg, "tmpl");
	}

	private void followupMedicines() {

		// Requires a saved patient, i.e. a non-null, positive id; earlier medicines are fetched
		// relative to the current time.
		if (getMyActivity().getCurrentBean().getPatientDetail().getId() != null && getMyActivity().getCurrentBean().getPatientDetail().getId() > 0) {
			List<PrescMedicine> lst = getMyActivity().getDbService().getOldMedicines(getMyActivity().getCurrentBean().getPatientDetail().getId(),
					Calendar.getInstance().getTime());
			if (lst.isEmpty()) {
				Toast.makeText(getMyActivity(), "No Prescribed Medicines Found", Toast.LENGTH_SHORT).show();
			} else {
				showFavMedicinceDialog(lst, "Select Medicines to Continue");
			}
		} else {
			Toast.makeText(getMyActivity(), "Please select Patient", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Deduplication edits lst itself, so the selected array lines up with it. Example: earlier
	 * medicines A, B, A become A, B with two unchecked choices; pressing Done copies only the
	 * checked ones.
	 */
	private void showFavMedicinceDialog(List<PrescMedicine> lst, String prompt) {

		if (!lst.isEmpty()) {
			// keep only the first entry per medicine
			Set<Integer> set = new HashSet<Integer>();
			for (Iterator<PrescMedicine> iter = lst.iterator(); iter.hasNext();) {
				PrescMedicine pr = iter.next();
				if (!set.add(pr.getMedicine().getId())) {
					iter.remove();
				}
			}

			List<String> lstStr = new ArrayList<String>();
			for (PrescMedicine pr : lst) {
				String[] txt = PrescriptionViewHelper.buildInstruction(pr);
				lstStr.add(txt[0] + "  " + txt[1]);
			}
			// Sized after deduplication so that selected[i] describes lst.get(i); all entries
			// start false.
			final boolean[] selected = new boolean[lstStr.size()];

			DialogInterface.OnClickListener action = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						copy(lst, selected);
						break;
					}
				}
			};
			AlertDialog dlg = new AlertDialog.Builder(getMyActivity())
					.setMultiChoiceItems(lstStr.toArray(new String[lstStr.size()]), selected, new DialogInterface.OnMultiChoiceClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which, boolean isChecked) {
							selected[which] = isChecked;
						}
					}).setPositiveButton("Done", action).setTitle(prompt).create();

			dlg.show();
		} else {
			Toast.makeText(getMyActivity(), "No Medicines Found", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The type map is built from the full list before deduplication, so the fragment receives
	 * every template entry grouped by getMedicineType. A null type becomes a HashMap null key. The
	 * fragment is shown under "MSG", and its refresh rebinds the current prescription.
	 */
	private void showFavRxMedicinceDialog(List<RxTemplateMedcineBean> lst, String prompt) {

		if (!lst.isEmpty()) {
			// group template medicines by medicine type
			Map<String, List<RxTemplateMedcineBean>> map = new HashMap<>();
			for (RxTemplateMedcineBean r : lst) {

				List<RxTemplateMedcineBean> rxM = map.get(r.getMedicineType());
				if (rxM == null) {
					rxM = new ArrayList<>();
				}
				rxM.add(r);
				// Putting the list back on every pass also stores lists created just above.
				map.put(r.getMedicineType(), rxM);
			}

			Set<Integer> set = new HashSet<Integer>();
			for (Iterator<RxTemplateMedcineBean> iter = lst.iterator(); iter.hasNext();) {
				RxTemplateMedcineBean pr = iter.next();
				if (!set.add(pr.getMedicineId())) {
					iter.remove();
				}
			}

			List<String> lstStr = new ArrayList<String>();
			for (RxTemplateMedcineBean pr : lst) {
				lstStr.add(pr.getMedicineName());
			}

			final boolean[] selected = new boolean[lstStr.size()];

			DialogInterface.OnClickListener action = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						copyRx(lst, selected);
						break;
					}
				}
			};

			RxTemplateMedicineFragment frg = RxTemplateMedicineFragment.createInstance(map, getAapiActivity(), new com.garvitro.android.fragment.OnDataChange() {

				@Override
				public void refresh() {
					PrescriptionBean bean = getMyActivity().getCurrentBean();
					bind(bean);
				}
			});
			getAapiActivity().showDialog(frg, "MSG");
		} else {
			Toast.makeText(getMyActivity(), "No Medicines Found", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Adds the chosen PrescMedicine objects themselves to the current bean. Clearing id and
	 * prescId marks them as not yet belonging to any stored prescription. Quantity is computed
	 * only when missing, and bind redraws all rows afterwards.
	 */
	private void copy(List<PrescMedicine> lst, boolean[] selected) {
		PrescriptionBean bean = getMyActivity().getCurrentBean();
		for (int i = 0; i < selected.length; i++) {
			if (selected[i]) {

				PrescMedicine pr = lst.get(i);
				pr.setId(null);
				pr.setPrescId(null);
				if (pr.getQty() == null) {
					RxViewHelper.updateQty(getAapiActivity(), pr);
				}
				bean.addMedicine(pr);
			}
		}
		bind(bean);
	}

	/**
	 * Builds a fresh PrescMedicine from each chosen template entry. The duration goes through
	 * CommonUtils.toInt, the medicine is reloaded by id, and the quantity is always recomputed by
	 * RxViewHelper before the entry is added.
	 */
	private void copyRx(List<RxTemplateMedcineBean> lst, boolean[] selected) {
		PrescriptionBean bean = getMyActivity().getCurrentBean();
		for (int i = 0; i < selected.length; i++) {
			if (selected[i]) {

				RxTemplateMedcineBean pr = lst.get(i);

				PrescMedicine prm = new PrescMedicine();
				prm.setDose(pr.getDose());
				prm.setDurationType(pr.getDurationType());
				prm.setDuration(CommonUtils.toInt(pr.getDuration()));
				prm.setFreq(pr.getFrequency());
				prm.setRemark(pr.getRemark());
				prm.setMedicine(getDbService().getMedicineById(pr.getMedicineId()));
				RxViewHelper.updateQty(getAapiActivity(), prm);
				prm.setId(null);
				prm.setPrescId(null);
				bean.addMedicine(prm);
			}
		}
		bind(bean);
	}

	/**
	 * Reuses convertView when given, otherwise inflates resourceId without attaching it to the
	 * parent.
	 */
	private class MedicineAdapter extends ArrayAdapter<PrescMedicine> {
		int resourceId;
		Context context;

		public MedicineAdapter(Context context, int resource, List<PrescMedicine> objects) {
			super(context, resource, objects);
			this.resourceId = resource;
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = getRowView(parent.getContext(), parent, position);
			}
			PrescMedicine item = getItem(position);

			return view;
		}

		public View getRowView(Context context, ViewGroup parent, int position) {

			LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View convertView = mInflater.inflate(resourceId, parent, false);
			return convertView;
		}

	}

	/**
	 * Each template row carries its template as the tag on both text1 and btnDelete, with this
	 * adapter as their click listener; the delete button is hidden.
	 */
	private class TmplAdapter extends ArrayAdapter<RxTemplateBean> implements View.OnClickListener {

		private final RxView rxView;
		AlertDialog dialog;

		public void setDialog(AlertDialog dialog1) {
			this.dialog = dialog1;
			dialog.setTitle("Select Template");
		}

		public TmplAdapter(RxView rxView, Context context, int resource, int textViewResourceId, List<RxTemplateBean> objects) {
			super(context, resource, textViewResourceId, objects);
			this.rxView = rxView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			RxTemplateBean tmpl = getItem(position);
			view.findViewById(R.id.btnDelete).setTag(tmpl);
			view.findViewById(android.R.id.text1).setTag(tmpl);
			view.findViewById(R.id.btnDelete).setOnClickListener(this);
			view.findViewById(R.id.btnDelete).setVisibility(View.GONE);
			view.findViewById(android.R.id.text1).setOnClickListener(this);

			return view;
		}

		@Override
		public void onClick(View v) {
			final RxTemplateBean t = (RxTemplateBean) v.getTag();
			switch (v.getId()) {
			case android.R.id.text1:
				// The Handler belongs to the thread running the click, so the last-used update
				// runs after this handler returns. The template is then reloaded by id to get its
				// medicines, and the chooser is closed.
				new Handler().post(new Runnable() {

					@Override
					public void run() {
						rxView.getMyActivity().getDbService().updateMedicineTmplLastUsed(t.getId());
					}
				});

				RxTemplateBean rxTemplate = rxView.getMyActivity().getDbService().getRxTemplateById(t.getId());
				showFavRxMedicinceDialog(rxTemplate.getRxTemplateMedicine(), "Select Medicines");
				if (dialog != null) {
					dialog.dismiss();
				}
				break;
			case R.id.btnDelete:
				// After a confirmed delete, the list is refreshed if more than one row was
				// counted; otherwise the chooser dialog is dismissed.
				AbstractDialog.showConfirm(rxView.getMyActivity(), "Remove Favourite", "Remove " + t.getName(), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							rxView.getMyActivity().getDbService().deleteTemplate(t.getId());
							if (getCount() > 1) {
								notifyDataSetChanged();
							} else {
								if (dialog != null) {
									TmplAdapter.this.dialog.dismiss();
								}
							}
							break;
						}
					}
				});
				break;
			}
		}
	}

	/**
	 * Drives the medicine search: runQuery rewrites the shared filter and runs the query, and
	 * bindView shows cursor column 2 as the name.
	 */
	public class MedicineSearchAdapter extends com.garvitro.rxtab.adapter.SearchAdapter {

		public MedicineSearchAdapter(DbProvider context, int layout, Cursor rs, String[] from, int[] to, SearchAdapter.SqlParam sqlParam) {
			super(context, layout, rs, from, to, sqlParam);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			String name = cursor.getString(2);
			((TextView) view.findViewById(R.id.txtMedName)).setText(name);
		}

		@Override
		public Cursor runQuery(CharSequence constraint) {
			// Mutates the adapter's own SqlParam on each query, so the latest filter replaces the
			// previous one.
			SearchAdapter.SqlParam param = getParam();

			updateFilterAndParams1(constraint, param);
			Cursor rs = getDbService().executeSelect(param);
			return rs;
		}
	}

	/**
	 * An empty constraint clears the filter, so all medicines match. Otherwise the text is split
	 * on single spaces and upper-cased with the app locale to match upper(m.medicine_name). A
	 * single word is a prefix match: "para" becomes LIKE 'PARA%'. With two words, one must start
	 * the name and the other may appear anywhere in it.
	 */
	private void updateFilterAndParams1(CharSequence constraint, SearchAdapter.SqlParam param) {
		if (TextUtils.isEmpty(constraint)) {
			param.setFilterCondition(null);
		} else {
			// Only the first two tokens are used. Example: "para 500" gives the condition name
			// LIKE 'PARA%' And LIKE '%500%', or LIKE '500%' And LIKE '%PARA%'.
			String[] tokens = constraint.toString().trim().toUpperCase(RxTabApp.locale).split(" ");
			String filter;
			if (tokens.length > 1) {
				filter = "and ((upper(m.medicine_name) LIKE "
						+ toSqlParam1(tokens[0], "", "%")
						+ " And upper(m.medicine_name) LIKE "
						+ toSqlParam1(tokens[1], "%", "%")
						+ ") OR  (upper(m.medicine_name) LIKE "
						+ toSqlParam1(tokens[1], "", "%")
						+ " And upper(m.medicine_name) LIKE "
						+ toSqlParam1(tokens[0], "%", "%") + "))";
			} else {
				// All four clauses here reduce to the name starting with the single token.
				filter = "and ((upper(m.medicine_name) LIKE "
						+ toSqlParam1(tokens[0], "", "%")
						+ " And upper(m.medicine_name) LIKE "
						+ toSqlParam1(tokens[0], "", "%")
						+ ") OR  (upper(m.medicine_name) LIKE "
						+ toSqlParam1(tokens[0], "", "%")
						+ " And upper(m.medicine_name) LIKE "
						+ toSqlParam1(tokens[0], "", "%") + "))";
			}

			param.setFilterCondition(filter);
		}
	}

	// quotes the text as an SQL string literal, doubling embedded single quotes
	private String toSqlParam1(String txt, String prefix, String postFix) {
		// Example: txt O'NE, empty prefix and postfix "%" give 'O''NE%'.
		return "'" + prefix + txt.replace("'", "''") + postFix + "'";
	}

	/**
	 * Wraps prefix, text and postfix in single quotes exactly as given.
	 */
	private String toSqlParam(String txt, String prefix, String postFix) {
		return new StringBuilder().append("'").append(prefix).append(txt).append(postFix).append("'").toString();
	}

	public PrescriptionActivity getMyActivity() {
		// The cast requires the host to be a PrescriptionActivity; any other host throws
		// ClassCastException.
		return (PrescriptionActivity) getActivity();
	}

	@Override
	public boolean onBackPress() {
		// Back closes the whole host activity, then returns the superclass result.
		getMyActivity().finish();
		return super.onBackPress();
	}
}
