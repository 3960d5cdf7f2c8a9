package com.garvitro.android.widget.listview;

public interface OnIndexChangeListner {
    
    /**
     * Method called when the user moves to a new section in the index
     *
     * @param section
     *            the surfaced selection when user changes index
     */
    void onIndexChange(String section);

}
