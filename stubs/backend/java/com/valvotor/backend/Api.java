// Part of the stand-in for the app's backend (see Backend.java): the endpoints and the pages.
package com.valvotor.backend;

import static com.valvotor.backend.Backend.fail;
import static com.valvotor.backend.Backend.ok;
import static com.valvotor.backend.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The endpoints (paths of MyInterface after HOST) and the pages that the data links to.
 * Every answer is {"status":"10001","data":...} or {"status":"10002","msg":...}.
 */
final class Api {
	static final int PAGE_SIZE = 10;
	private static final Random RANDOM = new Random();

	private Api() {
	}

	/** The answer for an endpoint path, or null if the path is not served. */
	static JsonObject call(Store s, String path, Backend.Request r) {
		try {
			return answer(s, path, r);
		} catch (NoUser e) {
			return fail("用户不存在");
		}
	}

	private static JsonObject answer(Store s, String path, Backend.Request r) {
		switch (path) {
		// ------------------------------------------------ account
		case "/appUser/signIn.aspf": {
			JsonObject t = s.teacherByPhone(r.get("phone"));
			if (t == null || !str(t, "password").equalsIgnoreCase(r.get("password"))) {
				return fail("账号或密码错误");
			}
			return ok(teacherData(s, t));
		}
		case "/appUser/insertCodeAndGetCode.aspf": {
			if (s.teacherByPhone(r.get("phone")) == null) {
				return fail("该手机号未注册");
			}
			String code = String.valueOf(1000 + RANDOM.nextInt(9000));
			s.codes.put(r.get("phone"), code);
			System.out.println("SMS to " + r.get("phone") + ": 验证码 " + code); // the phone's text message
			return ok(null);
		}
		case "/appUser/resetPassword.aspf": {
			JsonObject t = s.teacherByPhone(r.get("phone"));
			if (t == null) {
				return fail("该手机号未注册");
			}
			if (r.get("newPassword").isEmpty()) {
				return fail("请输入新密码");
			}
			if ("1".equals(r.get("type"))) { // forgotten password: by the code issued to the phone
				if (r.get("validCode").isEmpty() || !r.get("validCode").equals(s.codes.get(r.get("phone")))) {
					return fail("验证码错误");
				}
				s.codes.remove(r.get("phone"));
			} else if (!str(t, "password").equalsIgnoreCase(r.get("password"))) { // change: by the old one
				return fail("原密码错误");
			}
			t.addProperty("password", r.get("newPassword").toLowerCase());
			return ok(null);
		}
		case "/appUser/searchNewsRedDot.aspf": {
			JsonObject t = teacher(s, r);
			JsonObject head = s.headGradeOf(t);
			JsonObject d = new JsonObject();
			d.addProperty("noticeStatus", String.valueOf(visibleNotices(s, t).stream()
					.filter(n -> !Store.contains(n.getAsJsonArray("readBy"), str(t, "id"))).count()));
			d.addProperty("courseStatus", String.valueOf(s.where("leaves", l -> "1".equals(str(l, "type"))
					&& "0".equals(str(l, "status")) && s.gradeIdsOf(t).contains(str(l, "gradeId"))).size()));
			d.addProperty("pendingAuditAmount", String.valueOf(head == null ? 0 : pending(s, str(head, "id")).size()));
			return ok(d);
		}
		// ------------------------------------------------ teacher
		case "/appteacher/saveTeacherData.aspf": {
			JsonObject t = teacher(s, r);
			JsonArray ids = new JsonArray();
			for (String id : r.get("gradeIds").split(",")) {
				if (id.trim().isEmpty()) {
					continue;
				}
				if (s.find("grades", id.trim()) == null) {
					return fail("班级不存在");
				}
				ids.add(id.trim());
			}
			t.add("gradeIds", ids);
			JsonObject head = s.headGradeOf(t);
			if (head != null && !Store.contains(ids, str(head, "id"))) { // left the class it headed
				head.addProperty("headmasterId", "");
			}
			if (!r.get("logoPath").isEmpty()) {
				t.addProperty("logoPath", r.get("logoPath"));
			}
			return ok(teacherData(s, t));
		}
		case "/appteacher/settingExamCountdown.aspf": {
			JsonObject g = s.find("grades", r.get("gradeId"));
			if (g == null || !str(g, "headmasterId").equals(r.get("teacherId")) || r.get("teacherId").isEmpty()) {
				return fail("只有班主任才能设置");
			}
			if (r.get("title").isEmpty()) {
				return fail("请输入标题");
			}
			try {
				LocalDate.parse(r.get("examTime"));
			} catch (DateTimeParseException e) {
				return fail("日期格式错误");
			}
			g.addProperty("examTitle", r.get("title"));
			g.addProperty("examTime", r.get("examTime"));
			return ok(countdown(g));
		}
		case "/appfeedback/saveFeedback.aspf": {
			if (r.get("content").isEmpty()) {
				return fail("请输入反馈内容");
			}
			JsonObject f = obj("teacherId", r.get("teacherId"));
			f.addProperty("content", r.get("content"));
			return ok(obj("id", str(s.insert("feedbacks", f), "id")));
		}
		// ------------------------------------------------ classes and children
		case "/appgrade/searchGrade.aspf": {
			JsonObject t = teacher(s, r);
			return ok(obj("grades", grades(s, s.gradeIdsOf(t), true)));
		}
		case "/appgrade/searchTeacherGrade.aspf": { // type 1: classes not joined, 2: joined
			JsonObject t = teacher(s, r);
			return ok(obj("grades", grades(s, s.gradeIdsOf(t), !"1".equals(r.get("type")))));
		}
		case "/appchild/serchChilds.aspf": {
			JsonArray a = new JsonArray();
			for (JsonObject c : joined(s, r.get("gradeId"))) {
				JsonObject o = obj("id", str(c, "id"));
				o.addProperty("name", str(c, "name"));
				a.add(o);
			}
			return ok(obj("childs", a));
		}
		case "/appchild/searchTearchChilds.aspf":
			return ok(obj("childs", childRows(s, joined(s, r.get("gradeId")))));
		case "/appchild/serchPendingAuditChilds.aspf": {
			JsonObject t = s.find("teachers", r.get("teacherId"));
			JsonObject head = t == null ? null : s.headGradeOf(t);
			return ok(obj("childs", childRows(s, head == null ? new ArrayList<>() : pending(s, str(head, "id")))));
		}
		case "/appchild/joinClass.aspf": {
			JsonObject c = s.find("children", r.get("childId"));
			if (c == null || !"0".equals(str(c, "audit"))) {
				return fail("该学生不存在或已加入班级");
			}
			c.addProperty("audit", "1");
			return ok(null);
		}
		// ------------------------------------------------ notices
		case "/appnotice/searchNotice.aspf": {
			JsonObject t = teacher(s, r);
			JsonArray a = new JsonArray();
			for (JsonObject n : page(visibleNotices(s, t), r.page())) {
				JsonObject o = obj("id", str(n, "id"));
				o.addProperty("name", str(n, "senderName"));
				o.addProperty("title", str(n, "title"));
				o.addProperty("detail", str(n, "detail"));
				o.addProperty("createTime", str(n, "createTime"));
				JsonArray readBy = n.getAsJsonArray("readBy");
				o.addProperty("readStatus", Store.contains(readBy, str(t, "id")) ? "1" : "0");
				a.add(o);
				if (!Store.contains(readBy, str(t, "id"))) { // listed: read from now on
					readBy.add(str(t, "id"));
				}
			}
			JsonObject d = obj("notices", a);
			d.addProperty("redDocStatus", String.valueOf(newCircleMessages(s, t)));
			return ok(d);
		}
		case "/appnotice/sendNotice.aspf": {
			JsonObject t = s.find("teachers", r.get("teacherId"));
			if (t == null || !s.gradeIdsOf(t).contains(r.get("gradeId"))) {
				return fail("请选择班级");
			}
			if (r.get("title").isEmpty() || r.get("detail").isEmpty()) {
				return fail("请填写标题和内容");
			}
			JsonObject n = obj("senderName", str(t, "name"));
			n.addProperty("teacherId", str(t, "id"));
			n.addProperty("gradeId", r.get("gradeId"));
			n.addProperty("title", r.get("title"));
			n.addProperty("detail", r.get("detail"));
			JsonArray readBy = new JsonArray();
			readBy.add(str(t, "id"));
			n.add("readBy", readBy);
			return ok(obj("id", str(s.insert("notices", n), "id")));
		}
		// ------------------------------------------------ class circle
		case "/appgradecircle/searchGradeCircle.aspf": { // the viewer's classes; userId+userType: one poster's posts
			String viewer = r.get("currentUserId");
			String viewerType = r.get("currentUserType").isEmpty() ? "teacher" : r.get("currentUserType");
			List<String> grades = gradesOfViewer(s, viewerType, viewer);
			String userId = r.get("userId");
			String userType = r.get("userType");
			List<JsonObject> posts = s.newest("circles", c -> grades.contains(str(c, "gradeId"))
					&& (userId.isEmpty() || str(c, "userId").equals(userId) && str(c, "userType").equals(userType)));
			return ok(obj("gradeCircles", circles(s, page(posts, r.page()), viewerType, viewer)));
		}
		case "/appgradecircle/searchMyGradeCircle.aspf": { // the user's own posts
			String userId = r.get("userId");
			String userType = r.get("userType");
			List<JsonObject> posts = s.newest("circles",
					c -> str(c, "userId").equals(userId) && str(c, "userType").equals(userType));
			if ("teacher".equals(userType) && s.find("teachers", userId) != null) { // messages seen
				s.find("teachers", userId).addProperty("circleSeenTime", Store.now());
			}
			return ok(obj("gradeCircles", circles(s, page(posts, r.page()), userType, userId)));
		}
		case "/appgradecircle/searchGradeCircleDetails.aspf": {
			JsonObject c = s.find("circles", r.get("id"));
			if (c == null) {
				return fail("该动态不存在");
			}
			return ok(obj("gradeCircle", circle(s, c, r.get("userType").isEmpty() ? "teacher" : r.get("userType"),
					r.get("userId"))));
		}
		case "/appgradecircle/publishMessage.aspf": {
			if (s.find("grades", r.get("gradeId")) == null) {
				return fail("请选择班级");
			}
			if (s.user(r.get("userType"), r.get("userId")) == null) {
				return fail("用户不存在");
			}
			if (r.get("content").isEmpty()) {
				return fail("请填写发布信息");
			}
			JsonObject c = obj("gradeId", r.get("gradeId"));
			c.addProperty("userId", r.get("userId"));
			c.addProperty("userType", r.get("userType"));
			c.addProperty("content", r.get("content"));
			JsonArray paths = new JsonArray();
			for (String p : r.get("path").split(",")) {
				if (!p.trim().isEmpty()) {
					paths.add(p.trim());
				}
			}
			c.add("paths", paths);
			return ok(obj("id", str(s.insert("circles", c), "id")));
		}
		case "/appgradecircle/saveCriclePraise.aspf": {
			String id = r.get("gradeCircleId");
			if (s.find("circles", id) == null) {
				return fail("该动态不存在");
			}
			if (praiseOf(s, id, r.get("userType"), r.get("userId")) != null) {
				return fail("您已经赞过了");
			}
			JsonObject p = obj("circleId", id);
			p.addProperty("userId", r.get("userId"));
			p.addProperty("userType", r.get("userType"));
			return ok(obj("id", str(s.insert("praises", p), "id")));
		}
		case "/appgradecircle/cancelPraise.aspf": {
			List<JsonObject> p = s.where("praises", o -> str(o, "id").equals(r.get("praiseId"))
					&& str(o, "circleId").equals(r.get("circleId")));
			if (p.isEmpty()) {
				return fail("您还没有点赞");
			}
			s.remove("praises", o -> o == p.get(0));
			return ok(null);
		}
		case "/appgradecircle/saveCricleComment.aspf": {
			if (s.find("circles", r.get("gradeCircleId")) == null) {
				return fail("该动态不存在");
			}
			if (r.get("content").isEmpty()) {
				return fail("请输入评论内容");
			}
			JsonObject c = obj("circleId", r.get("gradeCircleId"));
			for (String k : new String[] { "replyUserId", "replyUserType", "beReplyUserId", "beReplyUserType", "content" }) {
				c.addProperty(k, r.get(k));
			}
			return ok(obj("id", str(s.insert("comments", c), "id")));
		}
		case "/appgradecircle/deleteCircle.aspf": {
			String id = r.get("id");
			if (s.find("circles", id) == null) {
				return fail("该动态不存在");
			}
			s.remove("circles", o -> str(o, "id").equals(id));
			s.remove("comments", o -> str(o, "circleId").equals(id));
			s.remove("praises", o -> str(o, "circleId").equals(id));
			return ok(null);
		}
		case "/upload/fileUploadByByte.aspf": {
			if (r.file == null || r.file.length == 0) {
				return fail("请选择文件");
			}
			return ok(obj("path", Backend.saveUpload(r.fileName, r.file)));
		}
		// ------------------------------------------------ homework
		case "/apphomework/saveHomeWork.aspf": {
			JsonObject t = s.find("teachers", r.get("teacherId"));
			if (t == null || !s.gradeIdsOf(t).contains(r.get("gradeId"))) {
				return fail("请选择班级");
			}
			if (r.get("title").isEmpty() || r.get("detail").isEmpty()) {
				return fail("请填写标题和作业内容");
			}
			JsonObject h = obj("gradeId", r.get("gradeId"));
			h.addProperty("teacherId", r.get("teacherId"));
			h.addProperty("title", r.get("title"));
			h.addProperty("detail", r.get("detail"));
			return ok(obj("id", str(s.insert("homeworks", h), "id")));
		}
		case "/apphomework/searchTeacherHomeWork.aspf": {
			JsonArray a = new JsonArray();
			for (JsonObject h : page(s.newest("homeworks", o -> str(o, "gradeId").equals(r.get("gradeId"))
					&& str(o, "teacherId").equals(r.get("teacherId"))), r.page())) {
				JsonObject o = obj("id", str(h, "id"));
				o.addProperty("title", str(h, "title"));
				o.addProperty("name", str(s.find("teachers", str(h, "teacherId")), "name"));
				o.addProperty("detail", str(h, "detail"));
				o.addProperty("createTime", str(h, "createTime"));
				a.add(o);
			}
			return ok(obj("homeworks", a));
		}
		case "/apphomework/deleteHomeWork.aspf": {
			if (s.find("homeworks", r.get("id")) == null) {
				return fail("该作业不存在");
			}
			s.remove("homeworks", o -> str(o, "id").equals(r.get("id")));
			return ok(null);
		}
		// ------------------------------------------------ course, leave and evaluation, meeting
		case "/appcourse/searchCourse.aspf": {
			JsonObject times = s.root.getAsJsonObject("courseTimes");
			JsonArray a = new JsonArray();
			for (JsonObject day : s.where("courses", o -> str(o, "gradeId").equals(r.get("gradeId")))) {
				JsonObject o = obj("week", str(day, "week"));
				o.add("morningList", subjects(day.getAsJsonArray("morning"), times.getAsJsonArray("morning")));
				o.add("afternoonList", subjects(day.getAsJsonArray("afternoon"), times.getAsJsonArray("afternoon")));
				a.add(o);
			}
			JsonObject d = obj("courses", a);
			LocalDate today = LocalDate.now();
			d.addProperty("systemTime", today + " " + "星期" + "一二三四五六日".charAt(today.getDayOfWeek().getValue() - 1));
			d.addProperty("leaveEvaluateStatus", String.valueOf(s.where("leaves", l -> "1".equals(str(l, "type"))
					&& "0".equals(str(l, "status")) && str(l, "gradeId").equals(r.get("gradeId"))).size()));
			return ok(d);
		}
		case "/appleaveevaluate/searchLeaveEvaluate.aspf": { // the teacher's classes (gradeId: one of them)
			JsonObject t = teacher(s, r);
			List<String> grades = s.gradeIdsOf(t);
			String gradeId = r.get("gradeId");
			JsonArray a = new JsonArray();
			for (JsonObject l : page(s.newest("leaves", o -> grades.contains(str(o, "gradeId"))
					&& (gradeId.isEmpty() || gradeId.equals(str(o, "gradeId")))), r.page())) {
				JsonObject o = obj("id", str(l, "id"));
				o.addProperty("type", str(l, "type"));
				o.addProperty("status", str(l, "status"));
				o.addProperty("childName", str(s.find("children", str(l, "childId")), "name"));
				o.addProperty("gradeName", str(s.find("grades", str(l, "gradeId")), "name"));
				o.addProperty("detail", str(l, "detail"));
				o.addProperty("createTime", str(l, "createTime"));
				a.add(o);
			}
			return ok(obj("leaveEvaluates", a));
		}
		case "/appleaveevaluate/lookLeaveEvaluate.aspf": {
			JsonObject l = s.find("leaves", r.get("id"));
			if (l == null) {
				return fail("记录不存在");
			}
			l.addProperty("status", "1");
			return ok(null);
		}
		case "/appleaveevaluate/commentChild.aspf": {
			JsonObject c = s.find("children", r.get("childId"));
			if (c == null || !str(c, "gradeId").equals(r.get("gradeId")) || !"1".equals(str(c, "audit"))) {
				return fail("请选择需要评价的学生");
			}
			if (r.get("detail").isEmpty()) {
				return fail("请填写评价内容");
			}
			JsonObject l = obj("type", "2");
			l.addProperty("status", "0");
			l.addProperty("gradeId", r.get("gradeId"));
			l.addProperty("childId", r.get("childId"));
			l.addProperty("teacherId", r.get("teacherId"));
			l.addProperty("detail", r.get("detail"));
			return ok(obj("id", str(s.insert("leaves", l), "id")));
		}
		case "/parentsmeeting/searchMeeting.aspf": {
			List<JsonObject> m = s.where("meetings", o -> str(o, "gradeId").equals(r.get("gradeId")));
			JsonObject meeting = new JsonObject();
			JsonArray notSigns = new JsonArray();
			if (!m.isEmpty()) {
				meeting.addProperty("title", str(m.get(0), "title"));
				meeting.addProperty("details", str(m.get(0), "details"));
				for (JsonObject c : joined(s, r.get("gradeId"))) {
					if (!Store.contains(m.get(0).getAsJsonArray("signedParentIds"), str(c, "parentId"))) {
						JsonObject o = obj("childName", str(c, "name"));
						o.addProperty("parentName", str(s.find("parents", str(c, "parentId")), "name"));
						notSigns.add(o);
					}
				}
			}
			JsonObject d = obj("parentsMetting", meeting);
			d.add("notSigns", notSigns);
			return ok(d);
		}
		// ------------------------------------------------ honour wall
		case "/appchildhonorwall/searchChildHonorWall.aspf": {
			JsonObject names = s.root.getAsJsonObject("honorNames");
			JsonArray a = new JsonArray();
			for (JsonObject w : page(s.newest("awards", o -> str(o, "teacherId").equals(r.get("teacherId"))), r.page())) {
				JsonObject o = obj("id", str(w, "id"));
				o.addProperty("childName", str(s.find("children", str(w, "childId")), "name"));
				o.addProperty("gradeName", str(s.find("grades", str(w, "gradeId")), "name"));
				o.addProperty("honorType", str(w, "honorType"));
				o.addProperty("honorName", str(names, str(w, "honorType")));
				o.addProperty("content", str(w, "content"));
				o.addProperty("createTime", str(w, "createTime"));
				a.add(o);
			}
			return ok(obj("childHonorWalls", a));
		}
		case "/appchildhonorwall/saveChildHonorWall.aspf": {
			JsonObject c = s.find("children", r.get("childId"));
			if (c == null || !str(c, "gradeId").equals(r.get("gradeId")) || !"1".equals(str(c, "audit"))) {
				return fail("请选择学生");
			}
			if (!s.root.getAsJsonObject("honorNames").has(r.get("honorType"))) {
				return fail("请选择表彰奖项");
			}
			if (r.get("content").isEmpty()) {
				return fail("请填写表彰内容");
			}
			JsonObject w = obj("teacherId", r.get("teacherId"));
			w.addProperty("gradeId", r.get("gradeId"));
			w.addProperty("childId", r.get("childId"));
			w.addProperty("honorType", r.get("honorType"));
			w.addProperty("content", r.get("content"));
			return ok(obj("id", str(s.insert("awards", w), "id")));
		}
		// ------------------------------------------------ adverts, activities, videos, documents
		case "/appadvert/searchAdvertList.aspf": {
			JsonArray a = new JsonArray();
			for (JsonObject ad : s.all("adverts")) {
				JsonObject o = obj("id", str(ad, "id"));
				o.addProperty("title", str(ad, "title"));
				o.addProperty("path", str(ad, "path"));
				a.add(o);
			}
			return ok(obj("advertList", a));
		}
		case "/appactivity/searchAcitivy.aspf": {
			JsonArray a = new JsonArray();
			for (JsonObject act : page(s.newest("activities", o -> true), r.page())) {
				JsonObject o = obj("id", str(act, "id"));
				o.addProperty("title", str(act, "title"));
				o.addProperty("name", str(act, "name"));
				o.addProperty("logoPath", str(act, "logoPath"));
				o.addProperty("createTime", str(act, "createTime"));
				o.addProperty("linkUrl", Backend.HOST + "/activity.jsp?id=" + str(act, "id"));
				a.add(o);
			}
			return ok(obj("activitys", a));
		}
		case "/appmicroclassroom/searchMicroClassRoom.aspf": {
			JsonArray a = new JsonArray();
			for (JsonObject v : page(s.all("videos"), r.page())) {
				a.add(v.deepCopy());
			}
			return ok(obj("microClassrooms", a));
		}
		case "/appadvert/searchDocuments.aspf": { // type 2: about us
			JsonElement link = s.root.getAsJsonObject("documents").get(r.get("type"));
			return link == null ? fail("文档不存在") : ok(obj("documents", Backend.HOST + link.getAsString()));
		}
		default:
			return null;
		}
	}

	/** The HTML of a page that the data links to, or null. */
	static String page(Store s, String path, Map<String, String> q) {
		switch (path) {
		case "/webview.jsp": { // ?type=index&id=<advertId>
			JsonObject ad = s.find("adverts", q.getOrDefault("id", ""));
			return ad == null ? null : html(str(ad, "title"), str(ad, "content"));
		}
		case "/activity.jsp": {
			JsonObject act = s.find("activities", q.getOrDefault("id", ""));
			return act == null ? null : html(str(act, "title"), str(act, "content"));
		}
		case "/aboutus.jsp": {
			JsonObject about = s.root.getAsJsonObject("aboutUs");
			return html(str(about, "title"), str(about, "content"));
		}
		default:
			return null;
		}
	}

	// ---------------------------------------------------------------- helpers

	private static String html(String title, String content) {
		return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + title + "</title></head><body><h1>"
				+ title + "</h1><p>" + content + "</p></body></html>";
	}

	private static JsonObject obj(String key, String value) {
		JsonObject o = new JsonObject();
		o.addProperty(key, value);
		return o;
	}

	private static JsonObject obj(String key, JsonElement value) {
		JsonObject o = new JsonObject();
		o.add(key, value);
		return o;
	}

	private static <T> List<T> page(List<T> all, int page) {
		int from = Math.min(all.size(), (page - 1) * PAGE_SIZE);
		return all.subList(from, Math.min(all.size(), from + PAGE_SIZE));
	}

	/** The teacher of the request's teacherId; without one the answer is "用户不存在". */
	private static JsonObject teacher(Store s, Backend.Request r) {
		JsonObject t = s.find("teachers", r.get("teacherId"));
		if (t == null) {
			throw new NoUser();
		}
		return t;
	}

	private static final class NoUser extends RuntimeException {
	}

	/** The login answer: {info:{...}, examCountdown:{...}} (countdown of the class headed). */
	private static JsonObject teacherData(Store s, JsonObject t) {
		JsonObject head = s.headGradeOf(t);
		JsonObject info = obj("id", str(t, "id"));
		info.addProperty("userName", str(t, "phone"));
		info.addProperty("name", str(t, "name"));
		info.addProperty("subject", str(t, "subject"));
		info.addProperty("logoPath", str(t, "logoPath"));
		info.addProperty("headmasterGradeId", head == null ? "0" : str(head, "id"));
		JsonObject d = obj("info", info);
		d.add("examCountdown", head == null ? new JsonObject() : countdown(head));
		return d;
	}

	private static JsonObject countdown(JsonObject grade) {
		JsonObject c = obj("examTitle", str(grade, "examTitle"));
		String time = str(grade, "examTime");
		c.addProperty("examTime", time);
		c.addProperty("countdown", time.isEmpty() ? ""
				: String.valueOf(ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(time))));
		return c;
	}

	/** [{id, name}] of the grades in ids (in) or of the others (!in). */
	private static JsonArray grades(Store s, List<String> ids, boolean in) {
		JsonArray a = new JsonArray();
		List<JsonObject> list = new ArrayList<>();
		if (in) {
			for (String id : ids) {
				if (s.find("grades", id) != null) {
					list.add(s.find("grades", id));
				}
			}
		} else {
			list = s.where("grades", g -> !ids.contains(str(g, "id")));
		}
		for (JsonObject g : list) {
			JsonObject o = obj("id", str(g, "id"));
			o.addProperty("name", str(g, "name"));
			a.add(o);
		}
		return a;
	}

	private static List<JsonObject> joined(Store s, String gradeId) {
		return s.where("children", c -> str(c, "gradeId").equals(gradeId) && "1".equals(str(c, "audit")));
	}

	private static List<JsonObject> pending(Store s, String gradeId) {
		return s.where("children", c -> str(c, "gradeId").equals(gradeId) && "0".equals(str(c, "audit")));
	}

	/** [{id, name, logoPath, parentName, phone}] */
	private static JsonArray childRows(Store s, List<JsonObject> children) {
		JsonArray a = new JsonArray();
		for (JsonObject c : children) {
			JsonObject p = s.find("parents", str(c, "parentId"));
			JsonObject o = obj("id", str(c, "id"));
			o.addProperty("name", str(c, "name"));
			o.addProperty("logoPath", str(c, "logoPath"));
			o.addProperty("parentName", str(p, "name"));
			o.addProperty("phone", str(p, "phone"));
			a.add(o);
		}
		return a;
	}

	/** School-wide notices and those of the teacher's classes, newest first. */
	private static List<JsonObject> visibleNotices(Store s, JsonObject t) {
		List<String> grades = s.gradeIdsOf(t);
		return s.newest("notices", n -> str(n, "gradeId").isEmpty() || grades.contains(str(n, "gradeId")));
	}

	/** Comments and likes by others on the teacher's posts since the teacher last looked. */
	private static int newCircleMessages(Store s, JsonObject t) {
		String id = str(t, "id");
		String seen = str(t, "circleSeenTime");
		List<String> mine = new ArrayList<>();
		for (JsonObject c : s.where("circles", c -> str(c, "userId").equals(id) && "teacher".equals(str(c, "userType")))) {
			mine.add(str(c, "id"));
		}
		int n = 0;
		for (JsonObject c : s.all("comments")) {
			if (mine.contains(str(c, "circleId")) && !(str(c, "replyUserId").equals(id) && "teacher".equals(str(c, "replyUserType")))
					&& str(c, "createTime").compareTo(seen) > 0) {
				n++;
			}
		}
		for (JsonObject p : s.all("praises")) {
			if (mine.contains(str(p, "circleId")) && !(str(p, "userId").equals(id) && "teacher".equals(str(p, "userType")))
					&& str(p, "createTime").compareTo(seen) > 0) {
				n++;
			}
		}
		return n;
	}

	private static List<String> gradesOfViewer(Store s, String type, String id) {
		if ("teacher".equals(type)) {
			JsonObject t = s.find("teachers", id);
			return t == null ? new ArrayList<>() : s.gradeIdsOf(t);
		}
		List<String> out = new ArrayList<>();
		for (JsonObject c : s.where("children", c -> str(c, "parentId").equals(id) && "1".equals(str(c, "audit")))) {
			out.add(str(c, "gradeId"));
		}
		return out;
	}

	private static JsonObject praiseOf(Store s, String circleId, String userType, String userId) {
		List<JsonObject> p = s.where("praises", o -> str(o, "circleId").equals(circleId)
				&& str(o, "userId").equals(userId) && str(o, "userType").equals(userType));
		return p.isEmpty() ? null : p.get(0);
	}

	private static JsonArray circles(Store s, List<JsonObject> posts, String viewerType, String viewer) {
		JsonArray a = new JsonArray();
		for (JsonObject c : posts) {
			a.add(circle(s, c, viewerType, viewer));
		}
		return a;
	}

	/** A post as Index_classcircle_Bean reads it; gcpId: the viewer's like, or "". */
	private static JsonObject circle(Store s, JsonObject c, String viewerType, String viewer) {
		String id = str(c, "id");
		JsonObject poster = s.user(str(c, "userType"), str(c, "userId"));
		JsonObject o = obj("id", id);
		o.addProperty("userId", str(c, "userId"));
		o.addProperty("userType", str(c, "userType"));
		o.addProperty("userName", str(poster, "name"));
		o.addProperty("userLogoPath", str(poster, "logoPath"));
		o.addProperty("content", str(c, "content"));
		o.addProperty("createTime", str(c, "createTime"));
		List<JsonObject> comments = s.where("comments", m -> str(m, "circleId").equals(id));
		comments.sort((x, y) -> str(x, "createTime").compareTo(str(y, "createTime")) != 0
				? str(x, "createTime").compareTo(str(y, "createTime"))
				: Long.compare(Long.parseLong(str(x, "id")), Long.parseLong(str(y, "id"))));
		o.addProperty("commentAmount", String.valueOf(comments.size()));
		o.addProperty("praiseAmount", String.valueOf(s.where("praises", p -> str(p, "circleId").equals(id)).size()));
		o.addProperty("gcpId", str(praiseOf(s, id, viewerType, viewer), "id"));
		o.add("pathList", c.getAsJsonArray("paths").deepCopy());
		JsonArray rows = new JsonArray();
		for (JsonObject m : comments) {
			JsonObject row = obj("id", str(m, "id"));
			row.addProperty("replyUserId", str(m, "replyUserId"));
			row.addProperty("replyUserType", str(m, "replyUserType"));
			row.addProperty("replyUserName", str(s.user(str(m, "replyUserType"), str(m, "replyUserId")), "name"));
			row.addProperty("beReplyUserId", str(m, "beReplyUserId"));
			row.addProperty("beReplyUserType", str(m, "beReplyUserType"));
			row.addProperty("beReplyUserName", str(m, "beReplyUserId").isEmpty() ? ""
					: str(s.user(str(m, "beReplyUserType"), str(m, "beReplyUserId")), "name"));
			row.addProperty("content", str(m, "content"));
			row.addProperty("createTime", str(m, "createTime"));
			rows.add(row);
		}
		o.add("commentResults", rows);
		return o;
	}

	private static JsonArray subjects(JsonArray subjects, JsonArray times) {
		JsonArray a = new JsonArray();
		for (int i = 0; i < subjects.size(); i++) {
			JsonObject o = obj("timeArea", i < times.size() ? times.get(i).getAsString() : "");
			o.addProperty("subject", subjects.get(i).getAsString());
			a.add(o);
		}
		return a;
	}
}
