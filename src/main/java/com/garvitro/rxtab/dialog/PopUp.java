/*
 * Shows a list of items in an AlertDialog with an index strip for jumping to sections, or goes
 * straight to onAdd when the list has no items. Subclasses supply the adapter and the add, edit
 * and delete actions. A tap passes the item to the PopupListner through onSelect and closes the
 * dialog. A long press opens an Edit/Delete menu, and Delete asks for confirmation before calling
 * onDelete with this instance as the OnDataChange callback. addItem, removeItem, setValues and
 * getSections use mAdapter, which is only set once show has run.
 */
package com.garvitro.rxtab.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.garvitro.android.widget.listview.IndexSearchListView;
import com.garvitro.rxtab.R;
import com.garvitro.rxtab.activity.AbstractActivity;
import com.garvitro.rxtab.util.general.CommonUtils;

import java.util.List;

import widget.listview.IndexAdapter;

/**
 * Indexed selection list shown in a dialog. Selecting an item closes the dialog;
 * a long click offers edit and delete.
 */
public abstract class PopUp<T> implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        OnDataChange, IndexSearchListView.OnIndexListListner {

    private final AbstractActivity context;
    private AlertDialog dialog;
    private PopupListner<T> listner;
    private View view;
    private IndexSearchListView searchView;
    private ListView lst;
    private IndexAdapter<T> mAdapter;

    public PopUp(AbstractActivity context) {
        super();
        this.context = context;
    }

    /**
     * Shows the selection dialog, or starts adding a new item when the list is empty.
     * @param prompt
     * @param listner
     */
    public void show(String prompt, final PopupListner<T> listner) {
        // The listener is kept in a field so that item taps and the Edit action, which arrive
        // later, can reach it.
        this.listner = listner;
        // This first adapter is used only to test for emptiness. With zero items no dialog is
        // built, and view, lst and dialog keep their earlier values.
        mAdapter = createAdapter(context);
        if (mAdapter.getCount() == 0) {
            onAdd(listner);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.index_list_view, null);
            searchView = new IndexSearchListView(view);
            searchView.setOnIndexListListner(this);
            lst = searchView.getListView();
            AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(prompt).setView(view);
            builder.setNegativeButton("Cancel", null);
            if (allowAddEdit()) {
                builder.setPositiveButton("Add New", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PopUp.this.onAdd(listner);
                    }
                });
            }
            dialog = builder.create();
            // Dismissal is reported to the owning activity, which must implement
            // DialogInterface.OnDismissListener.
            dialog.setOnDismissListener(context);

            lst.setFastScrollEnabled(true);
            // The list gets a second adapter built from the dialog's own context, and this one
            // replaces the adapter used for the emptiness test.
            mAdapter = createAdapter(dialog.getContext());
            lst.setAdapter(mAdapter);
            lst.setOnItemClickListener(this);
            lst.setOnItemLongClickListener(this);

            dialog.show();
            CommonUtils.hideSoftKeyboard(dialog);
        }
    }

    @Override
    public void onFilterEnd() {

    }

    @Override
    public void onFilterStart() {

    }

    @Override
    public void onIndexSelect(int index) {
        // This null check guards an index tap that arrives before show has assigned an adapter.
        if (mAdapter != null) {
            lst.setSelection(mAdapter.getPositionForSection(index));
        }
    }

    @Override
    public String[] getSections() {
        // The cast only succeeds if the subclass adapter returns a String array from getSections.
        return (String[]) mAdapter.getSections();
    }

    public void deleteListItem(final T ob) {
        AbstractDialog.showConfirm(getContext(), "Confirm Delete", "Delete selected item ?", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button triggers the delete. Passing this as the listener lets
                // the subclass call refresh afterwards.
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        onDelete(ob, PopUp.this);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }

            }
        });
    }

    @Override
    public void refresh() {
        // view is set only by the dialog branch of show, so nothing is rebuilt while no list has
        // been shown.
        if (view != null) {
            mAdapter = createAdapter(context);
            mAdapter = createAdapter(dialog.getContext());
            lst.setAdapter(mAdapter);
        }
    }

    protected void addItem(T ob) {
        mAdapter.add(ob);
        mAdapter.notifyDataSetChanged();
    }

    protected void removeItem(T ob) {
        mAdapter.remove(ob);
        mAdapter.notifyDataSetChanged();
    }

    public void setValues(List<T> data) {
        // The old contents are cleared first so that items are not duplicated, and then refresh
        // rebuilds the adapter if the dialog view exists.
        mAdapter.clear();
        mAdapter.addAll(data);
        refresh();
    }

    protected abstract IndexAdapter<T> createAdapter(Context context);

    protected abstract void onEdit(T item, PopupListner<T> listner);

    protected abstract boolean allowAddEdit();

    protected abstract void onAdd(PopupListner<T> listner);

    protected abstract void onDelete(T item, OnDataChange listener);

    public AlertDialog getDialog() {
        return dialog;
    }

    public AbstractActivity getContext() {
        return context;
    }

    public interface PopupListner<T> {
        public void onSelect(T item);

        public void onCancel();

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        T object = (T) parent.getItemAtPosition(position);

        onSelect(listner, object);
        // The item is reported before the dismiss, so the activity's dismiss listener runs after
        // onSelect.
        getDialog().dismiss();

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        final T object = (T) parent.getItemAtPosition(position);

        showEditDeletePopup(view, object);

        // Returning true consumes the long press, so onItemClick is not also called for it.
        return true;
    }

    private void showEditDeletePopup(View anchor, final T object) {

        PopupMenu popupMenu = new PopupMenu(this.context, anchor);
        // Menu ids 1 and 2 must match the cases in the switch below. Both items share order 1 and
        // keep the order in which they were added.
        popupMenu.getMenu().add(Menu.FIRST, 1, 1, "Edit");
        popupMenu.getMenu().add(Menu.FIRST, 2, 1, "Delete");
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                switch (item.getItemId()) {
                    case 1:
                        PopUp.this.onEdit(object, listner);
                        break;
                    case 2:
                        PopUp.this.deleteListItem(object);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        popupMenu.show();

    }

    /**
     * This hook lets subclasses change how a selection is reported, for example by wrapping the
     * listener call.
     */
    protected void onSelect(PopupListner<T> listner, T object) {
        listner.onSelect(object);
    }
}
