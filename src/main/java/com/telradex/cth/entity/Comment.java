/*
 * Read-only holder for one comment: the author's id, name and photo, the time, the text, and the
 * name of the user it replies to. There are no setters, so the fields are filled by reflection,
 * such as Gson.
 */
package com.telradex.cth.entity;

/**
 * 评论
 */
public class Comment extends BaseEntity {
	private static final long serialVersionUID = 1L;
	private String userId;
	private String userName;
	private String userPhoto;
	private String time;
	private String content;
	private String toUserName;

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserPhoto() {
		return userPhoto;
	}

	public String getTime() {
		return time;
	}

	public String getContent() {
		return content;
	}

	public String getToUserName() {
		return toUserName;
	}
}
