/*
 * Serializable service entry with a name, an enabled flag and a position.
 */
package org.rendara.badminton.beans;

import java.io.Serializable;

public class ServiceInfo implements Serializable {
	public String name;
	public boolean enabled;
	public int position;
}
