/*
 * An EditText that starts read-only by removing its key listener and keeps the original so typing
 * can be turned back on.
 */
package widget.input;

import android.content.Context;
import android.text.method.KeyListener;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

public class DefaultNonEditableTextBox extends EditText implements View.OnClickListener, View.OnFocusChangeListener {
    private KeyListener listner;

    public DefaultNonEditableTextBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public DefaultNonEditableTextBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DefaultNonEditableTextBox(Context context) {
        super(context);
        init();
    }

    private void init() {
        // The listener is saved before it is cleared; putting it back in onClick or on focus loss
        // makes the text editable again.
        listner = getKeyListener();
        setKeyListener(null);
    }


    @Override
    public void onClick(View v) {
        setKeyListener(listner);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            setKeyListener(listner);
        }
    }

}
