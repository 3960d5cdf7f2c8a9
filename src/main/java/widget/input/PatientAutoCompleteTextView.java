/*
 * An AutoCompleteTextView fed by Cursor rows, which turns a chosen row into the text placed in the
 * box.
 */
package widget.input;

import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

public class PatientAutoCompleteTextView extends AutoCompleteTextView {

    public PatientAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PatientAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PatientAutoCompleteTextView(Context context) {
        super(context);
    }

    @Override
    protected CharSequence convertSelectionToString(Object selectedItem) {
        // the second cursor column holds the text shown for the selection
        Cursor cursor = (Cursor) selectedItem;
        // A null selection gives empty text, and getString(1) needs a cursor on a row with at
        // least two columns.
        return cursor != null ? cursor.getString(1) : "";
    }
}
