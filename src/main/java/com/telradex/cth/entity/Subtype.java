/*
 * Read-only id and name pair for one second-level category, filled by reflection.
 */
package com.telradex.cth.entity;

/**
 * 二级分类
 */
public class Subtype extends BaseEntity {
	private static final long serialVersionUID = 1L;
	private String subtype_Id;
	private String name;

	public String getSubtype_Id() {
		return subtype_Id;
	}

	public String getName() {
		return name;
	}
}
