/*
 * Runs the whole program from src/main/webapp, so web.xml sets up Shiro, Nutz, Ioc and table
 * creation, and drives it over HTTP. The server starts once per JVM and every subclass reuses it
 * through base. request and the readers built on it POST forms, signed in unless asked otherwise.
 * The seeding helpers write rows of the outer-system tables straight through the running program's
 * Dao, while newSession goes through the real endpoint. Random ids and terms keep each test's rows
 * apart on the shared database.
 */
package io.v.nutz;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.BeforeClass;
import org.nutz.dao.Chain;
import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.json.Json;
import org.nutz.lang.random.R;
import org.nutz.mapl.Mapl;
import org.nutz.mvc.Mvcs;

/**
 * 以 web.xml 启动整个程序(Shiro、Nutz、Ioc、建表), 用 HTTP 调用各项功能
 */
public abstract class WebTest {

    private static String base;

    @BeforeClass
    public static void startProgram() throws Exception {
        // @BeforeClass runs again for each subclass; this check stops a second server from
        // starting.
        if (base != null) {
            return;
        }
        // Port 0 lets the system pick a free port, read back from the connector after start.
        Server server = new Server(0);
        WebAppContext webapp = new WebAppContext("src/main/webapp", "/");
        // Classes come from the test classpath first, so the tests and the webapp share Nutz
        // classes and static state such as Mvcs, which dao() reads.
        webapp.setParentLoaderPriority(true);
        server.setHandler(webapp);
        server.start();
        base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    /**
     * 以登录用户身份 POST 表单, 参数为 名, 值, 名, 值 ...
     */
    protected static HttpURLConnection request(boolean signedIn, String path, String... params) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(base + path).openConnection();
        if (signedIn) {
            // Credentials go with the first request instead of waiting for the 401 challenge.
            String credentials = Base64.getEncoder().encodeToString("admin:admin123".getBytes(StandardCharsets.UTF_8));
            conn.setRequestProperty("Authorization", "Basic " + credentials);
        }
        StringBuilder form = new StringBuilder();
        // params alternate name and value, e.g. ("a", "1", "b", "2") gives a=1&b=2; a repeated
        // name becomes a repeated field, which endpoints take as a list, and an odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < params.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(URLEncoder.encode(params[i], "UTF-8"))
                    .append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        // Writing a body turns the request into a POST, even when the form is empty.
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Returned unread, so callers choose between the body and the status code.
        return conn;
    }

    protected static byte[] bytes(String path, String... params) throws Exception {
        HttpURLConnection conn = request(true, path, params);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // getInputStream throws for status 400 and above, so a failing call fails the caller here.
        try (InputStream in = conn.getInputStream()) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
        }
        return body.toByteArray();
    }

    protected static String text(String path, String... params) throws Exception {
        // Decoded as UTF-8, the output encoding MainModule sets.
        return new String(bytes(path, params), StandardCharsets.UTF_8);
    }

    /**
     * 登录后调用, 返回解析后的 JSON(Map 或 List)
     */
    protected static Object json(String path, String... params) throws Exception {
        return Json.fromJson(text(path, params));
    }

    /**
     * 按 data.list[0].id 这样的路径取 JSON 中的值
     */
    protected static Object cell(Object json, String path) {
        // Dots step into map keys and [n] into list items: data.list[0].id takes data, then list,
        // its first item, then id.
        return Mapl.cell(json, path);
    }

    protected static Dao dao() {
        // Only works once startProgram has run and Nutz has filled its context.
        return Mvcs.ctx().getDefaultIoc().get(Dao.class);
    }

    protected static String uid() {
        return R.UU32();
    }

    /**
     * 外围系统的行: 用户及其工会、单位
     */
    protected static String newUser(String username, String unionId, boolean member) {
        String id = uid();
        String unitId = uid();
        // Each user gets a unit of its own, so a unitId filter singles the user out; the id also
        // serves as loginname.
        dao().insert("sys_unit", Chain.make("id", unitId).add("name", "单位" + username));
        dao().insert("sys_user", Chain.make("id", id).add("loginname", id).add("username", username)
                .add("sex", "男").add("mobile", "13800000000").add("unitid", unitId).add("unionid", unionId).add("member", member));
        return id;
    }

    protected static String newUnion(String name) {
        String id = uid();
        dao().insert("sys_union", Chain.make("id", id).add("unionname", name));
        return id;
    }

    protected static String newDict(String parentId, String name, String code) {
        String id = uid();
        dao().insert("sys_dict", Chain.make("id", id).add("parentId", parentId).add("name", name).add("code", code));
        return id;
    }

    /**
     * 角色名称来自 sys_role; 已有则不重复
     */
    protected static void newRole(String id, String name) {
        // Role rows outlive each test on the shared database, so fixed ids are inserted once.
        if (dao().count("sys_role", Cnd.where("id", "=", id)) == 0) {
            dao().insert("sys_role", Chain.make("id", id).add("name", name));
        }
    }

    /**
     * 新建一届工代会, 返回其 id
     */
    protected static String newSession(String gdhJs, String gdhCs, boolean isExtend) throws Exception {
        json("/platform/workersCongress/Session/doAdd", "year", "2026", "gdhJs", gdhJs, "gdhCs", gdhCs,
                "gdhAllName", gdhJs + gdhCs, "isExtend", String.valueOf(isExtend));
        // gdhJs from term keeps the lookup to this session; fetch gives null if the add failed,
        // and getString then throws NullPointerException.
        return dao().fetch("workers_congress_session", Cnd.where("gdhJs", "=", gdhJs).and("gdhCs", "=", gdhCs)).getString("id");
    }

    protected static String term() {
        return R.sg(10).next();
    }
}
