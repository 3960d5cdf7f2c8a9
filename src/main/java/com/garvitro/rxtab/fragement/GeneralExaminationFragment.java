/*
 * Supplies the general examination layout to AbstractFragment and adds no behaviour beyond the
 * superclass lifecycle.
 */
package com.garvitro.rxtab.fragement;

import android.os.Bundle;

import com.garvitro.rxtab.R;

public class GeneralExaminationFragment extends AbstractFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected int getResourceId() {
        return R.layout.general_examination_fragment;
    }
}
