/*
 * Same card binding, width and click handling as PagerCenterCell20, but inflated from the type-21
 * layout.
 */
package com.nordato.insuining.app.adapter;

import com.nordato.insuining.R;
import com.nordato.insuining.library.type.TRSNewsItem;

public class PagerCenterCell21 extends PagerCenterCell20 {

    public PagerCenterCell21(TRSNewsItem item) {
        super(item);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.home_list_item_type_21_page_center_cell;
    }

}
