/*
 * Checks the delegation endpoints end to end. Each test starts from a new session holding two
 * delegations that doAddDbt made from dictionary entries under DBT_PARENT, with codes 01 and 02,
 * and with the head, deputy and 代表 roles ensured in sys_role. representative appoints a user as 代表
 * of a delegation through the delegate doAdd endpoint, each in a union of its own. rows and has
 * read parsed JSON arrays as lists of maps.
 */
package io.v.nutz.workersCongress.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import io.v.nutz.WebTest;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.nutz.dao.Cnd;

/**
 * 代表团(GdhDelegationController)
 */
public class GdhDelegationControllerTest extends WebTest {

    private static final String DBT = "/platform/workersCongress/delegation/";
    /**
     * Parent of the dictionary entries that doAddDbt turns into delegations.
     */
    private static final String DBT_PARENT = "9373a8db35ca428f9b24d7ceac96a550";
    /**
     * Role id of the head, 团长, set with sf 2.
     */
    private static final String TZ = "c1765c03459840c2b621d140f575c869";
    /**
     * Role id of the deputy, 副团长, set with sf 1.
     */
    private static final String FTZ = "6445f21685c5489aa212a986cfbeecce";
    /**
     * Role id of 代表, the role identity 1 gives.
     */
    private static final String DB = "5f2fa7750e884b9793c27480977d75ad";

    private String js;
    private String gdh;
    private String first;
    private String second;

    /**
     * 一届工代会, 两个代表团: 编码 01 的 first 与 02 的 second
     */
    @Before
    public void twoDelegations() throws Exception {
        js = term();
        gdh = newSession(js, "一次", false);
        // 02 is made and sent before 01, so order by code differs from order of creation.
        String later = newDict(DBT_PARENT, "乙" + js, "02");
        String earlier = newDict(DBT_PARENT, "甲" + js, "01");
        // dbtList repeated sends both entry ids; data is null on success, and each delegation
        // takes its entry's name.
        assertNull(cell(json(DBT + "doAddDbt", "gdh_id", gdh, "dbtList", later, "dbtList", earlier), "data"));
        first = delegation("甲" + js);
        second = delegation("乙" + js);
        newRole(TZ, "团长");
        newRole(FTZ, "副团长");
        newRole(DB, "代表");
    }

    private String delegation(String name) {
        // Names carry js, so only this session's row can match; with none, fetch gives null and
        // getString throws.
        return dao().fetch("workers_congress_delegation", Cnd.where("gdh_id", "=", gdh).and("dbt_name", "=", name)).getString("id");
    }

    private static List<Map<String, Object>> rows(Object json) {
        // Unchecked cast: parsed JSON arrays are Lists of Maps.
        return (List<Map<String, Object>>) json;
    }

    private static boolean has(Object rows, String key, String value) {
        // value.equals keeps a row without that key from matching instead of throwing.
        return rows((rows)).stream().anyMatch(r -> value.equals(r.get(key)));
    }

    /**
     * 代表团中的代表, 返回用户 id
     */
    private String representative(String dbt, String name) throws Exception {
        // A new union on each call.
        String user = newUser(name + js, newUnion("工会" + js), true);
        json("/platform/workersCongress/delegate/doAdd", "gdh_id", gdh, "dbt_id", dbt, "identity", "1", "userData", user);
        return user;
    }

    @Test
    public void indexOpens() throws Exception {
        assertTrue(text("/platform/workersCongress/delegation").contains("<h1>代表团</h1>"));
    }

    @Test
    public void doAddDbtAndGetDbtFindOfferUnusedDictionaryNames() throws Exception {
        // Made after setup, so this entry is not yet a delegation of the session.
        String unused = newDict(DBT_PARENT, "丙" + js, "03");
        Object offered = json(DBT + "getDbtFind", "gdh_id", gdh);
        // getDbtFind offers entries not yet used, so 甲's, already a delegation, is absent.
        assertTrue(has(offered, "id", unused));
        assertFalse(has(offered, "name", "甲" + js));

        Map<String, Object> made = dao().fetch("workers_congress_delegation", Cnd.where("id", "=", first));
        assertEquals("01", made.get("code"));
        // 19 characters fits a yyyy-MM-dd HH:mm:ss text.
        assertEquals(19, made.get("found_time").toString().length());
    }

    @Test
    public void pageDataAndTreeListDelegationsInCodeOrderWithSessionName() throws Exception {
        Object page = json(DBT + "pageData", "gdh_id", gdh);
        assertEquals(2, cell(page, "data.totalCount"));
        // first has code 01 though sent after second, so the page is ordered by code.
        assertEquals(first, cell(page, "data.list[0].id"));
        // gdhAllName joins gdhJs and gdhCs as newSession sent them.
        assertEquals(js + "一次", cell(page, "data.list[0].gdhAllName"));
        assertEquals(1, cell(json(DBT + "pageData", "gdh_id", gdh, "dbt_id", second), "data.totalCount"));

        Object tree = json(DBT + "undertakeUnionTree", "gdh_id", gdh);
        // The tree has a fixed root with the delegations as childrens, again in code order.
        assertEquals("工代会代表团", cell(tree, "data.dbt_name"));
        assertEquals(first, cell(tree, "data.childrens[0].id"));
        assertEquals(second, cell(tree, "data.childrens[1].id"));
    }

    @Test
    public void doUnionReplacesUnionsAndUnionListsFollow() throws Exception {
        String a = newUnion("A" + js);
        String b = newUnion("B" + js);
        String c = newUnion("C" + js);
        // c goes to second, so first's offer leaves it out below.
        json(DBT + "doUnion", "gdh_id", gdh, "dbt_id", second, "unionValue", c);
        json(DBT + "doUnion", "gdh_id", gdh, "dbt_id", first, "unionValue", a, "unionValue", b);
        // Calling again with b alone replaces a and b rather than adding to them.
        json(DBT + "doUnion", "gdh_id", gdh, "dbt_id", first, "unionValue", b);

        // unionPageData answers a bare array, not an object with data.
        Object held = json(DBT + "unionPageData", "gdh_id", gdh, "dbt_id", first);
        assertEquals(1, rows(held).size());
        assertEquals("B" + js, cell(held, "[0].unionname"));

        // a, released, and b, held by first, are offered; c, held by second, is not.
        Object open = json(DBT + "unionOpenAddList", "gdh_id", gdh, "dbt_id", first);
        assertTrue(has(cell(open, "data.data"), "id", a));
        assertTrue(has(cell(open, "data.data"), "id", b));
        assertFalse(has(cell(open, "data.data"), "id", c));
        // value holds first's current unions.
        assertEquals(b, cell(open, "data.value[0].union_id"));
    }

    @Test
    public void leadersAreSetListedAndTakenAway() throws Exception {
        // All three start as plain representatives; the names only label them.
        String head = representative(first, "团长");
        String deputy = representative(first, "副团长");
        String plain = representative(first, "代表");
        // queryUser lists the delegation's representatives who hold no leader role; all three
        // here.
        assertEquals(3, rows(json(DBT + "queryUser", "gdh_id", gdh, "dbt_id", first)).size());

        // code 0 is success.
        assertEquals(0, cell(json(DBT + "doAddTz", "gdh_id", gdh, "dbt_id", first, "userid", head, "sf", "2"), "code"));
        assertEquals(0, cell(json(DBT + "doAddTz", "gdh_id", gdh, "dbt_id", first, "userid", deputy, "sf", "1"), "code"));

        Object leaders = json(DBT + "getTzList", "gdh_id", gdh, "dbt_id", first);
        // The 团长 comes before the 副团长.
        assertEquals(head, cell(leaders, "data[0].id"));
        assertEquals("团长", cell(leaders, "data[0].rolename"));
        assertEquals("副团长", cell(leaders, "data[1].rolename"));
        // Leaders drop out of queryUser, leaving plain alone.
        assertEquals(plain, cell(json(DBT + "queryUser", "gdh_id", gdh, "dbt_id", first), "[0].id"));
        assertEquals(1, rows(json(DBT + "queryUser", "gdh_id", gdh, "dbt_id", first)).size());

        // roleId picks which role of the user goes, so only the head remains listed.
        json(DBT + "delUser", "gdh_id", gdh, "userId", deputy, "roleId", FTZ);
        assertEquals(1, rows(cell(json(DBT + "getTzList", "gdh_id", gdh, "dbt_id", first), "data")).size());
    }

    @Test
    public void secondHeadIsRefused() throws Exception {
        json(DBT + "doAddTz", "gdh_id", gdh, "dbt_id", first, "userid", representative(first, "甲"), "sf", "2");
        // A refusal is still an ordinary reply read by json, with the reason in msg.
        Object refused = json(DBT + "doAddTz", "gdh_id", gdh, "dbt_id", first, "userid", representative(first, "乙"), "sf", "2");
        assertEquals("团长只能设置一位!", cell(refused, "msg"));
        // Still one head row, so the refusal wrote nothing.
        assertEquals(1, dao().count("sys_user_role", Cnd.where("dbtid", "=", first).and("roleId", "=", TZ)));
        // 另一代表团仍可设团长
        json(DBT + "doAddTz", "gdh_id", gdh, "dbt_id", second, "userid", representative(second, "丙"), "sf", "2");
        // The one-head rule counts per delegation.
        assertEquals(1, dao().count("sys_user_role", Cnd.where("dbtid", "=", second).and("roleId", "=", TZ)));
    }

    @Test
    public void getDbTableDataListsTheDelegationsRepresentatives() throws Exception {
        String user = representative(first, "代表");
        representative(second, "他团代表");
        Object reps = json(DBT + "getDbTableData", "gdh_id", gdh, "dbt_id", first);
        // Only first's representative is listed, with lower-case keys userid and rolename.
        assertEquals(1, rows(reps).size());
        assertEquals(user, cell(reps, "[0].userid"));
        assertEquals("甲" + js, cell(reps, "[0].dbt_name"));
        assertEquals("代表", cell(reps, "[0].rolename"));
    }

    @Test
    public void delDbtRemovesOnlyThatDelegationWithItsRows() throws Exception {
        String union = newUnion("工会" + js);
        json(DBT + "doUnion", "gdh_id", gdh, "dbt_id", first, "unionValue", union);
        json(DBT + "doUnion", "gdh_id", gdh, "dbt_id", second, "unionValue", newUnion("他会" + js));
        // Both delegations get a union, a representative and a head, so the deletion can be
        // checked to spare second.
        json(DBT + "doAddTz", "gdh_id", gdh, "dbt_id", first, "userid", representative(first, "甲"), "sf", "2");
        json(DBT + "doAddTz", "gdh_id", gdh, "dbt_id", second, "userid", representative(second, "乙"), "sf", "2");

        // delDbt answers code 0 on success.
        assertEquals(0, cell(json(DBT + "delDbt", "gdh_id", gdh, "dbt_id", first), "code"));
        assertEquals(0, dao().count("workers_congress_delegation", Cnd.where("id", "=", first)));
        assertEquals(0, dao().count("workers_congress_delegation_make_up_union", Cnd.where("dbt_id", "=", first)));
        assertEquals(0, dao().count("workers_congress_representative", Cnd.where("dbt_id", "=", first)));
        // 团长角色与代表角色一并删除
        assertEquals(0, dao().count("sys_user_role", Cnd.where("dbtid", "=", first)));

        // second keeps its delegation, union, representative and head rows.
        assertEquals(1, dao().count("workers_congress_delegation", Cnd.where("id", "=", second)));
        assertEquals(1, dao().count("workers_congress_delegation_make_up_union", Cnd.where("dbt_id", "=", second)));
        assertEquals(1, dao().count("workers_congress_representative", Cnd.where("dbt_id", "=", second)));
        assertEquals(1, dao().count("sys_user_role", Cnd.where("dbtid", "=", second).and("roleId", "=", TZ)));
    }
}
