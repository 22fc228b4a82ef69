/*
 * Checks the delegate endpoints and the representative queries behind them end to end. Before each
 * test a fresh session gets one delegation with one union attached through doUnion, and the 代表
 * role row is ensured, so no test sees another's rows. add creates a member of that union named
 * with the session's term and appoints it through doAdd. representatives and roleRows count what
 * that leaves in the two tables for this session.
 */
package io.v.nutz.workersCongress.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import io.v.nutz.WebTest;

import java.io.ByteArrayInputStream;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Before;
import org.junit.Test;
import org.nutz.dao.Chain;
import org.nutz.dao.Cnd;

/**
 * 代表(DelegateController)与其背后的 WorkersCongressRepresentativeService.queryData
 */
public class DelegateControllerTest extends WebTest {

    private static final String DELEGATE = "/platform/workersCongress/delegate/";
    /**
     * Role id of 代表, the role identity 1 gives.
     */
    private static final String DB = "5f2fa7750e884b9793c27480977d75ad";

    private String js;
    private String gdh;
    private String dbt;
    private String union;

    @Before
    public void delegationWithUnion() throws Exception {
        js = term();
        gdh = newSession(js, "一次", false);
        dbt = uid();
        // The delegation row is written directly; doUnion then makes users of the union its
        // candidates.
        dao().insert("workers_congress_delegation", Chain.make("id", dbt).add("gdh_id", gdh).add("dbt_name", "代表团" + js));
        union = newUnion("工会" + js);
        json("/platform/workersCongress/delegation/doUnion", "gdh_id", gdh, "dbt_id", dbt, "unionValue", union);
        // sys_role supplies roleName in pageData.
        newRole(DB, "代表");
    }

    private String add(String name, String identity) throws Exception {
        String user = newUser(name + js, union, true);
        // identity picks the role, userData the user.
        json(DELEGATE + "doAdd", "gdh_id", gdh, "dbt_id", dbt, "identity", identity, "userData", user);
        return user;
    }

    private int representatives(String user) {
        return dao().count("workers_congress_representative", Cnd.where("userId", "=", user).and("gdh_id", "=", gdh));
    }

    private int roleRows(String user) {
        return dao().count("sys_user_role", Cnd.where("userId", "=", user).and("jdhid", "=", gdh));
    }

    @Test
    public void indexOpens() throws Exception {
        assertTrue(text("/platform/workersCongress/delegate").contains("<h1>代表</h1>"));
    }

    @Test
    public void doAddGivesTheRoleOfTheIdentity() throws Exception {
        // roles[identity - 1] is the role expected for identities 1, 2 and 3 in turn.
        String[] roles = {"5f2fa7750e884b9793c27480977d75ad", "8bf27c18e3034219876214d09c8fff31", "15b2c2beb9e34c96bd30730ad383cde3"};
        for (int identity = 1; identity <= 3; identity++) {
            String user = add("身份" + identity, String.valueOf(identity));
            Cnd cnd = Cnd.where("userId", "=", user).and("roleId", "=", roles[identity - 1]);
            // and() adds dbt_id to the same cnd, so the row must match user, role and delegation.
            assertEquals(1, dao().count("workers_congress_representative", cnd.and("dbt_id", "=", dbt)));
            assertEquals(1, dao().count("sys_user_role", Cnd.where("userId", "=", user).and("roleId", "=", roles[identity - 1])
                    .and("dbtid", "=", dbt).and("jdhid", "=", gdh)));
        }
    }

    @Test
    public void pageDataFiltersAndSearchesWithNames() throws Exception {
        String zhang = add("张", "1");
        add("李", "1");
        // searchName names the column to search, here the user's name; only 张's name contains the
        // keyword, so one of two rows remains.
        Object page = json(DELEGATE + "pageData", "gdh_id", gdh, "dbt_id", dbt, "unionId", union,
                "searchName", "u.username", "searchKeyword", "张");
        assertEquals(1, cell(page, "data.totalCount"));
        assertEquals(zhang, cell(page, "data.list[0].userId"));
        // The row carries the joined names of its delegation, union and role.
        assertEquals("代表团" + js, cell(page, "data.list[0].dbt_name"));
        assertEquals("工会" + js, cell(page, "data.list[0].unionname"));
        assertEquals("代表", cell(page, "data.list[0].roleName"));

        // 不是列名的 searchName 被忽略
        Object all = json(DELEGATE + "pageData", "gdh_id", gdh, "searchName", "1=1 or", "searchKeyword", "张");
        // Filtering by gdh_id alone then matches both representatives.
        assertEquals(2, cell(all, "data.totalCount"));
        String unit = dao().fetch("sys_user", Cnd.where("id", "=", zhang)).getString("unitid");
        // newUser gave each user its own unit, so this filter keeps only 张.
        assertEquals(1, cell(json(DELEGATE + "pageData", "gdh_id", gdh, "unitId", unit), "data.totalCount"));
    }

    @Test
    public void doExcelDownloadsTheSheetOfRepresentatives() throws Exception {
        add("张", "1");
        add("李", "1");
        // The session parameter is gdhId here, not gdh_id.
        byte[] xls = bytes(DELEGATE + "doExcel", "gdhId", gdh, "gdhAllName", js);
        // OLE2 文件由 512 字节的块组成: 文件之后没有多写的内容
        assertEquals(0, xls.length % 512);
        // The reply is read as an .xls workbook and its first sheet checked.
        Sheet sheet = new HSSFWorkbook(new ByteArrayInputStream(xls)).getSheetAt(0);
        Row titles = sheet.getRow(0);
        String[] expected = {"工号", "姓名", "性别", "联系方式", "所属代表团", "所属工会", "所属单位"};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], titles.getCell(i).getStringCellValue());
        }
        // getLastRowNum is zero-based: 2 means the title row plus two representatives.
        assertEquals(2, sheet.getLastRowNum());
        // Both representatives share the delegation and union, so the checks hold in either row
        // order.
        assertEquals("代表团" + js, sheet.getRow(1).getCell(4).getStringCellValue());
        assertEquals("工会" + js, sheet.getRow(2).getCell(5).getStringCellValue());
    }

    @Test
    public void userDoDeleteAndDoDeleteUserListRemoveRepresentativesWithRolesOfEveryIdentity() throws Exception {
        // One user of each identity, so removal has to cover every role id, not only 代表's.
        String one = add("甲", "2");
        String two = add("乙", "1");
        String three = add("丙", "3");
        json(DELEGATE + "userDoDelete", "userId", one, "dbt_id", dbt, "gdh_id", gdh);
        assertEquals(0, representatives(one) + roleRows(one));
        // Only the named user leaves; the others stay appointed.
        assertEquals(1, representatives(two));

        // userData repeated sends both ids as a list.
        json(DELEGATE + "doDeleteUserList", "userData", two, "userData", three, "dbt_id", dbt, "gdh_id", gdh);
        assertEquals(0, representatives(two) + roleRows(two) + representatives(three) + roleRows(three));
    }

    @Test
    public void getUserDbChangeAndQueryXldUserListUsersNotYetRepresentatives() throws Exception {
        String taken = add("已是代表", "1");
        String free = newUser("尚未" + js, union, true);
        // Member of another union, one not attached to the delegation.
        newUser("他会" + js, newUnion("他会" + js), true);
        // 曾是另一届的代表, 本届仍可选
        dao().insert("workers_congress_representative", Chain.make("id", uid()).add("gdh_id", uid()).add("userId", free));

        // getUserDbChange offers members of the delegation's unions who are not yet
        // representatives in this session; only free qualifies, though it represents another
        // session.
        List<?> ofUnions = (List<?>) cell(json(DELEGATE + "getUserDbChange", "gdh_id", gdh, "dbt_id", dbt), "data");
        assertEquals(1, ofUnions.size());
        assertEquals(free, cell(ofUnions, "[0].id"));

        // js is in all three names; queryXldUser leaves out taken, who already represents this
        // session.
        Object found = json(DELEGATE + "queryXldUser", "gdhid", gdh, "query", js);
        assertEquals(2, ((List<?>) cell(found, "data")).size());
        // Result order is not fixed, so each slot is checked against taken.
        assertNotEquals(taken, cell(found, "data[0].id"));
        assertNotEquals(taken, cell(found, "data[1].id"));
    }

    @Test
    public void fpXldToDbtAssignsAllOrNone() throws Exception {
        String a = newUser("甲" + js, union, true);
        String b = newUser("乙" + js, union, true);
        // user[n].id and user[n].dbtid are indexed fields of a list of assignments.
        json(DELEGATE + "fpXldToDbt", "gdhid", gdh, "user[0].id", a, "user[0].dbtid", dbt, "user[1].id", b, "user[1].dbtid", dbt);
        assertEquals(1, representatives(a));
        assertEquals(1, roleRows(b));

        // 第二人的 id 超出列宽而失败: 第一人也不落库
        String c = newUser("丙" + js, union, true);
        // c + c is too long for the 32-character id columns, so the second assignment fails; only
        // the status is read, since reading the body of an error reply would throw.
        request(true, DELEGATE + "fpXldToDbt", "gdhid", gdh, "user[0].id", c, "user[0].dbtid", dbt,
                "user[1].id", c + c, "user[1].dbtid", dbt).getResponseCode();
        // Both tables are checked, so the rollback must cover role rows as well as representative
        // rows.
        assertEquals(0, representatives(c) + roleRows(c));
    }
}
