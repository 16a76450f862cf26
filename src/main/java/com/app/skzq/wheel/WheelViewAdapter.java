package com.app.skzq.wheel;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel View Adapter interface
 */
public interface WheelViewAdapter {
	/**
     * Returns the count of wheel items to show
     * @return the count of wheel items to show
     */
    public int getItemsCount();
    
    /**
     * Returns the view for appropriate item
     * @param index the item index
     * @param cachedView the cached view of recycled item
     * @param parent the parent view 
     * @return the view for appropriate item in wheel  
     */
    public View getItem(int index, View cachedView, ViewGroup parent);
    
    /**
     * Returns the view for an empty item
     * @param cachedView the cached view of recycled item
     * @param parent the parent view 
     * @return the empty item view  
     */
    public View getEmptyItem(View cachedView, ViewGroup parent);
    
    /**
     * Registers an observer for wheel changes events
     * @param observer the observer to register
     */
    public void registerDataSetObserver(DataSetObserver observer);
    
    /**
     * Unregisters an observer for wheel changes events
     * @param observer the observer to unregister
     */
    public void unregisterDataSetObserver(DataSetObserver observer);
}
