/*
 * Serializable ranking entry: integer rank, content text and user.
 */
package org.rendara.badminton.beans;

import java.io.Serializable;

public class RankInfo implements Serializable {
	public int rank;
	public String content;
	public String user;
}
