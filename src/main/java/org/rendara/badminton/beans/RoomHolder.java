/*
 * Holds one package-private TextView for a title.
 */
package org.rendara.badminton.beans;

import android.widget.TextView;

public class RoomHolder {

	TextView titleTv;
}
