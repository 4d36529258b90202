/*
 * Callback that reports a row's position and its new checked state.
 */
package org.rendara.badminton.adapters;

public interface ItemUserSelectListener {
    public void onSelected(int position, boolean isChecked);
}
