/*
 * Read-only holder for one need or activity record, with no setters, so its fields are filled by
 * reflection such as Gson. Every field, money and ratio included, is kept as the String received.
 * Callers convert values themselves, and the type field tells kinds apart.
 */
package com.telradex.cth.entity;

/**
 * 需求或活动（type 7）
 */
public class Need extends BaseEntity {
	private static final long serialVersionUID = 1L;
	private String sessionId;
	private String activity_id;
	private String type;
	private String title;
	private String ratio;
	private String address;
	private String contact;
	private String contactPhone;
	private String money;
	private String industry;
	private String description;
	private String photo;
	private String time;
	private String content;

	public String getSessionId() {
		return sessionId;
	}

	public String getActivity_id() {
		return activity_id;
	}

	public String getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getRatio() {
		return ratio;
	}

	public String getAddress() {
		return address;
	}

	public String getContact() {
		return contact;
	}

	public String getContactPhone() {
		return contactPhone;
	}

	public String getMoney() {
		return money;
	}

	public String getIndustry() {
		return industry;
	}

	public String getDescription() {
		return description;
	}

	public String getPhoto() {
		return photo;
	}

	public String getTime() {
		return time;
	}

	public String getContent() {
		return content;
	}
}
