/*
 * Feeds a wheel widget from a string array: the item count is the array length, and each item's
 * text is the element at that index. The three constructors differ only in the layout resources
 * they pass to the base adapter.
 */
package com.valrabex.android.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class WheelPoliticiansAdapter extends AbstractWheelTextAdapter {
    private String[] politicians;

    /**
     * Constructor
     */
    public WheelPoliticiansAdapter(Context context, String[] politicians) {
        super(context);
        // The adapter keeps the caller's array itself, so later edits to that array change the
        // wheel's items.
        this.politicians = politicians;
    }
    
    /**
     * Constructor
     */
    public WheelPoliticiansAdapter(Context context, int itemResource, String[] politicians) {
        super(context, itemResource, NO_RESOURCE);  
        this.politicians = politicians;
    }
    
    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        return super.getItem(index, cachedView, parent);
    }

    @Override
    protected CharSequence getItemText(int index) {
        // An index outside the array throws ArrayIndexOutOfBoundsException.
        return politicians[index];
    }
    
    @Override
    public int getItemsCount() {
        return politicians.length;
    }

    public WheelPoliticiansAdapter(Context context, int itemResource,
			int itemTextResource, String[] politicians) {
		super(context, itemResource, itemTextResource);
		this.politicians = politicians;
	}
}
