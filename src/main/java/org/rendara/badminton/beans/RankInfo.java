package org.rendara.badminton.beans;

/**
 * One ranking entry; rank defaults to 0 when unset.
 */
public class RankInfo {
	public int rank;
	public String content;
	public String user;
}
