/*
 * An AutoCompleteTextView whose onFinishInflate is overridden empty, so the superclass's
 * post-inflation handling is skipped.
 */
package widget.input;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

public class ContactTextView extends AutoCompleteTextView {

    public ContactTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
    }
}
