/*
 * Shows and edits one prescription item's notes on a PrescriptionBean inline, swapping between a
 * read-only text view and a TemplateView form built from this item's valid templates. The note is
 * kept as one comma-separated string. bindEditView splits it into form values, and bindModel joins
 * the filled values back and also lets the bean take fields from each filled template.
 * bindNormalView shows each entry as a label and value line. A header chart button opens the
 * patient's chart for this item.
 */
package com.garvitro.rxtab.view;

import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvitro.rxtab.R;
import com.garvitro.rxtab.dialog.ChartDialog;
import com.garvitro.rxtab.fragement.Itemfragment;
import com.garvitro.rxtab.fragement.PrescItemfragment;
import com.garvitro.rxtab.model.NotesBean;
import com.garvitro.rxtab.model.PrescItem;
import com.garvitro.rxtab.model.PrescriptionBean;
import com.garvitro.rxtab.model.RxItemTmpl;
import com.garvitro.rxtab.template.Template;
import com.garvitro.rxtab.util.general.PrescriptionViewHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class DataEntryViewOld extends TwoViewPrecItem<PrescriptionBean> {

  /**
   * Only templates that parse and pass isValid; their order and string forms define the edit form.
   */
  private final List<Template> tmpls = new ArrayList<Template>();

  public DataEntryViewOld(PrescItemfragment context, View view, PrescItem tag) {
    super(context, view, tag);
    init(context, view);
  }

  private void init(Itemfragment<PrescriptionBean> context, View view) {
    LinearLayout headerContainer =
        (LinearLayout) view.findViewById(R.id.headerContainer);
    Button btnChart = new Button(context.getActivity());
    // The transparent background leaves only the chart icon visible.
    btnChart.setBackgroundColor(Color.TRANSPARENT);
    btnChart.setId(R.id.btnChart);
    btnChart.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.chart, 0);
    headerContainer.addView(btnChart,
        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT));
    btnChart.setOnClickListener(this);
    Collection<RxItemTmpl> lst = getContext().getDbService().selRxItemTmpl(getTag());
    for (RxItemTmpl itm : lst) {
      Template t = Template.create(itm.getTemplate());
      if (t != null && t.isValid()) {
        tmpls.add(t);
      }
    }
  }

  /**
   * The form receives the string form of each validated template, and the inflated template_view
   * root must be a TemplateView.
   */
  @Override
  protected View createEditView() {
    List<String> templates = new ArrayList<String>();
    for (Template t : tmpls) {
      templates.add(t.toString());
    }
    TemplateView layout =
        (TemplateView) LayoutInflater.from(getContext().getActivity()).inflate(
            R.layout.template_view, null);
    layout.attach(templates);
    return layout;
  }

  @Override
  protected void onEdit() {
    super.onEdit();
    // The form is refilled from the stored note before editing, so the user starts from the
    // current values.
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
  protected void bindNormalView(PrescriptionBean prescription) {
    NotesBean note = getContext().getCurrentBean().getNote(getTag());
    // Relies on the parent's normal view being a TextView; the cast fails otherwise.
    TextView txt = (TextView) getNormalView();
    if (note != null) {
      // Entries saved with the " , " separator keep their surrounding spaces after the split, and
      // the trim removes them: "BP 120/80 , Pulse 72" yields "BP 120/80" and "Pulse 72", each then
      // split at its first space into label and value.
      String[] values = note.getNotes().split(",");
      StringBuilder sb = new StringBuilder();
      for (String s : values) {
        s = s.trim();
        sb.append(StringUtils.substringBefore(s, " "));
        PrescriptionViewHelper.addSpace(sb, 2);
        sb.append(StringUtils.substringAfter(s, " "));
        PrescriptionViewHelper.addLine(sb);
      }
      txt.setText(Html.fromHtml(sb.toString()));
    } else {
      txt.setText("");
    }
  }

  @Override
  protected void bindEditView(PrescriptionBean prescription) {
    NotesBean note = getContext().getCurrentBean().getNote(getTag());
    TemplateView editView = (TemplateView) getEditView();
    // A missing or empty note resets the form instead, since splitting empty text would give one
    // blank value.
    if (note != null && !TextUtils.isEmpty(note.getNotes())) {
      String[] values = note.getNotes().split(",");
      editView.setValue(values);
    } else {
      editView.reset();
    }
  }

  /**
   * Always reports success, whatever force is, after writing the form into the bean.
   */
  @Override
  protected boolean validateAndSave(boolean force) {
    TemplateView editView = (TemplateView) getEditView();
    List<Template> values = editView.getValues();
    bindModel(values);
    return true;
  }

  /**
   * Skips templates whose value string is empty, so blank fields add no entry, no stray separator
   * and no assignFromTemplate call. Values "BP 120/80", empty and "Pulse 72" become "BP 120/80 ,
   * Pulse 72", which is then passed to addPrescNotes under this tag.
   */
  private void bindModel(List<Template> values) {
    StringBuilder sb = new StringBuilder();
    for (Template t : values) {
      String v = t.toValueString();
      if (!TextUtils.isEmpty(v)) {
        if (sb.length() > 0) {
          sb.append(" , ");
        }
        getContext().getCurrentBean().assignFromTemplate(t);
        sb.append(v);
      }
    }
    getContext().getCurrentBean().addPrescNotes(getTag(),
        sb.toString());
  }

  @Override
  public void clear() {
    // Blanks the stored note; rebinding the form then takes the reset branch and empties it.
    getContext().getCurrentBean().addPrescNotes(getTag(), "");
    bindEditView(getContext().getCurrentBean());
  }

  protected void showChart() {
    // The chart is shown only for patient details that exist and have an id.
    if (getContext().getCurrentBean().getPatientDetail() != null) {
      if (getContext().getCurrentBean().getPatientDetail()
          .getId() != null) {
        ChartDialog.show(getContext().getAppActivity(), getTag(),
            getContext().getCurrentBean().getPatientDetail());
      }
    }
  }

  @Override
  public void onClick(View v) {
    // The chart button's id sends taps to showChart; all other ids go to the parent handler.
    switch (v.getId()) {
      case R.id.btnChart:
        showChart();
        break;
      default:
        super.onClick(v);
        break;
    }
  }
}
