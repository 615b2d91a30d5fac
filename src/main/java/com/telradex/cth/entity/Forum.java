/*
 * Holds one forum post parsed by Gson in the list screens: author details, photo field, text,
 * creation time and the current user's collect flags. Only collect has a setter, so it is the one
 * field callers update in place.
 */
package com.telradex.cth.entity;

/**
 * 论坛帖子
 */
public class Forum extends BaseEntity {
	private static final long serialVersionUID = 1L;
	private String forumId;
	private String userName;
	private String userPhoto;
	private String forum_photos;
	private String content;
	/** 当前用户的状态：0 无，1 收藏，2 赞，3 两者都有 */
	private String collect;
	private String createTime;

	public String getForumId() {
		return forumId;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserPhoto() {
		return userPhoto;
	}

	public String getForum_photos() {
		return forum_photos;
	}

	public String getContent() {
		return content;
	}

	public String getCollect() {
		return collect;
	}

	public void setCollect(String collect) {
		this.collect = collect;
	}

	public String getCreateTime() {
		return createTime;
	}
}
