/*
 * Drives the sitting endpoints under SESSION and the public queries under /platform/gdh/Common/.
 * Each test checks both the JSON answers and direct reads of the tables. Sittings come from
 * newSession with a fresh term; its last flag decides whether the new sitting copies delegations,
 * unions, representatives, roles and organization members from the earlier sitting of the same
 * term. Further tests cover sign-in gating, duplicate refusal, paging order and filters, opening
 * toggles, edits, deletes scoped to one sitting, and which endpoints wrap their answer in code and
 * data.
 */
package io.v.nutz.workersCongress.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import io.v.nutz.WebTest;
import io.v.nutz.workersCongress.model.Session;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.nutz.dao.Chain;
import org.nutz.dao.Cnd;
import org.nutz.dao.entity.Record;

/**
 * 工代会届次(SessionController)与公共查询(GdhCommonController)
 */
public class SessionControllerTest extends WebTest {

    private static final String SESSION = "/platform/workersCongress/Session/";
    private static final String DBT_PARENT = "9373a8db35ca428f9b24d7ceac96a550";

    /**
     * Returns null once the sitting is deleted, which doDeleteRemovesSessionWithItsRows asserts.
     */
    private static Session session(String id) {
        return dao().fetch(Session.class, id);
    }

    @Test
    public void indexOpensOnlyWhenSignedIn() throws Exception {
        assertTrue(text("/platform/workersCongress/Session").contains("<h1>工代会届次</h1>"));
        // With false as the first argument, pageData answers 401. getOpenGdh answers 200 under the
        // same flag.
        assertEquals(401, request(false, SESSION + "pageData").getResponseCode());
    }

    @Test
    public void doAddOpensSessionAndRefusesSameTermAndSitting() throws Exception {
        String js = term();
        String id = newSession(js, "一次", false);
        // A new sitting starts open. Its startTime has 19 characters, the width of a value like
        // 2000-01-01 00:00:00.
        assertTrue(session(id).getStartState());
        assertEquals(19, session(id).getStartTime().length());

        // Same gdhJs and gdhCs as an existing sitting: refused with code 1, and the term still has
        // exactly one row.
        Object refused = json(SESSION + "doAdd", "year", "2026", "gdhJs", js, "gdhCs", "一次");
        assertEquals(1, cell(refused, "code"));
        assertEquals("当前届次的工代会已存在，无法重复创建！", cell(refused, "msg"));
        assertEquals(1, dao().count("workers_congress_session", Cnd.where("gdhJs", "=", js)));
    }

    @Test
    public void pageDataFiltersNewestFirstAndIgnoresEmptyFilters() throws Exception {
        String js = term();
        String first = newSession(js, "一次", false);
        String second = newSession(js, "二次", false);
        // Moves the first sitting's start far back, so newest-first order must put second at index
        // 0 and first at index 1.
        dao().update("workers_congress_session", Chain.make("startTime", "2000-01-01 00:00:00"), Cnd.where("id", "=", first));

        // Empty year and gdhCs are ignored, so only the term filter applies and both sittings
        // match.
        Object both = json(SESSION + "pageData", "year", "", "gdhJs", js, "gdhCs", "");
        assertEquals(2, cell(both, "data.totalCount"));
        assertEquals(second, cell(both, "data.list[0].id"));
        assertEquals(first, cell(both, "data.list[1].id"));

        // With all three filters set, only the sitting named 一次 matches. This also shows
        // newSession sittings carry year 2026.
        Object one = json(SESSION + "pageData", "year", "2026", "gdhJs", js, "gdhCs", "一次");
        assertEquals(1, cell(one, "data.totalCount"));
        assertEquals(first, cell(one, "data.list[0].id"));
    }

    @Test
    public void startStateChangeClosesAndReopens() throws Exception {
        String id = newSession(term(), "一次", false);
        // The endpoint is given the current state and flips it: passing true closes the sitting,
        // and passing false reopens it.
        json(SESSION + "startStateChange", "id", id, "startState", "true");
        assertFalse(session(id).getStartState());
        json(SESSION + "startStateChange", "id", id, "startState", "false");
        assertTrue(session(id).getStartState());
    }

    @Test
    public void doEditChangesSession() throws Exception {
        String id = newSession(term(), "一次", false);
        text(SESSION + "doEdit", "id", id, "gdhAllName", "改名后的工代会", "isExtend", "false");
        assertEquals("改名后的工代会", session(id).getGdhAllName());
        // 未传开启状态: 保持开启
        assertTrue(session(id).getStartState());
    }

    @Test
    public void doDeleteRemovesSessionWithItsRows() throws Exception {
        // A second sitting gets identical rows, so the delete must be shown to touch only rows
        // whose gdh_id or jdhid is id.
        String id = newSession(term(), "一次", false);
        String other = newSession(term(), "一次", false);
        for (String gdh : new String[]{id, other}) {
            dao().insert("workers_congress_delegation", Chain.make("id", uid()).add("gdh_id", gdh));
            dao().insert("workers_congress_delegation_make_up_union", Chain.make("id", uid()).add("gdh_id", gdh));
            dao().insert("workers_congress_organization_user", Chain.make("id", uid()).add("gdh_id", gdh));
            dao().insert("workers_congress_representative", Chain.make("id", uid()).add("gdh_id", gdh).add("userId", uid()));
            dao().insert("sys_user_role", Chain.make("userId", uid()).add("jdhid", gdh));
        }
        text(SESSION + "doDelete", "id", id);
        for (String table : new String[]{"workers_congress_delegation", "workers_congress_delegation_make_up_union",
                "workers_congress_organization_user", "workers_congress_representative"}) {
            assertEquals(table, 0, dao().count(table, Cnd.where("gdh_id", "=", id)));
            assertEquals(table, 1, dao().count(table, Cnd.where("gdh_id", "=", other)));
        }
        assertNull(session(id));
        assertEquals(0, dao().count("sys_user_role", Cnd.where("jdhid", "=", id)));
        assertEquals(1, dao().count("sys_user_role", Cnd.where("jdhid", "=", other)));
        // Removes the second sitting and its rows as well, so nothing from this test remains.
        text(SESSION + "doDelete", "id", other);
    }

    @Test
    public void doAddWithExtendCopiesThePreviousSitting() throws Exception {
        String js = term();
        // Builds a full first sitting: one delegation from dictionary code 01 with the union
        // attached, member as a representative with identity 2, head added through doAddTz, and
        // member in gdhwyh1 with status 1.
        String first = newSession(js, "一次", false);
        String dict = newDict(DBT_PARENT, "代表团" + js, "01");
        json("/platform/workersCongress/delegation/doAddDbt", "gdh_id", first, "dbtList", dict);
        String dbt = dao().fetch("workers_congress_delegation", Cnd.where("gdh_id", "=", first)).getString("id");
        String union = newUnion("工会" + js);
        String head = newUser("团长" + js, union, true);
        String member = newUser("代表" + js, union, true);
        json("/platform/workersCongress/delegation/doUnion", "gdh_id", first, "dbt_id", dbt, "unionValue", union);
        json("/platform/workersCongress/delegate/doAdd", "gdh_id", first, "dbt_id", dbt, "identity", "2", "userData", member);
        json("/platform/workersCongress/delegation/doAddTz", "gdh_id", first, "dbt_id", dbt, "userid", head, "sf", "2");
        json("/platform/workersCongress/Organization/doAdd", "gdh_id", first, "user_id", member, "organization_id", "o1",
                "organization_name", "工代会委员会", "organization_code", "gdhwyh1", "status", "1");

        // Passing true makes this second sitting copy everything above from sitting 一次 of the same
        // term.
        String second = newSession(js, "二次", true);

        // The copied delegation keeps its name and code but gets a new id. The union link, both
        // user roles and the representative row must all point at that new id.
        Record copy = dao().fetch("workers_congress_delegation", Cnd.where("gdh_id", "=", second));
        assertEquals("代表团" + js, copy.getString("dbt_name"));
        assertEquals("01", copy.getString("code"));
        String newDbt = copy.getString("id");
        assertEquals(union, dao().fetch("workers_congress_delegation_make_up_union", Cnd.where("dbt_id", "=", newDbt)).getString("union_id"));
        assertEquals(1, dao().count("sys_user_role", Cnd.where("jdhid", "=", second).and("dbtid", "=", newDbt)
                .and("userId", "=", head).and("roleId", "=", "c1765c03459840c2b621d140f575c869")));
        assertEquals(1, dao().count("sys_user_role", Cnd.where("jdhid", "=", second).and("dbtid", "=", newDbt)
                .and("userId", "=", member).and("roleId", "=", "8bf27c18e3034219876214d09c8fff31")));
        assertEquals(1, dao().count("workers_congress_representative", Cnd.where("gdh_id", "=", second)
                .and("dbt_id", "=", newDbt).and("userId", "=", member).and("roleId", "=", "8bf27c18e3034219876214d09c8fff31")));
        Record orgUser = dao().fetch("workers_congress_organization_user", Cnd.where("gdh_id", "=", second));
        assertEquals(member, orgUser.getString("user_id"));
        assertEquals("gdhwyh1", orgUser.getString("organization_code"));
        // 机构人员的角色随之继承
        assertEquals("a48e3049aca5414b9cbc42174bb29567", orgUser.getString("role_id"));
        assertEquals(1, dao().count("sys_user_role", Cnd.where("jdhid", "=", second).and("userId", "=", member)
                .and("roleId", "=", "a48e3049aca5414b9cbc42174bb29567")));

        // 第一次会议没有上一次可继承
        assertEquals("", SessionController.getCs("一次"));
    }

    @Test
    public void viReturnWrapsAnswersOfMarkedMethodsOnly() throws Exception {
        String id = newSession(term(), "一次", false);
        // startStateChange answers are wrapped: code 0, with the endpoint's own result 1 under
        // data.
        Object wrapped = json(SESSION + "startStateChange", "id", id, "startState", "true");
        assertEquals(0, cell(wrapped, "code"));
        assertEquals(1, cell(wrapped, "data"));
        // doAddDbt with an unknown dictionary id is still wrapped, with code 0 and a null data.
        Object wrappedNull = json("/platform/workersCongress/delegation/doAddDbt", "gdh_id", id, "dbtList", uid());
        assertEquals(0, cell(wrappedNull, "code"));
        assertNull(cell(wrappedNull, "data"));
        // doEdit is not wrapped, so its body is just the text null.
        assertEquals("null", text(SESSION + "doEdit", "id", id, "isExtend", "true").trim());
    }

    @Test
    public void getOpenGdhListsOpenSessionsNewestYearFirst() throws Exception {
        String open = newSession(term(), "一次", false);
        String closed = newSession(term(), "一次", false);
        // Closes the second sitting, so it must be missing from the public list.
        json(SESSION + "startStateChange", "id", closed, "startState", "true");

        // 公共查询无需登录
        HttpURLConnection conn = request(false, "/platform/gdh/Common/getOpenGdh");
        assertEquals(200, conn.getResponseCode());
        List<Map<String, Object>> rows = (List<Map<String, Object>>) cell(json("/platform/gdh/Common/getOpenGdh"), "data");
        assertTrue(rows.stream().anyMatch(r -> open.equals(r.get("id"))));
        assertFalse(rows.stream().anyMatch(r -> closed.equals(r.get("id"))));
        // Each adjacent pair must have a non-increasing year, and every row after the first must
        // be open.
        for (int i = 1; i < rows.size(); i++) {
            assertTrue(((Number) rows.get(i - 1).get("year")).intValue() >= ((Number) rows.get(i).get("year")).intValue());
            assertTrue((Boolean) rows.get(i).get("startState"));
        }
    }

    @Test
    public void getDbtListsDelegationsInDictionaryCodeOrder() throws Exception {
        String js = term();
        String id = newSession(js, "一次", false);
        // The code 02 entry is created and sent first, so code order, not insertion order, must
        // put 01 ahead.
        String later = newDict(DBT_PARENT, "乙代表团" + js, "02");
        String earlier = newDict(DBT_PARENT, "甲代表团" + js, "01");
        json("/platform/workersCongress/delegation/doAddDbt", "gdh_id", id, "dbtList", later, "dbtList", earlier);

        Object dbts = json("/platform/gdh/Common/getDbt", "jdhId", id);
        assertEquals("甲代表团" + js, cell(dbts, "data[0].dbt_name"));
        assertEquals("乙代表团" + js, cell(dbts, "data[1].dbt_name"));
        // Only the two delegations of this sitting come back; a third index gives null.
        assertNull(cell(dbts, "data[2]"));
    }
}
