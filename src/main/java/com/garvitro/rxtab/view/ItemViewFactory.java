/*
 * Creates the view for one prescription item, chosen by its PrescItem tag.
 */
package com.garvitro.rxtab.view;

import com.garvitro.rxtab.model.ItemBean;
import com.garvitro.rxtab.model.PrescItem;

public interface ItemViewFactory<B extends ItemBean> {
    PrescItemView<B> makeView(PrescItem tag);
}
