/*
 * Manages the representatives of a workers' congress delegation: paged listing, Excel export,
 * candidate lookups, adding, assigning and removing. Each addition writes a Representative row
 * through WorkersCongressRepresentativeService and a matching Sys_user_role row with the same
 * user, role, delegation and congress. Each removal deletes both rows. Every add and remove then
 * calls sysUserService.clearCache(). The representative table keys on gdh_id/dbt_id while the role
 * table keys on jdhid/dbtid, so the two rows stay paired only because these methods fill both from
 * the same request values.
 */
package io.v.nutz.workersCongress.controller;

import cn.afterturn.easypoi.excel.ExcelExportUtil;
import cn.afterturn.easypoi.excel.entity.ExportParams;
import cn.afterturn.easypoi.excel.entity.enmus.ExcelType;

import io.v.nutz.annontation.ViReturn;
import io.v.nutz.dao.CndPlus;
import io.v.nutz.jdh.model.db.Jdh_db;
import io.v.nutz.modules.models.PageForm;
import io.v.nutz.service.ViService;
import io.v.nutz.sys.models.Sys_user_role;
import io.v.nutz.sys.services.SysUserRoleService;
import io.v.nutz.sys.services.SysUserService;
import io.v.nutz.workersCongress.model.Delegation;
import io.v.nutz.workersCongress.model.Representative;
import io.v.nutz.workersCongress.services.WorkersCongressRepresentativeService;

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.apache.poi.ss.usermodel.Workbook;
import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.nutz.dao.Cnd;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.ioc.aop.Aop;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.Strings;
import org.nutz.lang.util.NutMap;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;
import org.nutz.mvc.annotation.Param;

/**
 * All routes sit under /platform/workersCongress/delegate and require an authenticated subject.
 * Results render as full JSON unless a method names its own view. DB_ROLE_IDS holds the same three
 * strings doAdd picks by identity, and GdhDelegationController.delDbt also uses it, so role rows
 * created here are the ones its "in DB_ROLE_IDS" deletes match.
 */
@IocBean
@Ok("json:full")
@At("/platform/workersCongress/delegate")
@RequiresAuthentication
public class DelegateController {
    //代表的三种身份角色
    static final String[] DB_ROLE_IDS = {"5f2fa7750e884b9793c27480977d75ad", "8bf27c18e3034219876214d09c8fff31", "15b2c2beb9e34c96bd30730ad383cde3"};

    @Inject
    private WorkersCongressRepresentativeService workersCongressRepresentativeService;

    /**
     * Only used here to run raw SQL through list in getUserDbChange, not to read Delegation
     * entities.
     */
    @Inject("Delegation")
    private ViService<Delegation> delegationViService;
    @Inject("Jdh_db")
    private ViService<Jdh_db> jdhDbViService;

    @Inject
    private SysUserService sysUserService;

    @Inject
    private SysUserRoleService sysUserRoleService;

    @At("")
    @Ok("beetl:platform/workersCongress/Delegate.html")
    @RequiresPermissions("sys.workersCongress.delegate")
    public void index() {
    }

    //加载代表分页数据
    @At
    @ViReturn
    public Object pageData(PageForm page, String gdh_id, String dbt_id, String unionId, String unitId) {
        CndPlus cnd = CndPlus.create();
        // The search column goes into the condition as raw column text, so it is accepted only
        // when it is a plain identifier or alias.column. For example, u.username passes while
        // "u.user name" does not, and in that case no search clause is added at all.
        if (Strings.isNotBlank(page.getSearchName()) && Strings.isNotBlank(page.getSearchKeyword())
                && page.getSearchName().matches("[A-Za-z_][A-Za-z0-9_]*(\\.[A-Za-z_][A-Za-z0-9_]*)?")) {
            // The keyword is wrapped in % on both sides, so the keyword sun matches any value
            // containing sun.
            cnd.and(page.getSearchName(), "like", "%" + page.getSearchKeyword() + "%");
        }
        // The aliases wo and u must match the ones in the SQL that queryData runs; a wrong alias
        // breaks the query rather than the filter.
        cnd.andExcludeEmpty("wo.gdh_id", "=", gdh_id);
        cnd.andExcludeEmpty("wo.dbt_id", "=", dbt_id);
        cnd.andExcludeEmpty("u.unionid", "=", unionId);
        cnd.andExcludeEmpty("u.unitId", "=", unitId);
        // Sorting by union id keeps the representatives of one union together in the page.
        cnd.asc("u.unionid");
        return workersCongressRepresentativeService.queryData(cnd, page, true);
    }

    //添加代表
    @At
    @ViReturn
    public Object doAdd(@Param("userData") String[] userData, String gdh_id, String dbt_id, int identity) {
        // Each selected user id produces one representative row and one role row, in that order.
        for (String userId : userData) {
            Representative representative = new Representative();
            representative.setUserId(userId);
            representative.setDbt_id(dbt_id);
            representative.setGdh_id(gdh_id);
            // identity 1 selects DB_ROLE_IDS[0], 2 selects DB_ROLE_IDS[1], and any other value,
            // e.g. 3 or 0, selects DB_ROLE_IDS[2]. The same choice is repeated for the role row
            // below, so the pair carries one role.
            representative.setRoleId(identity == 1 ? "5f2fa7750e884b9793c27480977d75ad" : identity == 2 ? "8bf27c18e3034219876214d09c8fff31" : "15b2c2beb9e34c96bd30730ad383cde3");
            workersCongressRepresentativeService.insert(representative);

            // The role row mirrors the representative row, but the congress id goes into jdhid and
            // the delegation id into dbtid.
            Sys_user_role sys_user_role = new Sys_user_role();
            sys_user_role.setUserId(userId);
            sys_user_role.setRoleId(identity == 1 ? "5f2fa7750e884b9793c27480977d75ad" : identity == 2 ? "8bf27c18e3034219876214d09c8fff31" : "15b2c2beb9e34c96bd30730ad383cde3");
            sys_user_role.setDbtid(dbt_id);
            sys_user_role.setJdhid(gdh_id);
            sysUserRoleService.insert(sys_user_role);
            // The cache is cleared inside the loop, after the role insert, once per user. There is
            // no transaction here, so if an insert fails, rows for earlier users stay.
            sysUserService.clearCache();
        }
        return null;
    }

    //Excel导出
    @At
    public void doExcel(String gdhId, String gdhAllName, String dbtId, HttpServletResponse response) throws IOException {
        CndPlus cnd = CndPlus.create();
        cnd.andExcludeEmpty("wo.gdh_id", "=", gdhId);
        cnd.andExcludeEmpty("wo.dbt_id", "=", dbtId);
        cnd.asc("u.unionid");
        // Passing null as the page fetches every matching row unpaged, and the Object result is
        // cast to the export row type.
        List<WorkersCongressRepresentativeService.db_excel_data> dbList = (List<WorkersCongressRepresentativeService.db_excel_data>) workersCongressRepresentativeService.queryData(cnd, null, true);
        response.setContentType("application/octet-stream");
        // The filename is the congress name plus 代表名单.xls. Its UTF-8 bytes are reread as
        // ISO-8859-1 so each byte passes through the header unchanged, for clients that decode it
        // back as UTF-8.
        response.setHeader("Content-Disposition", "attachment;filename=" + new String((gdhAllName + "代表名单.xls").getBytes("utf-8"), "ISO8859-1"));
        // HSSF produces the binary .xls format that matches the file extension. Columns come from
        // the definition of db_excel_data.
        Workbook workbook = ExcelExportUtil.exportExcel(new ExportParams(null, null, ExcelType.HSSF), WorkersCongressRepresentativeService.db_excel_data.class, dbList);
        workbook.write(response.getOutputStream());
    }

    //删除用户
    @At
    @ViReturn
    public Object userDoDelete(String userId, String dbt_id, String gdh_id) {
        //删除代表角色
        sysUserRoleService.clear(Cnd.where("userid", "=", userId).and("dbtid", "=", dbt_id).and("jdhid", "=", gdh_id).and("roleid", "in", DB_ROLE_IDS));
        //删除代表
        workersCongressRepresentativeService.clear(Cnd.where("userId", "=", userId).and("dbt_id", "=", dbt_id).and("gdh_id", "=", gdh_id));
        // Roles are cleared before the representative row, and both filters use the same user,
        // delegation and congress. The role filter is limited to DB_ROLE_IDS, so captain or vice
        // captain roles the user holds in that delegation remain.
        sysUserService.clearCache();
        return null;
    }

    //批量删除用户
    @At
    @ViReturn
    public Object doDeleteUserList(String[] userData, String dbt_id, String gdh_id) {
        // Two conditions are built per user because the representative table uses dbt_id/gdh_id
        // while the role table uses dbtid/jdhid.
        for (String userId : userData) {
            CndPlus cnd = CndPlus.create();
            CndPlus cnd2 = CndPlus.create();
            cnd.andExcludeEmpty("dbt_id", "=", dbt_id);
            cnd.andExcludeEmpty("userid", "=", userId);
            cnd.andExcludeEmpty("gdh_id", "=", gdh_id);
            cnd.andExcludeEmpty("roleid", "in", DB_ROLE_IDS);

            cnd2.andExcludeEmpty("dbtid", "=", dbt_id);
            cnd2.andExcludeEmpty("userid", "=", userId);
            cnd2.andExcludeEmpty("jdhid", "=", gdh_id);
            cnd2.andExcludeEmpty("roleid", "in", DB_ROLE_IDS);

            // Same order as userDoDelete: role rows first, then representative rows, then the
            // cache.
            sysUserRoleService.clear(cnd2);
            workersCongressRepresentativeService.clear(cnd);
            sysUserService.clearCache();
        }
        return null;
    }

    //获取代表团组成工会下尚未成为代表的用户
    @At
    @ViReturn
    public Object getUserDbChange(String dbt_id, String gdh_id) {
        // A candidate must belong to one of this delegation's make-up unions and must not already
        // be a representative anywhere in the congress. The NOT IN filters only by gdh_id, so a
        // user serving in another delegation of the same congress is left out too.
        Sql sql = Sqls.create("SELECT\n" +
                "\tu.id,\n" +
                "\tu.username,\n" +
                "\tu.loginname,\n" +
                "\tu.unionname,\n" +
                "\tu.unitname\n" +
                "FROM\n" +
                "\t`user` u\n" +
                "WHERE\n" +
                "    u.unionid IN ( SELECT union_id FROM workers_congress_delegation_make_up_union upunion WHERE gdh_id = @gdh_id AND dbt_id = @dbt_id )\n" +
                "    AND u.id NOT IN ( SELECT userId FROM workers_congress_representative WHERE gdh_id = @gdh_id )\n" +
                "\n");

        // Each named parameter is bound once and fills every place it occurs; @gdh_id appears
        // twice.
        sql.setParam("dbt_id", dbt_id).setParam("gdh_id", gdh_id);

        return delegationViService.list(sql);
    }

    //获取系得代表
    @At
    @ViReturn
    public Object queryXldUser(String query, String gdhid) {
        // Returns users whose username or loginname matches the query, excluding those already
        // representatives in this congress. The inner subquery applies the same name match, which
        // only narrows the set being excluded.
        Sql sql = Sqls.create("SELECT\n" +
                "\tu.id,\n" +
                "\tu.username,\n" +
                "\tu.loginname,\n" +
                "\tu.unionname,\n" +
                "\tu.unitname,\n" +
                "\tu.sex\n" +
                "FROM\n" +
                "\t`user` u\n" +
                "WHERE\n" +
                "\tid NOT IN\n" +
                "\t(\n" +
                "\tSELECT\n" +
                "\t\twcr.userId\n" +
                "\tFROM\n" +
                "\t`workers_congress_representative` wcr\n" +
                "\tLEFT JOIN `user` u ON u.id = wcr.userId WHERE wcr.gdh_id=@gdhid AND (u.username LIKE @query OR u.loginname LIKE @query\n" +
                "\t))\n" +
                "\tAND (u.username LIKE @query OR u.loginname LIKE @query)\n" +
                "\n" +
                "\n");
        // Strings.sNull turns a null query into "", giving "%%", which matches every non-null
        // name. A query of li becomes "%li%".
        sql.setParam("gdhid", gdhid).setParam("query", "%" + Strings.sNull(query) + "%");
        return sysUserService.listMap(sql);
    }

    //系得代表分配到子代表团
    @At
    @ViReturn
    @Aop("txREAD_COMMITTED")
    public Object fpXldToDbt(@Param("::user") List<NutMap> userMapList, String gdhid) {
        // The @Param("::user") binding turns the posted user entries into maps, and each map must
        // carry id and dbtid. Every user gets DB_ROLE_IDS[0], as identity 1 does in doAdd. The
        // txREAD_COMMITTED interceptor runs the whole loop in one read-committed transaction.
        userMapList.forEach(v -> {
            Representative representative = new Representative();
            representative.setUserId(v.getString("id"));
            representative.setDbt_id(v.getString("dbtid"));
            representative.setGdh_id(gdhid);
            representative.setRoleId("5f2fa7750e884b9793c27480977d75ad");
            workersCongressRepresentativeService.insert(representative);

            Sys_user_role sys_user_role = new Sys_user_role();
            sys_user_role.setUserId(v.getString("id"));
            sys_user_role.setRoleId("5f2fa7750e884b9793c27480977d75ad");
            sys_user_role.setDbtid(v.getString("dbtid"));
            sys_user_role.setJdhid(gdhid);
            sysUserRoleService.insert(sys_user_role);

            sysUserService.clearCache();
        });
        return null;
    }


}
