package com.valvotor.app.model.bean;

import java.io.Serializable;

/**
 * 通知
 */
public class LatestNews_Notice_Bean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	/** 发送人名称 */
	private String name;
	private String title;
	private String detail;
	private String createTime;
	/** "1" 已读，"0" 未读 */
	private String readStatus;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getTitle() {
		return title;
	}

	public String getDetail() {
		return detail;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getReadStatus() {
		return readStatus;
	}
}
