package com.valvotor.app.model.bean;

/**
 * 班级（也用于学生选择列表：id + name）
 */
public class Mine_Clazz_Bean {
	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
