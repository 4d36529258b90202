/*
 * A province with its codes, names, first letter and list of CityItem entries.
 */
package org.rendara.badminton.beans;

import java.util.ArrayList;

public class ProvinceItem {
	public String id;
	public String code;
	public String name;
	public String en_name;
	public String first_letter;
	public ArrayList<CityItem> cities;
}
