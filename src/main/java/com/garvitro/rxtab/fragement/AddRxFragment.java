package com.garvitro.rxtab.fragement;

import com.garvitro.rxtab.view.RxView;

/**
 * The "Rx" tab that RxFragment opens: the medicine list of the host PrescriptionActivity's current
 * prescription, as shown by RxView.
 */
public class AddRxFragment extends RxView {
}
