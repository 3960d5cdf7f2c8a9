/*
 * Shows and captures free-text notes for one prescription item (the tag) on a PatientRecordBean,
 * using TwoViewPrecItem's switch between a read list and a template-driven edit form. In normal
 * mode each note filed under the tag becomes a tappable row, and its popup removes that note. In
 * edit mode the form always starts blank, and saving joins the filled template values into one new
 * note under the tag. Saves and removals change the fragment's current bean, and the list is then
 * rebuilt from it.
 */
package com.garvitro.rxtab.view;

import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.garvitro.rxtab.R;
import com.garvitro.rxtab.fragement.Itemfragment;
import com.garvitro.rxtab.fragement.PatientRecordFragment;
import com.garvitro.rxtab.model.PatientNotes;
import com.garvitro.rxtab.model.PatientRecordBean;
import com.garvitro.rxtab.model.PrescItem;
import com.garvitro.rxtab.model.RxItemTmpl;
import com.garvitro.rxtab.template.Template;
import com.garvitro.rxtab.util.general.PrescriptionViewHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CaptureView extends TwoViewPrecItem<PatientRecordBean> {

  /**
   * Parsed templates for this item, filled in init; only entries that parse to a non-null Template
   * passing isValid are kept.
   */
  private final List<Template> tmpls = new ArrayList<Template>();

  public CaptureView(PatientRecordFragment context, View view, PrescItem tag) {
    super(context, view, tag);
    init(context, view);
  }

  /**
   * Reads the stored templates for this item tag from the fragment's database service and drops
   * any string that fails to parse or validate.
   */
  private void init(Itemfragment<PatientRecordBean> context, View view) {
    Collection<RxItemTmpl> lst = getContext().getDbService().selRxItemTmpl(getTag());
    for (RxItemTmpl itm : lst) {
      Template t = Template.create(itm.getTemplate());
      if (t != null && t.isValid()) {
        tmpls.add(t);
      }
    }
  }

  /**
   * Builds the edit form from the template strings fetched through the main activity's database
   * service, passed as they are without the parse-and-validate filter used in init; the
   * template_view root must be a TemplateView or the cast fails.
   */
  @Override
  protected View createEditView() {
    List<String> templates = new ArrayList<String>();
    Collection<RxItemTmpl> lst =
        getContext().getMain().getDbService().selRxItemTmpl(getTag());
    for (RxItemTmpl itm : lst) {
      templates.add(itm.getTemplate());
    }
    TemplateView layout =
        (TemplateView) LayoutInflater.from(getContext().getActivity()).inflate(
            R.layout.template_view, null);
    layout.attach(templates);
    return layout;
  }

  @Override
  protected View createNormalView() {
    LinearLayout lyout = new LinearLayout(getContext().getActivity());
    lyout.setOrientation(LinearLayout.VERTICAL);
    return lyout;
  }

  @Override
  protected void bindNormalView(PatientRecordBean itemBean) {
    Collection<PatientNotes> lst = itemBean.getPrescNotes();
    // The row container is looked up in the whole item view, not in the LinearLayout from
    // createNormalView; it is emptied first so repeated binds do not stack duplicate rows.
    LinearLayout container = (LinearLayout) getView().findViewById(R.id.container);
    container.removeAllViews();
    for (final PatientNotes bean : lst) {
      if (bean.getItem().equals(getTag())) {
        // simple_list_item_1 inflates a bare TextView whose id is android.R.id.text1, which is the
        // id onClick switches on.
        View view =
            LayoutInflater.from(getContext().getActivity()).inflate(
                android.R.layout.simple_list_item_1, null);
        container.addView(view,
            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        TextView txtNote = (TextView) view;
        // The note object rides on the row as its tag so the popup knows exactly which note to
        // remove.
        txtNote.setTag(bean);
        txtNote.setOnClickListener(this);
        txtNote.setText(Html.fromHtml(PrescriptionViewHelper.asHtml(bean)));
      }
    }
  }

  @Override
  public void onClick(View v) {
    // Taps on note rows arrive with id text1; any other id falls through to the parent's handler.
    switch (v.getId()) {
      case android.R.id.text1:
         PatientNotes bean = (PatientNotes) v.getTag();
         showDeleteConfirm(bean, v);
         break;
      default:
        super.onClick(v);
        break;
    }
  }

  private void showDeleteConfirm(final PatientNotes bean, View anchor) {
    PopupMenu popupMenu = new PopupMenu(getContext().getActivity(), anchor);
    popupMenu.getMenu().add("Remove");
    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

      @Override
      public boolean onMenuItemClick(MenuItem item) {
        // Removes the note object from the current bean's list, then rebuilds the rows so the
        // removed one disappears.
        getContext().getCurrentBean().getPrescNotes().remove(bean);
        bindNormalView(getContext().getCurrentBean());
        return true;
      }
    });
    popupMenu.show();
  }

  @Override
  protected void onEdit() {
    super.onEdit();
    // The form is cleared before editing starts, so each edit session captures a new note instead
    // of changing an existing one.
    bindEditView(getContext().getCurrentBean());
    TemplateView editView = (TemplateView) getEditView();
    editView.requestEdit();
  }

  @Override
  protected void onNormal() {
    super.onNormal();
    bindNormalView(getContext().getCurrentBean());
  }

  @Override
  protected void bindEditView(PatientRecordBean prescription) {
    TemplateView editView = (TemplateView) getEditView();
    editView.setValue(new String[] {});
  }

  /**
   * Joins only non-empty template values, with a space, newline, space between them: values A,
   * empty and B give A, the separator, then B. The text is added as a note under the tag, and true
   * is returned whatever force is.
   */
  @Override
  protected boolean validateAndSave(boolean force) {
    TemplateView editView = (TemplateView) getEditView();
    List<Template> values = editView.getValues();
    StringBuilder sb = new StringBuilder();
    for (Template t : values) {
      String v = t.toValueString();
      if (!TextUtils.isEmpty(v)) {
        if (sb.length() > 0) {
          sb.append(" \n ");
        }
        sb.append(v);
      }
    }
    getContext().getCurrentBean().addPrescNotes(getTag(),
        sb.toString());
    return true;
  }

  /**
   * Clearing does nothing here; notes are removed one at a time through the row popup instead.
   */
  @Override
  public void clear() {}

}
