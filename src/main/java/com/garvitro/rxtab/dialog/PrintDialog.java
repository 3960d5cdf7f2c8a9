/*
 * Lets the user choose a top margin and which print settings to include before printing or
 * previewing a prescription for a PrescriptionFragment. show stores the PrintParam, fills the form
 * with bindView and then displays the dialog. Print and Preview first run bindModel, which copies
 * the margin and the checked settings back into the same PrintParam, and then hand it to the
 * fragment. show must come before any button click, because adapter and printSetting are set
 * there.
 */
package com.garvitro.rxtab.dialog;

import android.app.Dialog;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.garvitro.rxtab.R;
import com.garvitro.rxtab.app.RxTabApp;
import com.garvitro.rxtab.fragement.PrescriptionFragment;
import com.garvitro.rxtab.model.PrescriptionBean;
import com.garvitro.rxtab.model.PrintParam;
import com.garvitro.rxtab.util.general.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen dialog for different Print Property
 */
public class PrintDialog extends Dialog implements View.OnClickListener {
    PrescriptionFragment appContext;
    PrescriptionBean bean;
    CheckBox doNotShow;
    private PrintParam printSetting;
    ArrayAdapter<PrintParam.PrintSetting> adapter;


    public PrintDialog(PrescriptionFragment context) {

        super(context.getActivity());
        this.appContext = context;

        setContentView(R.layout.print);
        init();
        setOwnerActivity(context.getActivity());
    }

    private void init() {
        WindowManager.LayoutParams layout = getWindow().getAttributes();
        // The window wraps its content and sits at the top centre of the screen.
        layout.horizontalWeight = 0.0f;
        layout.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layout.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layout.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        getWindow().setAttributes(layout);

        Button btnPrint = (Button) findViewById(R.id.btnPrint);
        Button btnCancel = (Button) findViewById(R.id.btnCancel);
        Button btnPreview = (Button) findViewById(R.id.btnPreview);
        doNotShow = (CheckBox) findViewById(R.id.checkDoNotShow);
        btnPrint.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnPreview.setOnClickListener(this);
        setCancelable(true);
        // Back still cancels the dialog, but a touch outside it does not.
        setCanceledOnTouchOutside(false);

        setTitle("Print Prescription");
    }


    public void hideSoftKeyboard() {
        CommonUtils.hideSoftKeyboard(this);
    }

    protected void bindModel() {

        EditText txtMargin = (EditText) findViewById(R.id.txtPrintMargin);
        // The margin is stored on the PrintParam as a double and also saved in the session as the
        // raw text under "top_margin".
        printSetting.setTopMargin(CommonUtils.asDouble(txtMargin));
        RxTabApp application = (RxTabApp) getOwnerActivity().getApplication();
        application.getSessionHandler().putValue("top_margin", CommonUtils.getString(txtMargin));

        ListView lstPrintParams = (ListView) findViewById(R.id.lstPrintParams);
        SparseBooleanArray array = lstPrintParams.getCheckedItemPositions();

        List<PrintParam.PrintSetting> settings = new ArrayList<PrintParam.PrintSetting>();

        // Positions are read in adapter order, so the print order keeps its listed sequence. For
        // example, with four settings where rows 0 and 2 are checked, only those two are passed to
        // setPrintOrder.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (array.get(i)) {
                settings.add(adapter.getItem(i));
            }
        }
        // With "do not show" checked, a session flag is saved for the dialog, plus one flag for
        // each kept setting whose own print flag is true, keyed by its label.
        if (doNotShow.isChecked()) {
            appContext.getAapiActivity().getMyApp().getSessionHandler().putValue("printDialog", true);
            for (int j = 0; j < settings.size(); j++) {
                if (settings.get(j).getPrint()) {

                    appContext.getAapiActivity().getMyApp().getSessionHandler().putValue(settings.get(j).getLabel() + "", true);
                }
            }
        }
        printSetting.setPrintOrder(settings);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancel:
                super.dismiss();
                break;
            case R.id.btnPreview:
                bindModel();
                // Preview runs before the dialog closes, whereas Print closes the dialog first and
                // then prints.
                appContext.previewPrescription(this.printSetting);
                super.dismiss();
                break;
            case R.id.btnPrint:
                bindModel();
                super.dismiss();
                appContext.printPrescription(this.printSetting);
                break;
        }
    }

    public void show(PrintParam printSetting, PrescriptionBean bean) {

        this.bean = bean;
        this.printSetting = printSetting;
        bindView();
        super.show();
        hideSoftKeyboard();
    }

    protected void bindView() {
        EditText txtMargin = (EditText) findViewById(R.id.txtPrintMargin);
        Double margin = CommonUtils.getDoublePreference(getContext(), R.string.top_margin, 1.0);
        // If the stored preference is null, the margin falls back to 1.0, the same value used as
        // the default.
        if (margin == null) {
            margin = 1.0;
        }
        txtMargin.setText(margin.toString());
        adapter = new ArrayAdapter<PrintParam.PrintSetting>
                (getContext(), R.layout.list_item_checked, printSetting.getPrintOrder());
        ListView lstPrintParams = (ListView) findViewById(R.id.lstPrintParams);
        lstPrintParams.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        lstPrintParams.setAdapter(adapter);
        int i = 0;
        // Each row's checked state is set from the setting at the same position, which assumes the
        // list from getPrintOrder does not change between the two calls.
        for (PrintParam.PrintSetting s : printSetting.getPrintOrder()) {
            lstPrintParams.setItemChecked(i++, s.getPrint());
        }
    }
}
