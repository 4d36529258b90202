/*
 * Callback for swipe-menu taps, given a type code, the row position and an identifier.
 */
package org.rendara.badminton.adapters;

public interface MultItemSlideListener {
	void onItemClick(int type, int position, String identifier);
}
