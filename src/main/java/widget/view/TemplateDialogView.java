/*
 * Builds a horizontal row of input widgets from a Template's params and copies values between
 * those widgets and the template. A param of type "O" gets a radio group, "C" gets checkboxes, "N"
 * gets a number picker and anything else gets a text field, each with optional prefix and postfix
 * labels. Each input's view id is its 1-based param position, which is how set, setValue and
 * requestEdit find it again. attach must run first, because set and unset dereference the stored
 * template. Radio, checkbox and picker changes notify the single registered listener.
 */
package widget.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garvitro.rxtab.R;
import com.garvitro.rxtab.template.Template;
import com.garvitro.rxtab.template.TmplParam;
import com.garvitro.rxtab.util.general.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class TemplateDialogView extends LinearLayout implements NumberPicker.OnValueChangeListener, android.view.View.OnClickListener, TextWatcher {

    /**
     * Fired from onClick for radio buttons and checkboxes and from onValueChange for pickers.
     */
    public interface OnValueChanged {
        public void changed();
    }

    private Template template;

    public Template getTemplate() {
        return this.template;
    }

    /**
     * Only one listener is held; addValueChangeListner replaces any earlier one.
     */
    private OnValueChanged listner;

    public TemplateDialogView(Context context) {
        super(context);
    }

    public TemplateDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TemplateDialogView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Option buttons get the id position * 100 + i, so param 2, option 3 gets 203. This keeps them
     * apart from the 1-based param ids unless a template has 100 or more params.
     */
    private View createInputView(TmplParam param, int position) {
        View view = null;
        // "O" and "C" need a non-empty option list; without one they fall through to the plain
        // text field.
        if ("O".equals(param.getType()) && (param.getOptions() != null && !param.getOptions().isEmpty())) {
            RadioGroup gr = new RadioGroup(getContext());
            gr.setOrientation(RadioGroup.VERTICAL);
            gr.setId(position);
            for (int i = 0; i < param.getOptions().size(); i++) {
                RadioButton btn = new RadioButton(getContext());
                btn.setId(position * 100 + i);
                btn.setText((CharSequence) param.getOptions().get(i));
                gr.addView(btn);
                btn.setOnClickListener(this);
            }
            view = gr;
        } else if ("C".equals(param.getType()) && (param.getOptions() != null && !param.getOptions().isEmpty())) {
            LinearLayout ly = new LinearLayout(getContext());
            ly.setOrientation(VERTICAL);
            ly.setId(position);
            for (int i = 0; i < param.getOptions().size(); i++) {
                CheckBox btn = new CheckBox(getContext());
                btn.setId(position * 100 + i);
                btn.setText(param.getOptions().get(i).trim());
                ly.addView(btn);
                btn.setOnClickListener(this);
            }
            view = ly;
        } else if ("N".equals(param.getType())) {
            NumberPicker input = (NumberPicker) LayoutInflater.from(getContext()).inflate(R.layout.tmpl_edit_numberpicker, null);
            input.setMinValue(0);
            // This 0 to 100 range is temporary; initNumberPicker replaces it with a range sized to
            // the generated values.
            input.setMaxValue(100);
            input.setId(position);
            initNumberPicker(input, param.getMin(), param.getMax(), param.getIncrement(), param.getDefaultValue());
            forceNumberInput(input);
            input.setOnValueChangedListener(this);
            view = input;
        } else {
            int resource = R.layout.tmpl_edit;

            EditText input = (EditText) LayoutInflater.from(getContext()).inflate(resource, null);
            // The length limit is applied only for a positive size; a null or zero size leaves the
            // field unlimited.
            if (param.getSize() != null && param.getSize().intValue() > 0) {
                input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(param.getSize().intValue())});
            }
            input.setId(position);
            view = input;
        }
        return view;
    }

    private View createLabelView(String text) {
        TextView lbl = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.tmpl_label, null);
        lbl.setText(text);
        return lbl;
    }

    public void addValueChangeListner(OnValueChanged listner) {
        this.listner = listner;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        if (listner != null) {
            listner.changed();
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onClick(View v) {
        if (listner != null) {
            listner.changed();
        }

    }

    /**
     * For each param, in order, adds an optional prefix label, the input with 10 px margins and an
     * optional postfix label. The labels are vertically centred against the input.
     */
    private LinearLayout createTemplateView(Template tmpl) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(HORIZONTAL);
        int counter = 0;
        for (TmplParam param : tmpl.getParams()) {
            if (!TextUtils.isEmpty(param.getPreFix())) {
                LinearLayout.LayoutParams ly = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                ly.gravity = Gravity.CENTER_VERTICAL;
                layout.addView(createLabelView(param.getPreFix()), ly);
            }
            LinearLayout.LayoutParams lyParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lyParam.leftMargin = 10;
            lyParam.rightMargin = 10;
            lyParam.topMargin = 10;
            lyParam.bottomMargin = 10;
            // input view ids are 1-based positions of the params
            ++counter;
            layout.addView(createInputView(param, counter), lyParam);
            if (!TextUtils.isEmpty(param.getPostFix())) {
                LinearLayout.LayoutParams ly = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                ly.gravity = Gravity.CENTER_VERTICAL;
                layout.addView(createLabelView(param.getPostFix()), ly);
            }
        }
        return layout;
    }

    /**
     * Reads one string per param, in param order, into a fresh list: the picker's shown text, the
     * field text, the checked radio label, or the space-joined checked checkbox labels. With
     * "Morning" and "Night" checked, the last gives "Morning Night". It then resets the template
     * and stores the list.
     */
    public void set() {
        List<String> values = new ArrayList<String>();
        for (int i = 0; i < template.getParams().size(); i++) {

            View inputView = this.findViewById(i + 1);

            // NumberPicker and RadioGroup are both LinearLayout subclasses, so they must be tested
            // before the LinearLayout branch, or they would be read as checkbox containers.
            if (inputView instanceof NumberPicker) {
                NumberPicker input = (NumberPicker) inputView;
                // The picker's value is an index into its displayed strings, so the string itself
                // is read rather than the number.
                String str = input.getDisplayedValues()[input.getValue()];
                values.add(str);
            } else if (inputView instanceof EditText) {
                EditText input = (EditText) inputView;
                values.add(CommonUtils.getString(input));
            } else if (inputView instanceof RadioGroup) {
                RadioGroup rg = (RadioGroup) inputView;
                RadioButton btn = (RadioButton) rg.findViewById(rg.getCheckedRadioButtonId());
                // With no radio button checked, an empty string is added for this param, so the
                // list stays aligned with the param list.
                if (btn != null) {
                    values.add(btn.getText().toString());
                } else {
                    values.add("");
                }
            } else if (inputView instanceof LinearLayout) {
                LinearLayout ly = (LinearLayout) inputView;
                StringBuilder sb = new StringBuilder();

                for (int j = 0; j < ly.getChildCount(); j++) {
                    // Each child here is expected to be a CheckBox, as created for "C" params.
                    CheckBox chk = (CheckBox) ly.getChildAt(j);
                    if (chk.isChecked()) {
                        if (sb.length() > 0) {
                            sb.append(" ");
                        }
                        sb.append(chk.getText());
                    }
                }
                values.add(sb.toString());

            }
        }
        this.template.reset();
        this.template.setValues(values);
    }

    /**
     * The template is stored even when it is null or invalid, but the row of widgets is built only
     * for a valid one.
     */
    public void attach(Template template) {
        this.template = template;
        if (template != null && template.isValid()) {
            View itemView = createTemplateView(template);
            LinearLayout.LayoutParams ly = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            ly.leftMargin = 10;
            ly.rightMargin = 10;
            ly.topMargin = 10;
            ly.bottomMargin = 10;
            super.addView(itemView, ly);
        }
    }


    /**
     * Focuses the input with id 1, the first param, inside the first child row.
     */
    public void requestEdit() {
        View view = this.getChildAt(0);
        if (view != null) {
            View input = view.findViewById(1);
            if (input != null) {
                input.requestFocus();
            }
        }
    }

    /**
     * Clears the template's values, then pushes the cleared state back into the widgets.
     */
    public void unset() {
        this.template.reset();
        setValue(this.template);
    }

    /**
     * Pushes each param's value into the widget found by its 1-based id. Radio groups also reach
     * the LinearLayout branch, because RadioGroup extends it, so their buttons are checked the
     * same way as checkboxes.
     */
    public void setValue(Template template) {
        int counter = 0;
        // The whole template's value string is built here; the checkbox test below uses each param's own value.
        String str = template.toValueString();
        for (TmplParam param : template.getParams()) {

            View input = this.findViewById(++counter);
            if (input instanceof NumberPicker) {
                NumberPicker edit = (NumberPicker) input;
                String val = "";
                if (!TextUtils.isEmpty(param.getValue())) {
                    val = param.getValue();
                } else if (param.getDefaultValue() != null) {
                    val = param.getDefaultValue().toString();
                }
                int index = 0;
                String[] strs = edit.getDisplayedValues();
                for (int i = 0; i < strs.length; i++) {
                    // Matching ignores case, and index 0 is kept when nothing matches. With shown
                    // values "0","5","10" and value "10", index 2 is selected.
                    if (strs[i].equalsIgnoreCase(val)) {
                        index = i;
                        break;
                    }
                }
                edit.setValue(index);
            } else if (input instanceof EditText) {
                EditText edit = (EditText) input;
                edit.setText(param.getValue());
            } else if (input instanceof LinearLayout) {

                LinearLayout ly = (LinearLayout) input;
                // Padding with spaces makes only whole entries match. For the value "Morning
                // Night", the label "Night" matches " Night ", but a label "Morn" does not.
                String own = " " + (param.getValue() == null ? "" : param.getValue()) + " ";
                for (int i = 0; i < ly.getChildCount(); i++) {
                    CompoundButton btn = (CompoundButton) ly.getChildAt(i);
                    // A box is checked when its label appears as a whole space-separated entry
                    // in this param's own value.
                    if (own.contains(" " + btn.getText() + " ")) {
                        btn.setChecked(true);
                    } else {
                        btn.setChecked(false);
                    }

                }
            }
        }
    }

    private void forceNumberInput(NumberPicker picker) {

        // Walks the picker's children to reach its internal text field, enlarges its text and
        // replaces its focus listener with one that does nothing.
        for (int i = 0, cc = picker.getChildCount(); i < cc; i++) {
            View v = picker.getChildAt(i);
            if (v instanceof EditText) {
                EditText edit = (EditText) v;
                edit.setTextAppearance(picker.getContext(), android.R.style.TextAppearance_Large);
                OnFocusChangeListener fcl = new OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                    }
                };
                edit.setOnFocusChangeListener(fcl);
                // disables the soft keyboard for the picker's text field
                edit.setInputType(InputType.TYPE_NULL);

            }
        }
    }

    /**
     * Builds the shown strings from min to max in steps of increment and makes the picker's value
     * an index into them. Example: min 0, max 10, increment 5 gives "0","5","10", and a default of
     * 5 selects index 1. A default outside the sequence leaves index 0.
     */
    private void initNumberPicker(NumberPicker picker, int min, int max, int increment, int defaultValue) {
        List<String> values = new ArrayList<String>();


        // A zero or negative step would never advance i, so it is forced to 1.
        if (increment <= 0) {
            increment = 1;
        }

        int defIndex = 0;
        for (int i = min; i <= max; i += increment) {

            if (!values.contains(i)) {
                values.add("" + i);

                if (i == defaultValue) {
                    defIndex = values.size() - 1;
                }
            }

        }
        picker.setMinValue(0);
        // The range is set before the displayed values because NumberPicker rejects a displayed
        // array shorter than its current range, and the earlier 0 to 100 range could exceed it.
        picker.setMaxValue(values.size() - 1);
        picker.setDisplayedValues(values.toArray(new String[values.size()]));
        picker.setValue(defIndex);
    }
}
