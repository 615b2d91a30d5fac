/*
 * Holds one city's id and name, read-only, as an item in a province's city list.
 */
package com.telradex.cth.entity;

/**
 * 市
 */
public class City extends BaseEntity {
	private static final long serialVersionUID = 1L;
	private String city_Id;
	private String cityName;

	public String getCity_Id() {
		return city_Id;
	}

	public String getCityName() {
		return cityName;
	}
}
