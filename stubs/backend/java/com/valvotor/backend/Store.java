// Part of the stand-in for the app's backend (see Backend.java): the data it keeps, loaded from the seed.
package com.valvotor.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * The backend stand-in's data: the collections of seed.json (arrays of JSON objects) kept in
 * memory while it runs, plus the reset codes it has issued.
 */
final class Store {
	static final Path SEED = Path.of("stubs/backend/data/seed.json");
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	final JsonObject root;
	final Map<String, String> codes = new HashMap<>();

	private Store(JsonObject root) {
		this.root = root;
	}

	static Store load() {
		try {
			JsonObject root = JsonParser.parseString(Files.readString(SEED, StandardCharsets.UTF_8)).getAsJsonObject();
			for (JsonObject g : list(root, "grades")) { // "+N": N days after today
				String t = str(g, "examTime");
				if (t.startsWith("+")) {
					g.addProperty("examTime", LocalDate.now().plusDays(Long.parseLong(t.substring(1))).toString());
				}
			}
			return new Store(root);
		} catch (IOException e) {
			throw new IllegalStateException("cannot read " + SEED.toAbsolutePath(), e);
		}
	}

	// ---------------------------------------------------------------- collections

	private static List<JsonObject> list(JsonObject root, String name) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonElement e : root.getAsJsonArray(name)) {
			out.add(e.getAsJsonObject());
		}
		return out;
	}

	List<JsonObject> all(String name) {
		return list(root, name);
	}

	List<JsonObject> where(String name, Predicate<JsonObject> test) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject o : all(name)) {
			if (test.test(o)) {
				out.add(o);
			}
		}
		return out;
	}

	/** Newest first by createTime. */
	List<JsonObject> newest(String name, Predicate<JsonObject> test) {
		List<JsonObject> out = where(name, test);
		out.sort(Comparator.comparing((JsonObject o) -> str(o, "createTime"))
				.thenComparingLong(o -> Long.parseLong(str(o, "id"))).reversed());
		return out;
	}

	JsonObject find(String name, String id) {
		for (JsonObject o : all(name)) {
			if (str(o, "id").equals(id)) {
				return o;
			}
		}
		return null;
	}

	void remove(String name, Predicate<JsonObject> test) {
		JsonArray a = root.getAsJsonArray(name);
		for (int i = a.size() - 1; i >= 0; i--) {
			if (test.test(a.get(i).getAsJsonObject())) {
				a.remove(i);
			}
		}
	}

	/** Adds the object with the next free numeric id and createTime now; returns it. */
	JsonObject insert(String name, JsonObject o) {
		long max = 0;
		for (JsonObject e : all(name)) {
			max = Math.max(max, Long.parseLong(str(e, "id")));
		}
		o.addProperty("id", String.valueOf(max + 1));
		o.addProperty("createTime", now());
		root.getAsJsonArray(name).add(o);
		return o;
	}

	// ---------------------------------------------------------------- lookups

	JsonObject teacherByPhone(String phone) {
		List<JsonObject> t = where("teachers", o -> str(o, "phone").equals(phone));
		return t.isEmpty() ? null : t.get(0);
	}

	List<String> gradeIdsOf(JsonObject teacher) {
		List<String> ids = new ArrayList<>();
		for (JsonElement e : teacher.getAsJsonArray("gradeIds")) {
			ids.add(e.getAsString());
		}
		return ids;
	}

	/** The grade whose head teacher this is, or null. */
	JsonObject headGradeOf(JsonObject teacher) {
		List<JsonObject> g = where("grades", o -> str(o, "headmasterId").equals(str(teacher, "id")));
		return g.isEmpty() ? null : g.get(0);
	}

	/** Name and logo of a circle user: type "teacher" or "parent". */
	JsonObject user(String type, String id) {
		return find("teacher".equals(type) ? "teachers" : "parents", id);
	}

	// ---------------------------------------------------------------- values

	static String str(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	static String now() {
		return LocalDateTime.now().format(TIME);
	}

	static boolean contains(JsonArray a, String value) {
		for (JsonElement e : a) {
			if (e.getAsString().equals(value)) {
				return true;
			}
		}
		return false;
	}
}
