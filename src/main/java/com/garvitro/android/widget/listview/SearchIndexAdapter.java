/*
 * Adds alphabetical section indexing to a search adapter by delegating to an AlphabetIndexer. The
 * indexer is built over column 1 of the adapter's cursor with the sections "#" followed by A to Z,
 * and is kept pointed at whichever cursor the adapter currently holds.
 */
package com.garvitro.android.widget.listview;

import android.database.Cursor;
import android.widget.AlphabetIndexer;
import android.widget.SectionIndexer;

import com.garvitro.android.activity.BasicActivity;
import com.garvitro.android.db.invoker.DbInvoker;
import com.garvitro.android.fragment.SearchAdapter;

public class SearchIndexAdapter<T extends DbInvoker> extends SearchAdapter<T> implements SectionIndexer {

    private AlphabetIndexer indexer;
    private final String mSections;

    public SearchIndexAdapter(BasicActivity<T> context, int layout, Cursor cursor, String[] from, int[] to, SearchAdapter.SqlParam sqlBean) {
        super(context, layout, cursor, from, to, sqlBean);
        mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    }

    @Override
    public int getPositionForSection(int section) {
        // Section 0 is the "#" entry and maps to the top of the list without asking the indexer.
        return (section == 0) ? 0 : getIndexer().getPositionForSection(section);
    }

    @Override
    public int getSectionForPosition(int position) {
        // Every position reports section 0, the "#" entry.
        return 0;
    }

    @Override
    public Object[] getSections() {
        return getIndexer().getSections();
    }

    /**
     * If the cursor is changed, we need to change the indexer too.
     */
    @Override
    public void changeCursor(Cursor cursor) {
        super.changeCursor(cursor);
        getIndexer().setCursor(cursor);
    }

    private AlphabetIndexer getIndexer() {
        if (indexer == null) {
            indexer = new AlphabetIndexer(getCursor(), 1, mSections);
        }
        // The cursor is reset on every call, so the indexer never keeps using a cursor the adapter
        // has since replaced.
        indexer.setCursor(getCursor());
        return indexer;
    }
}
