package com.valvotor.app.model.bean;

/**
 * 微课堂视频
 */
public class Index_Video_Bean {
	private String id;
	private String title;
	/** 封面路径，前面拼接 HOST */
	private String logoPath;
	/** 视频路径，前面拼接 HOST */
	private String url;

	/** 空字段置为 "" */
	public void initObject() {
		if (id == null) {
			id = "";
		}
		if (title == null) {
			title = "";
		}
		if (logoPath == null) {
			logoPath = "";
		}
		if (url == null) {
			url = "";
		}
	}

	public String getTitle() {
		return title;
	}

	public String getLogoPath() {
		return logoPath;
	}

	public String getUrl() {
		return url;
	}

	@Override
	public String toString() {
		return "Index_Video_Bean [id=" + id + ", title=" + title + ", logoPath=" + logoPath + ", url=" + url + "]";
	}
}
