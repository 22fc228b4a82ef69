/*
 * Exercises the organization-member endpoints under ORG against the running web layer, then checks
 * their effects directly in the tables through dao(). Before each test, session() builds a fresh
 * term, a first sitting for it, an organization dictionary entry and a role. The term goes into
 * every name, so key searches and name checks see only this test's rows. The helpers add, member
 * and role wrap the add call and two lookups, all keyed by the current gdh id, so assertions never
 * read rows of another sitting.
 */
package io.v.nutz.workersCongress.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import io.v.nutz.WebTest;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.nutz.dao.Cnd;

/**
 * 工代会机构人员(OrganizationController)
 */
public class OrganizationControllerTest extends WebTest {

    /**
     * Endpoint paths are built by appending the action name to this prefix, so it must keep its
     * trailing slash.
     */
    private static final String ORG = "/platform/workersCongress/Organization/";
    private static final String ORG_PARENT = "d5b450bb98dc45dc9579652499c64ce7";

    /**
     * Set anew before each test and appended to user and organization names, so the getUserList
     * key search matches only this test's users.
     */
    private String js;
    /**
     * Id of the sitting created in session(); every add, lookup and request in this class filters
     * on it.
     */
    private String gdh;
    /**
     * Dictionary id of the organization created with code gdhwyh1, passed as organization_id
     * wherever a role should be granted.
     */
    private String committee;

    /**
     * Order matters: term() must run before newSession and newDict, which both use js. newRole
     * registers the role id that a status 2 add in gdhwyh1 is expected to hand out, under the name
     * that pageData reports as role_name.
     */
    @Before
    public void session() throws Exception {
        js = term();
        gdh = newSession(js, "一次", false);
        committee = newDict(ORG_PARENT, "委员会" + js, "gdhwyh1");
        newRole("3a87d9e925174f59bbbe86fcf2be3a91", "副主任");
    }

    /**
     * The caller picks user, organization, code and status, which together decide whether doAdd
     * grants a role.
     */
    private Object add(String user, String organization, String code, String status) throws Exception {
        return json(ORG + "doAdd", "gdh_id", gdh, "user_id", user, "organization_id", organization,
                "organization_name", "机构" + js, "organization_code", code, "status", status);
    }

    /**
     * Returns the single organization_user row for this sitting and user, or null once it is gone,
     * as the delUser check relies on.
     */
    private Map<String, Object> member(String user) {
        return dao().fetch("workers_congress_organization_user", Cnd.where("gdh_id", "=", gdh).and("user_id", "=", user));
    }

    /**
     * Call this only when a sys_user_role row is expected: with no match, fetch gives null and
     * getString cannot be reached.
     */
    private String role(String user) {
        return dao().fetch("sys_user_role", Cnd.where("userId", "=", user).and("jdhid", "=", gdh)).getString("roleId");
    }

    @Test
    public void indexOpens() throws Exception {
        assertTrue(text("/platform/workersCongress/Organization").contains("<h1>工代会机构人员</h1>"));
    }

    @Test
    public void getTreeDataListsTheOrganizations() throws Exception {
        // Called with no parameters. The root node is the fixed title, and the committee made in
        // session() must appear among its childrens.
        Object tree = json(ORG + "getTreeData");
        assertEquals("工代会机构设置", cell(tree, "name"));
        assertTrue(((List<Map<String, Object>>) cell(tree, "childrens")).stream().anyMatch(o -> committee.equals(o.get("id"))));
    }

    @Test
    public void getUserListFindsMembersNotYetInTheOrganization() throws Exception {
        // Three users share the union, and each name contains js, so the key js matches all of
        // them. The one made with false is excluded, and the one already added is excluded, which
        // leaves only free and gives totalCount 1.
        String union = newUnion("工会" + js);
        String in = newUser("已在" + js, union, true);
        String free = newUser("会员" + js, union, true);
        newUser("非会员" + js, union, false);
        add(in, committee, "gdhwyh1", "1");

        Object found = json(ORG + "getUserList", "gdh_id", gdh, "organization_id", committee, "key", js);
        assertEquals(1, cell(found, "totalCount"));
        assertEquals(free, cell(found, "list[0].id"));
    }

    @Test
    public void doAddGivesRolesOfStatusOnlyInGdhwyh1AndRefusesDuplicates() throws Exception {
        String deputy = newUser("副主任" + js, null, true);
        // Status 2 under code gdhwyh1 must store the role on the member row and also grant it in
        // sys_user_role for this sitting.
        assertEquals(0, cell(add(deputy, committee, "gdhwyh1", "2"), "code"));
        assertEquals("3a87d9e925174f59bbbe86fcf2be3a91", member(deputy).get("role_id"));
        assertEquals("3a87d9e925174f59bbbe86fcf2be3a91", role(deputy));

        String other = newUser("组员" + js, null, true);
        // Same status 2, but under code gdhwyh2 with a random organization id. Neither a role on
        // the row nor a sys_user_role row may appear.
        add(other, uid(), "gdhwyh2", "2");
        assertNull(member(other).get("role_id"));
        assertEquals(0, dao().count("sys_user_role", Cnd.where("userId", "=", other)));

        // Re-adding the same user with a different status is still refused, and the member count
        // stays at 1.
        Object refused = add(deputy, committee, "gdhwyh1", "3");
        assertEquals("人员已存在，请勿重复录入", cell(refused, "msg"));
        assertEquals(1, dao().count("workers_congress_organization_user", Cnd.where("gdh_id", "=", gdh).and("user_id", "=", deputy)));
    }

    @Test
    public void pageDataUpdateStatusAndDelUser() throws Exception {
        String user = newUser("委员" + js, null, true);
        add(user, committee, "gdhwyh1", "2");
        Object page = json(ORG + "pageData", "gdh_id", gdh, "organization_id", committee);
        // gdh_name is the term plus the sitting name, and role_name comes from the role registered
        // in session().
        assertEquals(1, cell(page, "data.totalCount"));
        assertEquals("委员" + js, cell(page, "data.list[0].username"));
        assertEquals(js + "一次", cell(page, "data.list[0].gdh_name"));
        assertEquals("副主任", cell(page, "data.list[0].role_name"));

        // The status is sent as the string "3" and read back as the number 3.
        json(ORG + "updateStatus", "gdh_id", gdh, "user_id", user, "organization_id", committee, "status", "3");
        assertEquals(3, member(user).get("status"));

        // delUser takes the member row id, not the user id, so the id is read before the row is
        // deleted.
        text(ORG + "delUser", "id", member(user).get("id").toString());
        assertNull(member(user));
        // 添加时授予的角色一并收回
        assertEquals(0, dao().count("sys_user_role", Cnd.where("userId", "=", user)));
    }
}
