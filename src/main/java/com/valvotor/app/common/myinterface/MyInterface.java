/*
 * String constants for the server endpoints. Every one except limit_time is built by appending a
 * path to HOST, so changing HOST moves them all together, while limit_time keeps its own host and
 * port. Because HOST and each path are literals joined by concatenation, every field is a
 * compile-time constant that Java inlines into the classes that read it. Editing a value therefore
 * needs those callers recompiled as well, not only this class. Most paths end in ".aspf", but
 * WEBVIEW_HTML points at a ".jsp" page. The constants are grouped only by their inline comments,
 * covering login, children, grades, homework, notices, the class circle, leave comments, adverts
 * and meetings.
 */
package com.valvotor.app.common.myinterface;

/**
 * 所有的URL接口
 */
public class MyInterface {

	// URL项目目录
	public static final String HOST = "http://school.example/jiaxiaotong";

	/**
	 * Resolves to the same path as AboutUs, so the two names reach one endpoint and changing
	 * either path separates them.
	 */
	public static final String WebView_URL = HOST
			+ "/appadvert/searchDocuments.aspf";

	// 获取验证码
	public static final String GET_CODE = HOST
			+ "/appUser/insertCodeAndGetCode.aspf";
	// 查找孩子
	public static final String Search_Child = HOST
			+ "/appchild/serchChilds.aspf";
	// 奖励荣誉
	public static final String Reward_Honor = HOST
			+ "/appchildhonorwall/saveChildHonorWall.aspf";
	// 登录
	public static final String LOGIN = HOST + "/appUser/signIn.aspf";
	// 重置密码接口
	public static final String LOGIN_RESET_PWD = HOST
			+ "/appUser/resetPassword.aspf";

	/**
	 * Under appchild like Search_Child and Audit_Child, but a different endpoint from both.
	 */
	public static final String MyClass = HOST
			+ "/appchild/searchTearchChilds.aspf";

	// 查找班级
	public static final String SEARCH_GRADE = HOST
			+ "/appgrade/searchGrade.aspf";
	
	// 教师的班级列表
	public static final String Class_List = HOST
			+ "/appgrade/searchTeacherGrade.aspf";

	// 保存教师信息到服务器
	public static final String Save_Teancher = HOST
			+ "/appteacher/saveTeacherData.aspf";
	// 意见反馈
	public static final String Feedback = HOST
			+ "/appfeedback/saveFeedback.aspf";
	// 修改考试倒计时
	public static final String ExamCountdown = HOST
			+ "/appteacher/settingExamCountdown.aspf";

	// 布置作业
	public static final String Arrange_HOMEWORK = HOST
			+ "/apphomework/saveHomeWork.aspf";
	// 获取已布置作业
	public static final String GET_HOMEWORK = HOST
			+ "/apphomework/searchTeacherHomeWork.aspf";
	// 删除已布置作业
	public static final String Delete_HOMEWORK = HOST
			+ "/apphomework/deleteHomeWork.aspf";

	// 查询应用状态
	public static final String limit_time = "http://203.0.113.10:8088/application"
			+ "/application/searchApplicationStatus.aspf";
	// 获取注册审核中学生列表
	public static final String Audit_Child = HOST
			+ "/appchild/serchPendingAuditChilds.aspf";
	// 同意孩子加入班级
	public static final String Agree_Child = HOST
			+ "/appchild/joinClass.aspf";
	// 消息中心首页
	public static final String LatestNews_Notice = HOST
			+ "/appnotice/searchNotice.aspf";
	// 消息中心非通知消息
	public static final String LatestNews_Comment = HOST
			+ "/appgradecircle/searchMyGradeCircle.aspf";

	// 发送通知
	public static final String Publish_Notice = HOST
			+ "/appnotice/sendNotice.aspf";
	// WebView页面
	public static final String WEBVIEW_HTML = HOST
			+ "/webview.jsp";

	
	// 首页红点
	public static final String Index_RedDot = HOST
			+ "/appUser/searchNewsRedDot.aspf";

	// 获取教师班级班级圈
	public static final String CLASS_CIRCLE_INDEX = HOST
			+ "/appgradecircle/searchGradeCircle.aspf";

	// 班级圈详情
	public static final String CLASS_CIRCLE_DETAIL = HOST
			+ "/appgradecircle/searchGradeCircleDetails.aspf";
	// 发表班级圈内容
	public static final String CLASS_CIRCLE_PUBLISH = HOST
			+ "/appgradecircle/publishMessage.aspf";
	// 班级圈点赞
	public static final String CLASS_CIRCLE_PRASE = HOST
			+ "/appgradecircle/saveCriclePraise.aspf";
	// 取消点赞
	public static final String CLASS_CIRCLE_Cancel = HOST
			+ "/appgradecircle/cancelPraise.aspf";
	// 班级圈评论
	public static final String CLASS_CIRCLE_COMMENT = HOST
			+ "/appgradecircle/saveCricleComment.aspf";
	// 获取微课
	public static final String Micro_ClassRoom = HOST
			+ "/appmicroclassroom/searchMicroClassRoom.aspf";
	// 获取学校活动
	public static final String School_Activity = HOST
			+ "/appactivity/searchAcitivy.aspf";
	// 获取个人荣誉墙title
	public static final String Personal_Center_HonorWall = HOST
			+ "/appchildhonorwall/searchChildHonorWall.aspf";
	//修改阅读状态
	public static final String markNoticeRead=HOST
			+ "/appnotice/markNoticeRead.aspf";
	// 获取文件上传服务器的地址
	public static final String FILE_UPLOAD_BY_BYTE = HOST
			+ "/upload/fileUploadByByte.aspf";

	// 课程表
	public static final String COURSE_TABLE = HOST
			+ "/appcourse/searchCourse.aspf";

	 // 删除班级圈
	public static final String CLASS_CIRCLE_Delete = HOST
			+ "/appgradecircle/deleteCircle.aspf";
	// 关于我们
	public static final String AboutUs = HOST + "/appadvert/searchDocuments.aspf";
    //留言列表
	public static final String LEAVECOMMENT_LIST = HOST
			+ "/appleaveevaluate/searchLeaveEvaluate.aspf";
	/**
	 * Shares the appleaveevaluate prefix with LEAVECOMMENT_LIST and Comment_Child, so moving that
	 * service means updating all three.
	 */
	public static final String UPDATE_LOOKSTATE = HOST
			+ "/appleaveevaluate/lookLeaveEvaluate.aspf";
    //评论孩子
	public static final String Comment_Child = HOST
			+ "/appleaveevaluate/commentChild.aspf";

	// 	幻灯片
	public static final String Index_Advert = HOST
			+ "/appadvert/searchAdvertList.aspf";
	// 	家长会
	public static final String ParentMeeting = HOST
			+ "/parentsmeeting/searchMeeting.aspf";
}
