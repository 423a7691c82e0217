package com.valvotor.app.model.bean;

/**
 * 登录返回的教师信息：data = {info:{...}, examCountdown:{...}}
 */
public class TeacherBean {
	private InfoBean info;
	private ExamCountdownBean examCountdown;

	/**
	 * 补全服务器没有返回的对象，避免空指针
	 */
	public void initObject() {
		if (info == null) {
			info = new InfoBean();
		}
		if (examCountdown == null) {
			examCountdown = new ExamCountdownBean();
		}
	}

	public InfoBean getInfo() {
		return info;
	}

	public ExamCountdownBean getExamCountdown() {
		return examCountdown;
	}

	@Override
	public String toString() {
		return "TeacherBean [info=" + info + ", examCountdown=" + examCountdown + "]";
	}

	/** 教师基本信息 */
	public static class InfoBean {
		private String id;
		/** 登录账号（手机号） */
		private String userName;
		private String name;
		/** 科目编号，见 DataUtil.toSubjectStrByInt */
		private String subject;
		private String logoPath;
		/** 班主任所在班级id，"0" 表示不是班主任 */
		private String headmasterGradeId;

		public String getId() {
			return id;
		}

		public String getUserName() {
			return userName;
		}

		public String getName() {
			return name;
		}

		public String getSubject() {
			return subject;
		}

		public String getLogoPath() {
			return logoPath;
		}

		public void setLogoPath(String logoPath) {
			this.logoPath = logoPath;
		}

		public String getHeadmasterGradeId() {
			return headmasterGradeId;
		}

		public void setHeadmasterGradeId(String headmasterGradeId) {
			this.headmasterGradeId = headmasterGradeId;
		}

		@Override
		public String toString() {
			return "InfoBean [id=" + id + ", userName=" + userName + ", name=" + name + ", subject=" + subject
					+ ", logoPath=" + logoPath + ", headmasterGradeId=" + headmasterGradeId + "]";
		}
	}

	/** 考试倒计时 */
	public static class ExamCountdownBean {
		private String examTitle;
		/** 考试日期 yyyy-MM-dd */
		private String examTime;
		/** 距考试的天数 */
		private String countdown;

		public String getExamTitle() {
			return examTitle;
		}

		public String getExamTime() {
			return examTime;
		}

		public String getCountdown() {
			return countdown;
		}

		@Override
		public String toString() {
			return "ExamCountdownBean [examTitle=" + examTitle + ", examTime=" + examTime + ", countdown=" + countdown + "]";
		}
	}
}
