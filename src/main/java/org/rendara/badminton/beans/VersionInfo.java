/*
 * Describes an app version: number, download url, notes and whether upgrading is forced.
 */
package org.rendara.badminton.beans;

public class VersionInfo {
	public String number;
	public boolean force_upgrade=false;
	public String url;
	public String content;
}
