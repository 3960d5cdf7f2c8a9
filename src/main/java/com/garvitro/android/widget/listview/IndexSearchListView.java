/*
 * Wires a filter text box, a cancel button and an indexable list found in a supplied view, so that
 * typing filters the list adapter while fast scrolling is suspended. When the box gains focus,
 * filtering starts: the text watcher is attached, the cancel button is shown and onFilterStart is
 * called on the registered listener. Losing focus or pressing cancel hides the button, restores
 * fast scrolling if it is enabled and calls onFilterEnd. setOnIndexListListner must run before the
 * box can take focus, because it installs the focus listener and the callbacks use the listener
 * without a null check.
 */
package com.garvitro.android.widget.listview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.ListView;

import com.garvitro.android.R;
import com.garvitro.android.util.CommonUtils;

public class IndexSearchListView  implements View.OnClickListener, TextWatcher, View.OnFocusChangeListener {
    private OnIndexListListner listner;
    private EditText txtFilter;
    private Button btnCancel;
    private IndexableListView listView;
    /**
     * Remembers whether fast scrolling is wanted, so the end of filtering turns it back on only
     * when it has not been disabled; it starts as true.
     */
    private boolean mEnableFastScrolling = true;

    public IndexSearchListView(View view) {
        init(view);
    }

    private void init(View view) {
        // The given view must contain these three ids, and each found view is cast without a
        // check.
        listView = (IndexableListView) view.findViewById(R.id.list_view);
        txtFilter = (EditText) view.findViewById(R.id.txtFilter);
        btnCancel = (Button) view.findViewById(R.id.btnCancel);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    // nothing
    }

    public void enableFastScrolling() {
        mEnableFastScrolling = true;
        // Registers whatever listener is set at this moment, which is null if
        // setOnIndexListListner has not been called yet.
        listView.setOnIndexChangeListner(listner);
        listView.setFastScrollEnabled(true);
    }

    public void disableFastScrolling() {
        mEnableFastScrolling = false;
        listView.setFastScrollEnabled(false);
    }

    public void setOnIndexListListner(OnIndexListListner listner) {
        this.listner = listner;
        if (mEnableFastScrolling) {
            listView.setOnIndexChangeListner(this.listner);
            listView.setFastScrollEnabled(true);
        }
        // Focus is cleared before this object becomes the focus listener, so this clear does not
        // fire onFocusChange or its onFilterEnd call.
        txtFilter.clearFocus();
        txtFilter.setFocusableInTouchMode(true);
        txtFilter.setOnFocusChangeListener(this);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The list adapter must implement Filterable, or this cast throws; each keystroke
        // refilters with the whole current text.
        Filterable adapter = (Filterable) listView.getAdapter();
        adapter.getFilter().filter(s);
    }

    @Override
    public void afterTextChanged(Editable s) {
    // nothing
    }

    public void setFilterHint(String hint) {
        txtFilter.setHint(hint);
    }

    public void reset() {
        // Cancels an active filter by simulating a tap on cancel; the button is only visible while
        // filtering, so otherwise nothing happens.
        if (btnCancel.getVisibility() == View.VISIBLE) {
            btnCancel.performClick();
        }
    }

    @Override
    public void onClick(View v) {
        String text = CommonUtils.getString(txtFilter);
        // The watcher is detached before the text is cleared, so setText("") does not fire
        // onTextChanged; the full list is restored by the explicit filter(null) instead.
        txtFilter.removeTextChangedListener(this);
        if (!TextUtils.isEmpty(text)) {
            txtFilter.setText("");
            Filterable adapter = (Filterable) listView.getAdapter();
            adapter.getFilter().filter(null);
        }

        txtFilter.clearFocus();
        // setFocusable(false) also clears focusable-in-touch-mode; the message sent below restores
        // that flag about 10 ms later so the box can be tapped again.
        txtFilter.setFocusable(false);
        if (mEnableFastScrolling) {
            listView.setFastScrollEnabled(true);
        }
        btnCancel.setVisibility(View.GONE);
        // clearFocus above can already have called onFilterEnd through onFocusChange, so a
        // listener may see it twice for one cancel.
        listner.onFilterEnd();
        mHandler.sendEmptyMessageAtTime(0, SystemClock.uptimeMillis() + 10);
        hideKeyBoard();

    }

    private void hideKeyBoard() {
        final InputMethodManager imm = (InputMethodManager) txtFilter.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Asks to hide the soft keyboard only while an input method is active.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(txtFilter.getWindowToken(), 0);
        }
    }

    /**
     * Bound to the looper of the thread that builds this object, which must be the UI thread
     * because the message touches a view.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (txtFilter != null) {
                txtFilter.setFocusableInTouchMode(true);
            }

        }
    };

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            txtFilter.setCursorVisible(true);
            // Removing before adding keeps exactly one registration of this watcher when focus is
            // gained more than once.
            txtFilter.removeTextChangedListener(this);
            txtFilter.addTextChangedListener(this);
            // Fast scrolling stays off for the whole filter session, even when it is enabled.
            listView.setFastScrollEnabled(false);
            btnCancel.setVisibility(View.VISIBLE);
            btnCancel.setOnClickListener(this);
            listner.onFilterStart();
        } else {
            if (mEnableFastScrolling) {
                listView.setFastScrollEnabled(true);
            }
            btnCancel.setVisibility(View.GONE);
            btnCancel.setOnClickListener(null);
            listner.onFilterEnd();
            hideKeyBoard();
        }
    }

    public ListView getListView() {
        return listView;
    }

    public interface OnIndexListListner {
        String[] getSections();

        void onFilterStart();

        void onFilterEnd();

        void onIndexSelect(int section);

    }
}
