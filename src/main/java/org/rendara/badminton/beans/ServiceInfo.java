package org.rendara.badminton.beans;

/**
 * A named service with an on/off flag and its position.
 */
public class ServiceInfo {
	public String name;
	public boolean enabled;
	public int position;
}
