// Part of the stand-in for the app's backend (see StubServer.java), for running and testing here.
package stub.backend;

import static stub.backend.Store.num;
import static stub.backend.Store.str;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** Log-in, password change, profile (TEI and ranks), invitations, class codes and groups. */
final class AccountApi {

	static final String LOGIN_SALT = "KEY_SALT_PLACEHOLDER";
	static final String PASSWORD_SALT = "YOUR_KEY_SALT";

	private AccountApi() {
	}

	/**
	 * Reverses the app's BlowfishECB: key = UTF-8 of keyText cut to 56 bytes,
	 * Blowfish/ECB/PKCS5Padding, lowercase hex. Null when the text does not decrypt.
	 */
	static String decrypt(String keyText, String hex) {
		try {
			byte[] key = keyText.getBytes(StandardCharsets.UTF_8);
			if (key.length > 56) {
				key = Arrays.copyOf(key, 56);
			}
			if (hex == null || hex.length() % 2 != 0 || hex.isEmpty()) {
				return null;
			}
			byte[] data = new byte[hex.length() / 2];
			for (int i = 0; i < data.length; i++) {
				data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
			}
			Cipher c = Cipher.getInstance("Blowfish/ECB/PKCS5Padding");
			c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "Blowfish"));
			return new String(c.doFinal(data), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	static JsonObject company(Store s, String domain) {
		for (JsonElement e : Store.arr(s.seed, "companies")) {
			if (domain.equals(str(e.getAsJsonObject(), "domain"))) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** The log-in answer: the user's fields, a new token and the permissions. */
	private static JsonObject loginAnswer(Store s, JsonObject u) {
		String account = str(u, "account_name");
		JsonObject company = company(s, str(u, "company"));
		JsonObject o = new JsonObject();
		o.addProperty("token", s.newToken(account));
		o.addProperty("company_id", num(company, "id"));
		o.addProperty("company_name", str(company, "name"));
		for (String k : new String[] { "u_id", "ue_id", "gender", "approved_status" }) {
			o.addProperty(k, num(u, k));
		}
		for (String k : new String[] { "account_name", "nick_name", "real_name", "icon", "phone", "email", "province", "city", "role" }) {
			o.addProperty(k, str(u, k));
		}
		o.add("learner_permissions", Store.arr(u, "learner_permissions").deepCopy());
		return o;
	}

	/** POST user/login/ */
	static void login(Call c, Store s) throws IOException {
		JsonObject b = c.body();
		String username = str(b, "username").trim();
		JsonObject u = s.users.get(username);
		String plain = decrypt(username + LOGIN_SALT, str(b, "password"));
		if (username.isEmpty() || str(b, "password").isEmpty()) {
			c.error(400, "Username and password are required.");
		} else if (u == null || plain == null || !plain.equals(str(u, "password"))
				|| !str(u, "company").equals(str(b, "domain"))) {
			c.error(400, "Unable to log in with provided credentials.");
		} else {
			c.ok(loginAnswer(s, u));
		}
	}

	/** POST (huawei host) api/v1/user/huawei/login/: RegInfo is the user name's Base64, encrypted with itself. */
	static void huaweiLogin(Call c, Store s) throws IOException {
		JsonObject b = c.body();
		String username = str(b, "UserName").trim();
		String b64 = Base64.getEncoder().encodeToString(username.getBytes(StandardCharsets.UTF_8)).trim();
		String plain = decrypt(b64 + LOGIN_SALT, str(b, "RegInfo"));
		JsonObject u = s.users.get(username);
		if (u == null || plain == null || !plain.trim().equals(b64)) {
			c.error(400, "Unable to log in with provided credentials.");
		} else {
			JsonObject o = new JsonObject();
			o.add("detail", loginAnswer(s, u));
			c.ok(o);
		}
	}

	/** POST user/new-password/ {"old","new"} encrypted with account_name + PASSWORD_SALT. */
	static void newPassword(Call c, Store s) throws IOException {
		JsonObject u = s.users.get(c.user);
		String old = decrypt(c.user + PASSWORD_SALT, str(c.body(), "old"));
		String neu = decrypt(c.user + PASSWORD_SALT, str(c.body(), "new"));
		if (old == null || neu == null || neu.isEmpty()) {
			c.code(4001, null);
		} else if (!old.equals(str(u, "password"))) {
			c.code(40102, null);
		} else {
			u.addProperty("password", neu);
			int approved = num(u, "approved_status");
			if (approved == 10 || approved == 20) {
				u.addProperty("approved_status", 30);
			}
			c.code(0, null);
		}
	}

	/** GET user/account/flat/{ue_id}/: the profile with TEI and the ranks in org and company. */
	static void flat(Call c, Store s) throws IOException {
		JsonObject me = s.users.get(c.user);
		JsonObject u = null;
		for (JsonObject x : s.users.values()) {
			if (num(x, "ue_id") == c.arg(0) && str(x, "company").equals(str(me, "company"))) {
				u = x;
			}
		}
		if (u == null) {
			c.error(404, "Not found.");
			return;
		}
		int rankOrg = 1, rankCompany = 1, totalOrg = 0, totalCompany = 0;
		for (JsonObject x : s.users.values()) {
			if (!str(x, "company").equals(str(u, "company"))) {
				continue;
			}
			boolean better = num(x, "tei") > num(u, "tei");
			totalCompany++;
			rankCompany += better ? 1 : 0;
			if (str(x, "org").equals(str(u, "org"))) {
				totalOrg++;
				rankOrg += better ? 1 : 0;
			}
		}
		JsonObject o = new JsonObject();
		for (String k : new String[] { "u_id", "ue_id", "gender", "approved_status", "tei" }) {
			o.addProperty(k, num(u, k));
		}
		for (String k : new String[] { "account_name", "nick_name", "real_name", "icon", "phone", "email", "province", "city", "role", "org" }) {
			o.addProperty(k, str(u, k));
		}
		JsonObject rank = new JsonObject();
		rank.addProperty("rank_org", rankOrg);
		rank.addProperty("rank_company", rankCompany);
		rank.addProperty("total_org", totalOrg);
		rank.addProperty("total_company", totalCompany);
		o.add("rank", rank);
		// the profile screen reads the organisation and the extra attributes under these names
		o.addProperty("organization", str(u, "org"));
		JsonArray attributes = new JsonArray();
		JsonObject gender = new JsonObject();
		gender.addProperty("attribute", "性别");
		JsonArray genderContent = new JsonArray();
		genderContent.add(num(u, "gender") == 2 ? "女" : "男");
		gender.add("content", genderContent);
		attributes.add(gender);
		JsonObject area = new JsonObject();
		area.addProperty("attribute", "地区");
		area.addProperty("content", str(u, "province") + "，" + str(u, "city"));
		attributes.add(area);
		o.add("attributes", attributes);
		c.ok(o);
	}

	/** PUT user/account/flat/ {email|phone|icon}: changes the user's contact or head photo. */
	static void changeContact(Call c, Store s) throws IOException {
		JsonObject u = s.users.get(c.user);
		String icon = str(c.body(), "icon").trim();
		if (!icon.isEmpty()) {
			u.addProperty("icon", icon);
		}
		for (String k : new String[] { "email", "phone" }) {
			String v = str(c.body(), k).trim();
			if (v.isEmpty()) {
				continue;
			}
			if (exists(s, k, v, c.user)) {
				c.code(40206, null);
				return;
			}
			u.addProperty(k, v);
		}
		c.code(0, null);
	}

	private static boolean exists(Store s, String field, String value, String except) {
		for (JsonObject x : s.users.values()) {
			if (value.equalsIgnoreCase(str(x, field)) && !str(x, "account_name").equals(except)) {
				return true;
			}
		}
		return false;
	}

	/** GET user/userex/check/?email= | ?phone= */
	static void check(Call c, Store s) throws IOException {
		String field = c.q("email") != null ? "email" : "phone";
		String v = c.q(field);
		if (v == null || v.trim().isEmpty()) {
			c.code(4001, null);
			return;
		}
		JsonObject o = new JsonObject();
		o.addProperty("code", 0);
		o.addProperty("exist", exists(s, field, v.trim(), null));
		c.ok(o);
	}

	/** POST user/account/ {account, phone, real_name, is_mobile_share}: invites a colleague by SMS. */
	static void invite(Call c, Store s) throws IOException {
		JsonObject b = c.body();
		String account = str(b, "account").trim();
		String phone = str(b, "phone").trim();
		JsonObject detail = new JsonObject();
		detail.addProperty("applink", FileApi.newestApkUrl(s));
		if (account.isEmpty() || phone.isEmpty()) {
			c.code(4001, detail);
		} else if (!phone.matches("\\d{5,15}")) {
			c.code(40205, detail);
		} else if (s.users.containsKey(account) || exists(s, "phone", phone, null)) {
			c.code(40206, detail);
		} else {
			JsonObject me = s.users.get(c.user);
			String password = String.format("%06d", new Random().nextInt(1000000));
			JsonObject u = new JsonObject();
			u.addProperty("u_id", s.nextId());
			u.addProperty("ue_id", s.nextId());
			u.addProperty("company", str(me, "company"));
			u.addProperty("account_name", account);
			u.addProperty("password", password);
			u.addProperty("real_name", str(b, "real_name"));
			u.addProperty("nick_name", str(b, "real_name"));
			u.addProperty("phone", phone);
			u.addProperty("role", "1");
			u.addProperty("approved_status", 10);
			u.addProperty("org", str(me, "org"));
			u.addProperty("tei", 0);
			u.add("learner_permissions", new JsonArray());
			s.users.put(account, u);
			detail.addProperty("password", password);
			c.code(0, detail);
		}
	}

	/** POST user/bind-course/ {class_code}: joins the class's task. */
	static void bindCourse(Call c, Store s) throws IOException {
		JsonObject cls = s.find("classes", "code", str(c.body(), "class_code").trim());
		JsonObject task = cls == null ? null : s.object("task", num(cls, "task"));
		if (task == null) {
			c.code(40208, null);
			return;
		}
		if (s.row(c.user, num(task, "id")) == null) {
			s.addRow(task, c.user);
		}
		c.code(0, null);
	}

	/** GET user/groupex/?count=: the groups of the user's company. */
	static void groups(Call c, Store s) throws IOException {
		String company = str(s.users.get(c.user), "company");
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject g : s.list("groups")) {
			JsonArray members = new JsonArray();
			for (JsonElement m : Store.arr(g, "members")) {
				JsonObject u = s.users.get(m.getAsString());
				if (u != null && company.equals(str(u, "company"))) {
					members.add(m.getAsString());
				}
			}
			if (members.size() > 0) {
				JsonObject o = new JsonObject();
				o.addProperty("id", num(g, "id"));
				o.addProperty("name", str(g, "name"));
				o.addProperty("member_count", members.size());
				o.add("members", members);
				out.add(o);
			}
		}
		c.page(out);
	}
}
