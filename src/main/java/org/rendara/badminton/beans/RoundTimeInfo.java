/*
 * Three string fields holding a count, times and round times.
 */
package org.rendara.badminton.beans;

public class RoundTimeInfo {
	public String count;
	public String times;
	public String round_times;
}
