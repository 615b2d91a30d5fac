/*
 * Holds one province's id and name with its cities. citys stays null when not filled, which is why
 * readers such as CitysPopupWindow check it. setCitys lets callers replace the list.
 */
package com.telradex.cth.entity;

import java.util.List;

/**
 * 省
 */
public class Provinces extends BaseEntity {
	private static final long serialVersionUID = 1L;
	private String provinces_Id;
	private String provinces_Name;
	private List<City> citys;

	public String getProvinces_Id() {
		return provinces_Id;
	}

	public String getProvinces_Name() {
		return provinces_Name;
	}

	public List<City> getCitys() {
		return citys;
	}

	public void setCitys(List<City> citys) {
		this.citys = citys;
	}
}
