/*
 * Callback that reports a clicked row's position with its string id.
 */
package org.rendara.badminton.adapters;

public interface ItemSlideListener {
    void onItemClick(int position, String sid);
}
