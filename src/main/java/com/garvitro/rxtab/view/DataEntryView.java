/*
 * Displays one prescription item's notes on a PrescriptionBean as label and value lines, and edits
 * them in a separate activity rather than inline. Entering edit mode launches TemplateDataActivity
 * with the current comma-separated values and the string forms of this item's valid templates. The
 * answer comes back through a broadcast receiver registered with PatientActivity or through
 * onActivityResult with request code 1, and either route stores the values joined by commas and
 * rebinds. A header chart button opens a chart of this item for the current patient.
 */
package com.garvitro.rxtab.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvitro.rxtab.R;
import com.garvitro.rxtab.activity.PatientActivity;
import com.garvitro.rxtab.activity.TemplateDataActivity;
import com.garvitro.rxtab.dialog.ChartDialog;
import com.garvitro.rxtab.fragement.Itemfragment;
import com.garvitro.rxtab.fragement.PrescItemfragment;
import com.garvitro.rxtab.model.NotesBean;
import com.garvitro.rxtab.model.PrescItem;
import com.garvitro.rxtab.model.PrescriptionBean;
import com.garvitro.rxtab.model.RxItemTmpl;
import com.garvitro.rxtab.template.Template;
import com.garvitro.rxtab.util.general.CommonUtils;
import com.garvitro.rxtab.util.general.PrescriptionViewHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class DataEntryView extends PrescItemView<PrescriptionBean> {

  /**
   * Templates that parsed and passed isValid in init; their string forms are what the data entry
   * activity receives.
   */
  private final List<Template> tmpls = new ArrayList<Template>();

  public DataEntryView(PrescItemfragment context, View view, PrescItem tag) {
    super(context, view, tag);
    init(context, view);
  }

  private void init(Itemfragment<PrescriptionBean> context, View view) {
    // Adds an unlabeled chart icon button to the item's header; its clicks come back through this
    // view's onClick by id.
    LinearLayout headerContainer =
        (LinearLayout) view.findViewById(R.id.headerContainer);
    Button btnChart = new Button(context.getActivity());
    btnChart.setText("");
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
   * After the parent switches to edit mode, editing is handed off to the separate data entry
   * activity.
   */
  @Override
  protected void onEdit() {
    super.onEdit();
    showDataEntryDialog();
  }

  @Override
  protected void onNormal() {
    super.onNormal();
    bindNormalView(getContext().getCurrentBean());
  }

  @Override
  public void bind(PrescriptionBean bean) {
    super.bind(bean);
    bindNormalView(bean);
  }

  /**
   * Ignores its argument and reads this tag's note from the current bean. Each comma-separated
   * entry is trimmed and split at its first space into a label and the rest, with padding from
   * addSpace and a line break after it: "BP 120/80" gives BP, padding, 120/80. An entry with no
   * space keeps its whole text as the label and an empty remainder. The built text is parsed as
   * HTML.
   */
  protected void bindNormalView(PrescriptionBean prescription) {
    NotesBean note = getContext().getCurrentBean().getNote(getTag());
    TextView txt = (TextView) getView().findViewById(R.id.txtContent);
    if (note != null) {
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

  /**
   * Nothing to save here: values reach the bean only when the data entry activity answers.
   */
  @Override
  protected boolean validateAndSave(boolean force) {
    return true;
  }

  /**
   * Blanks this tag's note text and redraws; an empty note still goes through the entry loop once,
   * because splitting empty text yields one empty entry.
   */
  @Override
  public void clear() {
    getContext().getCurrentBean().addPrescNotes(getTag(), "");
    bindNormalView(getContext().getCurrentBean());
  }

  protected void showDataEntryDialog() {
    NotesBean note = getContext().getCurrentBean().getNote(getTag());
    String[] values;
    // A missing or empty note gives an empty value array, since splitting empty text would send
    // one blank value.
    if (note != null && !TextUtils.isEmpty(note.getNotes())) {
      values = note.getNotes().split(",");
    } else {
      values = new String[] {};
    }
    String[] tmplStrs = new String[tmpls.size()];
    for (int i = 0; i < tmpls.size(); i++) {
      tmplStrs[i] = tmpls.get(i).toString();
    }
    Intent intent =
        new Intent(getContext().getActivity(), TemplateDataActivity.class);
    intent.putExtra("user_value", values);
    intent.putExtra("tmpl_list", tmplStrs);
    // Writes the returned values straight into the current bean, joined by commas so
    // bindNormalView and the next dialog can split them again; a null array leaves the note alone.
    BroadcastReceiver receiver = new BroadcastReceiver() {

      @Override
      public void onReceive(Context context, Intent intent) {
        String[] result = intent.getStringArrayExtra("user_value");
        if (result != null) {
          getContext().getCurrentBean().EditPrescNotes(getTag(),
              CommonUtils.append(",", result));
          bindNormalView(getContext().getCurrentBean());
        }
      }
    };
    ((PatientActivity) getContext().getAppActivity()).registerBroadCast(receiver);
    // Request code 1 is the one onActivityResult treats as this dialog's answer.
    getContext().startActivityForResult(intent, 1);
  }

  @Override
  public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Code 1 counts as handled even when the result is not OK, and the note then stays unchanged;
    // done() runs only after a successful save. For any other code the activity's registered
    // receiver is unregistered and false is returned.
    if (requestCode == 1) {
      if (resultCode == Activity.RESULT_OK) {
        String[] result = data.getStringArrayExtra("user_value");
        getContext().getCurrentBean().EditPrescNotes(getTag(),
            CommonUtils.append(",", result));
        bindNormalView(getContext().getCurrentBean());
        done();
      }
      return true;
    } else {
      ((PatientActivity) getContext().getAppActivity()).unRegisterBroadCast();
      return false;
    }
  }

  protected void showChart() {
    // The chart opens only when the current bean has patient details with a non-null id; otherwise
    // the tap does nothing.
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
