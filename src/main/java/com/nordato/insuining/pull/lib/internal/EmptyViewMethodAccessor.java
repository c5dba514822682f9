/*
 * Declares two methods that each accept a View for the empty state.
 */
package com.nordato.insuining.pull.lib.internal;

import android.view.View;

public interface EmptyViewMethodAccessor {
	public void setEmptyView(View emptyView);
	public void setEmptyViewInternal(View emptyView);
}
