/*
 * Holds content as strings; renderList joins them in insertion order with no separator, giving an
 * empty string for an empty list, and clear empties it.
 */
package com.garvitro.rxtab.pdf;

import java.util.ArrayList;

public abstract class PdfContentList extends Base {
    protected ArrayList<String> mList = new ArrayList<String>();

    protected String renderList() {
        StringBuilder sb = new StringBuilder();

        for (int x = 0; x < mList.size(); x++) {
            sb.append(mList.get(x).toString());
        }

        return sb.toString();
    }

    @Override
    public void clear() {
        mList.clear();
    }

}
