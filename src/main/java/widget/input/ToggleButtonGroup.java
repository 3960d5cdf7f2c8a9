/*
 * Stores the checked states of a RelativeLayout's CompoundButton children as one dash-separated
 * string of 1s and 0s and restores them from that string.
 */
package widget.input;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

public class ToggleButtonGroup extends RelativeLayout {

    public ToggleButtonGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ToggleButtonGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ToggleButtonGroup(Context context) {
        super(context);
    }


    public String getCompoundText() {
        StringBuilder sb = new StringBuilder();
        CompoundButton chk;
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (v instanceof CompoundButton) {
                chk = (CompoundButton) v;
                if (sb.length() > 0)
                    sb.append("-");
                sb.append(chk.isChecked() ? "1" : "0");
            }
        }
        // Buttons are read in child order: with three buttons and only the middle one checked the
        // result is 0-1-0, and with none checked it is empty.
        return sb.indexOf("1") >= 0 ? sb.toString() : "";
    }

    public void setCompoundText(String txt) {
        CompoundButton chk;
        String[] values = null;
        if (!TextUtils.isEmpty(txt)) {
            values = txt.split("-");
        }
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (v instanceof CompoundButton) {
                chk = (CompoundButton) getChildAt(i);
                // Values are matched by child index i, which counts every child, not just buttons.
                // Empty text, or a list shorter than the children, unchecks the remaining buttons.
                if (values != null && values.length > i) {
                    chk.setChecked(values[i].equals("1"));
                } else {
                    chk.setChecked(false);
                }
            }
        }
    }
}
