/*
 * Lists every medicine type label, plus an "ALL" entry when allowNull is set, in a sorted pick
 * list without add, edit or delete; picking "ALL" reports null to the listener and any other label
 * is reported unchanged.
 */
package com.garvitro.rxtab.dialog;

import android.content.Context;

import com.garvitro.rxtab.activity.AbstractActivity;
import com.garvitro.rxtab.model.MedicineType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import widget.listview.IndexAdapter;

public class MedicineTypeSelector extends PopUp<String> {
    /**
     * When true, the list offers "ALL" as a way to choose no type.
     */
    private final boolean allowNull;

    public MedicineTypeSelector(AbstractActivity context, boolean allowNull) {
        super(context);
        this.allowNull = allowNull;
    }

    @Override
    protected IndexAdapter<String> createAdapter(Context context) {
        List<String> data = new ArrayList<String>();
        if (allowNull)
            data.add("ALL");
        for (MedicineType m : MedicineType.values()) {
            data.add(m.getLbl());
        }
        // Sorting includes "ALL", so it takes its alphabetical place among the labels rather than
        // staying first.
        Collections.sort(data);
        return new IndexAdapter<String>(context, android.R.layout.simple_list_item_activated_1, data);
    }

    @Override
    protected boolean allowAddEdit() {
        return false;
    }

    @Override
    protected void onAdd(PopupListner<String> listner) {

    }

    @Override
    protected void onEdit(String objectId, PopupListner<String> refresher) {

    }

    @Override
    protected void onDelete(String objectId, OnDataChange refresher) {

    }

    @Override
    protected void onSelect(PopupListner<String> listner, String object) {
        if ("ALL".equals(object))
            listner.onSelect(null);
        else
            listner.onSelect(object);
    }

}
