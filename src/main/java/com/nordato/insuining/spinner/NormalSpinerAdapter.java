/*
 * Specializes AbstractSpinerAdapter for String items, passing the Context straight to its
 * constructor.
 */
package com.nordato.insuining.spinner;

import android.content.Context;

public class NormalSpinerAdapter extends AbstractSpinerAdapter<String> {

	public NormalSpinerAdapter(Context context) {
		super(context);
	}
}
