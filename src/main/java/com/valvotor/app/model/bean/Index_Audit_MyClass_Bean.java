package com.valvotor.app.model.bean;

/**
 * 待审核：申请加入班级的学生及其家长（字段同 Index_MyClass_Bean）
 */
public class Index_Audit_MyClass_Bean extends Index_MyClass_Bean {
}
