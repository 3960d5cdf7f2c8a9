/*
 * Multi-choice picker of saved note lines for a notes view, which supplies the query, the prompt,
 * the text box and the add and done actions. Each row is ticked when its text is already a line of
 * the text box; clicking a row either removes every matching line and unticks it, or ticks it and
 * hands the row to the base selection. The popup stays open after a pick, and done also tells the
 * notes view. Rows read column 0 as id and column 1 as template text.
 */
package com.garvitro.rxtab.dialog;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;

import com.garvitro.android.fragment.SearchAdapter;
import com.garvitro.android.widget.listview.SearchIndexAdapter;
import com.garvitro.rxtab.activity.AbstractActivity;
import com.garvitro.rxtab.db.invoker.PasDbService;
import com.garvitro.rxtab.model.ItemBean;
import com.garvitro.rxtab.model.RxItemTmpl;
import com.garvitro.rxtab.util.general.CommonUtils;
import com.garvitro.rxtab.view.NotesView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class NoteSelector extends CursorPopUp<RxItemTmpl> {
    NotesView<? extends ItemBean> notesView;

    public NoteSelector(AbstractActivity context, NotesView<? extends ItemBean> notesView) {
        super(context);
        this.notesView = notesView;
    }

    public void show(PopupListner<RxItemTmpl> listner) {
        super.show(listner, notesView.getSqlParam(), notesView.getCursorToStringConvertor());
    }

    @Override
    protected boolean allowAddEdit() {
        return true;
    }

    @Override
    protected boolean shouldCloseOnSelect() {
        // False keeps the list open so several lines can be toggled in one visit.
        return false;
    }

    @Override
    protected void done() {
        super.done();
        notesView.done();
    }

    @Override
    protected String getPrompt() {
        return notesView.getTag().getLbl();
    }

    @Override
    protected SearchIndexAdapter<PasDbService> createAdapter(AbstractActivity context, SearchAdapter.SqlParam param) {
        // The platform multiple-choice row layout makes each row view a CheckedTextView, which
        // onItemClick and bindView cast to.
        NotesAdapter adapter = new NotesAdapter(context, android.R.layout.simple_list_item_multiple_choice, null,
                new String[]{"_id"}, new int[]{android.R.id.text1}, param, this.notesView);
        return adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CommonUtils.hideSoftKeyboard(getDialog());
        Cursor rs = (Cursor) parent.getItemAtPosition(position);
        String t = rs.getString(1);
        String note = CommonUtils.getString(notesView.getTextBox());

        // Lines are split on "\n"; a null note gives no lines.
        List<String> tokens = new ArrayList<String>(Arrays.asList(note != null ? note.split("\n") : new String[0]));

        Iterator<String> iter = tokens.iterator();
        boolean found = false;
        while (iter.hasNext()) {
            String s = iter.next();
            // Matching ignores case and removes every equal line, so with "Rest\nFluids\nrest" a
            // click on "REST" leaves only "Fluids".
            if (s.equalsIgnoreCase(t)) {
                iter.remove();
                found = true;
            }
        }
        if (found) {
            // The remaining lines are joined back with "\n" into the box only when something was
            // removed; the add case does not touch the text here.
            notesView.getTextBox().setText(CommonUtils.append("\n", tokens));
            ((CheckedTextView) view).setChecked(false);
        } else {
            ((CheckedTextView) view).setChecked(true);
            // The row is turned into a template bean from the cursor's current position before it
            // is handed on.
            super.onSelect(toObject(rs));
        }

    }

    @Override
    protected void onAdd(PopupListner<RxItemTmpl> listner) {
        notesView.onAdd();
    }

    @Override
    protected void onEdit(RxItemTmpl object, PopupListner<RxItemTmpl> listner) {

    }

    @Override
    protected String getDeleteMessage(RxItemTmpl object) {
        return "Delete " + object.getTemplate() + "\n Continue ?";
    }

    @Override
    protected void onDelete(RxItemTmpl object, OnDataChange refresher) {
        // The row is deleted by id and the list is then reloaded through the refresher.
        getContext().getDbService().deleteItemTmpl(object.getId());
        refresher.refresh();
    }

    @Override
    protected RxItemTmpl toObject(Cursor rs) {
        RxItemTmpl c = new RxItemTmpl();
        c.setId(rs.getInt(0));
        c.setTemplate(rs.getString(1));
        return c;
    }

    /**
     * Cursor adapter that recomputes each row's tick from the text box whenever the row is bound.
     */
    static class NotesAdapter extends SearchIndexAdapter<PasDbService> {
        private final NotesView<? extends ItemBean> noteView;

        public NotesAdapter(AbstractActivity context, int layout, Cursor rs, String[] from, int[] to,
                            SearchAdapter.SqlParam sqlParam, NotesView<? extends ItemBean> noteView) {
            super(context, layout, rs, from, to, sqlParam);
            this.noteView = noteView;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {

            super.bindView(view, context, cursor);
            String note = CommonUtils.getString(noteView.getTextBox());
            String t = cursor.getString(1);
            // The tick uses the same case-insensitive whole-line match as onItemClick.
            boolean checked = false;
            if (note != null) {
                for (String s : note.split("\n")) {
                    if (s.equalsIgnoreCase(t)) {
                        checked = true;
                        break;
                    }
                }
            }
            ((CheckedTextView) view).setChecked(checked);
        }
    }
}
