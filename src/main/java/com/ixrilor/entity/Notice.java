package com.ixrilor.entity;

import java.io.Serializable;

/**
 * A notice sent with the "roster.subscribe" broadcast (extra "notice"): noticeType 1 with status
 * 1 is a friend request from the JID in from.
 */
public class Notice implements Serializable {
	/**
	 * A Notice travels as a Serializable extra. Changing this id makes objects written under the
	 * old id unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private String from;
	/**
	 * These are boxed, so an unset type or status is null, and unboxing it in a comparison throws.
	 */
	private Integer noticeType;
	private Integer status;

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public Integer getNoticeType() {
		return noticeType;
	}

	public void setNoticeType(Integer noticeType) {
		this.noticeType = noticeType;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}
}
