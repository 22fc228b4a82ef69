/*
 * Manages the delegations of a workers' congress and the data attached to them. It creates
 * delegations from dictionary entries, lists them, sets their make-up unions, names a captain and
 * vice captains, and deletes a delegation with its dependent rows. A delegation links to its
 * dictionary entry by the name and code copied at creation. It links to unions through
 * DelegationMakeUpUnion rows, and to people through sys_user_role rows keyed by jdhid/dbtid and
 * Representative rows keyed by gdh_id/dbt_id. Captain candidates come from users holding
 * DB_ROLE_IDS[0] of DelegateController.
 */
package io.v.nutz.workersCongress.controller;

import cn.wizzer.framework.base.Result;
import cn.wizzer.framework.page.Pagination;

import io.v.nutz.annontation.ViReturn;
import io.v.nutz.base.utils.DateUtil;
import io.v.nutz.dao.CndPlus;
import io.v.nutz.modules.models.PageForm;
import io.v.nutz.service.ViService;
import io.v.nutz.sys.models.Sys_dict;
import io.v.nutz.sys.models.Sys_user_role;
import io.v.nutz.sys.services.SysDictService;
import io.v.nutz.sys.services.SysRoleService;
import io.v.nutz.sys.services.SysUserRoleService;
import io.v.nutz.workersCongress.model.Delegation;
import io.v.nutz.workersCongress.model.DelegationMakeUpUnion;
import io.v.nutz.workersCongress.model.Representative;
import io.v.nutz.workersCongress.services.WorkersCongressRepresentativeService;

import java.util.List;

import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.nutz.dao.Cnd;
import org.nutz.dao.Sqls;
import org.nutz.dao.entity.Record;
import org.nutz.dao.sql.Sql;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;

@IocBean
@Ok("json:full")
@At("/platform/workersCongress/delegation")
@RequiresAuthentication
public class GdhDelegationController {
    /**
     * Parent id of the sys_dict entries offered as delegation names in getDbtFind.
     */
    private static final String SYS_DICT_DBT_ID = "9373a8db35ca428f9b24d7ceac96a550";
    /**
     * Captain role; doAddTz allows at most one per delegation.
     */
    static final String JDH_DBT_TZ_ROLE_ID = "c1765c03459840c2b621d140f575c869";
    /**
     * Vice captain role; doAddTz sets no limit on it.
     */
    static final String JDH_DBT_FTZ_ROLE_ID = "6445f21685c5489aa212a986cfbeecce";

    @Inject("Delegation")
    private ViService<Delegation> delegationViService;
    @Inject("Representative")
    private ViService<Representative> representativeViService;

    @Inject("DelegationMakeUpUnion")
    private ViService<DelegationMakeUpUnion> makeUpUnionViService;

    @Inject
    private WorkersCongressRepresentativeService workersCongressRepresentativeService;

    @Inject
    private SysDictService sysDictService;
    @Inject
    private SysRoleService sysRoleService;

    @Inject
    private SysUserRoleService sysUserRoleService;


    @At("")
    @Ok("beetl:platform/workersCongress/Delegation.html")
    @RequiresPermissions("sys.workersCongress.delegation")
    public void index() {
    }

    //添加子代表团弹窗获取代表团下拉列表
    @At
    public Object getDbtFind(String gdh_id) {
        // Lists the dictionary children under SYS_DICT_DBT_ID whose name is not yet used by a
        // delegation of this congress, so each name can be added only once per congress.
        Sql sql = Sqls.create("SELECT\n" +
                "\tdict.id,\n" +
                "\tdict.`name`,\n" +
                "\tdict.code\n" +
                "FROM\n" +
                "\tsys_dict dict\n" +
                "WHERE\n" +
                "\tdict.`parentId` = @dbt_id\n" +
                "\tAND dict.`name` NOT IN ( SELECT dbt.dbt_name FROM workers_congress_delegation dbt WHERE dbt.`gdh_id` = @gdh_id )\n" +
                "ORDER BY\n" +
                "\t`code`\n");
        sql.setParam("dbt_id", SYS_DICT_DBT_ID);
        sql.setParam("gdh_id", gdh_id);
        return delegationViService.list(sql);
    }

    @At
    @ViReturn
    public Object doAddDbt(String gdh_id, String[] dbtList) {
        // Loads the chosen dictionary entries by id and creates one delegation per entry found;
        // ids with no entry produce nothing. Name and code are copied, so later dictionary edits
        // do not reach existing delegations.
        Cnd cnd = Cnd.NEW();
        List<Sys_dict> dictList = sysDictService.query(cnd.and("id", "in", dbtList));
        dictList.forEach(v -> {
            Delegation dbt = new Delegation();
            dbt.setGdh_id(gdh_id);
            dbt.setDbt_name(v.getName());
            dbt.setCode(v.getCode());
            dbt.setFound_time(DateUtil.getDate());
            delegationViService.insert(dbt);
        });
        return null;
    }

    @At
    @ViReturn
    public Object pageData(PageForm page, String gdh_id, String dbt_id) {
        // $condition is replaced by the CndPlus below, so the WHERE and ORDER BY land after the
        // join.
        Sql sql = Sqls.create("SELECT\n" +
                "\tdbt.*,gdh.gdhAllName\n" +
                "FROM\n" +
                "\t`workers_congress_delegation` dbt\n" +
                "\tLEFT JOIN workers_congress_session gdh ON gdh.id = dbt.gdh_id $condition\n");

        CndPlus cnd = CndPlus.create();
        cnd.andExcludeEmpty("dbt.gdh_id", "=", gdh_id);
        cnd.andExcludeEmpty("dbt.id", "=", dbt_id);
        cnd.asc("dbt.code");
        sql.setCondition(cnd);
        // Page number and size come from the form, and the listPageMap result is wrapped in
        // Result.success.
        Pagination pagination = delegationViService.listPageMap(page.getPageNumber(), page.getPageSize(), sql);
        return Result.success().addData(pagination);
    }

    //级联数据
    @At
    @ViReturn
    public Object undertakeUnionTree(String gdh_id) {
        // Builds a single root record with a fixed name whose childrens list holds every
        // delegation of the congress, in code order.
        Record record = new Record();
        record.set("dbt_name", "工代会代表团");
        Cnd cnd = Cnd.NEW();
        Sql sql = Sqls.create(" SELECT\n" +
                "\tdbt.*,gdh.gdhAllName\n" +
                "FROM\n" +
                "\t`workers_congress_delegation` dbt\n" +
                "\tLEFT JOIN workers_congress_session gdh ON gdh.id = dbt.gdh_id $condition\n");
        // Unlike pageData, the gdh_id filter is added unconditionally.
        cnd.and("dbt.gdh_id", "=", gdh_id);
        cnd.asc("dbt.`code`");
        sql.setCondition(cnd);
        record.set("childrens", delegationViService.list(sql));
        return record;
    }

    @At
    public Object delDbt(String dbt_id, String gdh_id) {
        // Deletion order: the delegation row, its make-up unions, the captain and vice captain
        // roles, the delegation role, the representative roles, and finally the representative
        // rows. There is no transaction, so if any step throws, the earlier deletes remain and
        // Result.error is returned.
        try {
            Cnd cnd = Cnd.NEW();
            cnd.and("id", "=", dbt_id).and("gdh_id", "=", gdh_id);
            // 组成工会与代表按所属代表团删除
            Cnd childCnd = Cnd.where("dbt_id", "=", dbt_id).and("gdh_id", "=", gdh_id);
            delegationViService.clear(cnd);
            makeUpUnionViService.clear(childCnd);

            //删除子代表团长、副团长用户角色
            sysUserRoleService.clear(Cnd.where("dbtid", "=", dbt_id).and("jdhid", "=", gdh_id).and("roleid", "in", "'" + JDH_DBT_TZ_ROLE_ID + "','" + JDH_DBT_FTZ_ROLE_ID + "'"));
            //删除子代表团角色
            sysUserRoleService.clear(Cnd.where("dbtid", "=", dbt_id).and("jdhid", "=", gdh_id).and("roleid", "=", "1427083503b74aa0885d104419b33170"));

            //删除子代表团代表角色
            sysUserRoleService.clear(Cnd.where("dbtid", "=", dbt_id).and("jdhid", "=", gdh_id).and("roleid", "in", DelegateController.DB_ROLE_IDS));
            representativeViService.clear(childCnd);
            return Result.success();
        } catch (Exception e) {
            e.printStackTrace();
            return Result.error();
        }
    }

    @At
    public Object getDbTableData(String gdh_id, String dbt_id) {
        // Uses the same filters as DelegateController.doExcel, but passes false as the third
        // argument.
        CndPlus cnd = CndPlus.create();
        cnd.andExcludeEmpty("wo.gdh_id", "=", gdh_id);
        cnd.andExcludeEmpty("wo.dbt_id", "=", dbt_id);
        return workersCongressRepresentativeService.queryData(cnd, null, false);
    }


    @At
    @ViReturn
    public Object unionOpenAddList(String gdh_id, String dbt_id) {
        // Offers every union not already assigned to another delegation of the same congress. This
        // delegation's own unions stay in the list. Example: if union A is in delegation X and
        // union B in Y, opening X lists A and unassigned unions but not B.
        Sql sql = Sqls.create("SELECT\n" +
                "\tun.id,\n" +
                "\tun.unionname\n" +
                "FROM\n" +
                "\tsys_union un\n" +
                "WHERE\n" +
                "\tun.id NOT IN (\n" +
                "\tSELECT\n" +
                "\t\tunion_id\n" +
                "\tFROM\n" +
                "\t\tworkers_congress_delegation_make_up_union upunion\n" +
                "\tWHERE\n" +
                "\tupunion.gdh_id = @gdh_id\n" +
                "\tAND upunion.dbt_id != @dbt_id)\n");
        sql.setParam("gdh_id", gdh_id).setParam("dbt_id", dbt_id);
        // data holds the candidate unions and value holds this delegation's current unions, so the
        // dialog can preselect them.
        return Record.create().set("data", delegationViService.list(sql)).set("value", findUnionList(dbt_id, gdh_id));
    }

    /**
     * Current make-up rows of one delegation with each union's name joined in; shared by
     * unionOpenAddList and unionPageData.
     */
    private List<Record> findUnionList(String dbt_id, String gdh_id) {
        Sql sql = Sqls.create("SELECT\n" +
                "\tupunion.*,\n" +
                "\tun.unionname\n" +
                "FROM\n" +
                "\tworkers_congress_delegation_make_up_union upunion\n" +
                "\tLEFT JOIN sys_union un ON un.id = upunion.union_id\n" +
                "WHERE\n" +
                "\tupunion.dbt_id =@dbt_id and\n" +
                "\tupunion.gdh_id =@gdh_id\n");
        sql.setParam("dbt_id", dbt_id).setParam("gdh_id", gdh_id);
        return delegationViService.list(sql);
    }

    @At
    public Object doUnion(String[] unionValue, String gdh_id, String dbt_id) {
        // Replace-all: every existing make-up row of the delegation is cleared, then one row is
        // inserted per submitted union. An empty array leaves the delegation with no unions.
        makeUpUnionViService.clear(Cnd.where("gdh_id", "=", gdh_id).and("dbt_id", "=", dbt_id));
        for (int i = 0; i < unionValue.length; i++) {
            DelegationMakeUpUnion makeUpUnion = new DelegationMakeUpUnion();
            makeUpUnion.setUnion_id(unionValue[i]);
            makeUpUnion.setDbt_id(dbt_id);
            makeUpUnion.setGdh_id(gdh_id);
            makeUpUnionViService.insert(makeUpUnion);
        }
        return Result.success();
    }

    @At
    public Object unionPageData(String dbt_id, String gdh_id) {
        return findUnionList(dbt_id, gdh_id);
    }

    //获取子代表团内的用户列表
    @At
    public Object queryUser(String dbt_id, String gdh_id) {
        // Captain candidates: users holding the representative role in this delegation who do not
        // already hold a captain or vice captain role anywhere in the congress.
        Sql sql = Sqls.create("     SELECT\n" +
                "     \tu.id,\n" +
                "     \tu.username,\n" +
                "     \tu.loginname,\n" +
                "     \tu.mobile,\n" +
                "     \tu.sex,\n" +
                "     \tdw.NAME AS unitname\n" +
                "     FROM\n" +
                "     \tsys_user_role ur\n" +
                "     \tLEFT JOIN sys_user u ON u.id = ur.userid\n" +
                "     \tLEFT JOIN sys_unit dw ON dw.id = u.unitid\n" +
                "     WHERE\n" +
                "     \tur.roleid = @roleid\n" +
                "     \tAND ur.dbtid = @dbt_id\n" +
                "     \tand jdhid=@gdh_id\n" +
                "     \tAND ur.userid NOT IN\n" +
                "     \t(SELECT\n" +
                "     \t\tuserid\n" +
                "     \tFROM\n" +
                "     \t\tsys_user_role\n" +
                "     \tWHERE\n" +
                "     \t\troleid IN ( '" + JDH_DBT_FTZ_ROLE_ID + "', '" + JDH_DBT_TZ_ROLE_ID + "' )\n" +
                "     \t    AND jdhid=@gdh_id\n" +
                ")\n");
        // The same string as DelegateController.DB_ROLE_IDS[0].
        sql.setParam("roleid", "5f2fa7750e884b9793c27480977d75ad");
        sql.setParam("dbt_id", dbt_id);
        sql.setParam("gdh_id", gdh_id);
        return sysUserRoleService.list(sql);
    }

    //添加团长副团长角色
    @At
    public Object doAddTz(String dbt_id, String gdh_id, String userid, Integer sf) {
        // sf 2 means captain, and the count of existing captain rows in this delegation must be
        // zero. sf 1 means vice captain and skips the check.
        if (sf == 2) {
            int count = sysUserRoleService.count(Cnd.where("jdhid", "=", gdh_id).and("dbtid", "=", dbt_id).and("roleid", "=", JDH_DBT_TZ_ROLE_ID));
            if (count > 0) {
                return Result.error().addMsg("团长只能设置一位!");
            }
        }

        Sys_user_role userRole = new Sys_user_role();
        userRole.setUserId(userid);
        userRole.setJdhid(gdh_id);
        userRole.setDbtid(dbt_id);
        userRole.setRoleId(sf == 1 ? JDH_DBT_FTZ_ROLE_ID : JDH_DBT_TZ_ROLE_ID);
        sysUserRoleService.insert(userRole);
        // Clears the role service cache rather than the user service cache that DelegateController
        // clears.
        sysRoleService.clearCache();
        return Result.success();
    }

    @At
    @ViReturn
    public Object getTzList(String dbt_id, String gdh_id) {
        // Lists captain and vice captain holders of one delegation, with their role names and unit
        // names.
        Sql sql = Sqls.create("SELECT\n" +
                "\tu.id,\n" +
                "\tu.username,\n" +
                "\tu.loginname,\n" +
                "\tu.mobile,\n" +
                "\tu.sex,\n" +
                "\tr.id AS roleid,\n" +
                "\tr.NAME AS rolename,\n" +
                "\tdw.NAME AS unitname\n" +
                "FROM\n" +
                "\tsys_user_role ur\n" +
                "\tLEFT JOIN sys_role r ON r.id = ur.roleid\n" +
                "\tLEFT JOIN sys_user u ON u.id = ur.userid\n" +
                "\tLEFT JOIN sys_unit dw ON dw.id = u.unitid\n" +
                "WHERE\n" +
                "\tur.dbtid = @dbtid\n" +
                "\tand ur.jdhid = @gdh_id\n" +
                "\tAND ur.roleid IN (@TZROLEID, @FTZROLEID)\n" +
                "\tORDER BY roleId  DESC\n");
        // Descending order on the role id string lists the captain first, because its id begins
        // with c and the vice captain id begins with 6.
        sql.setParam("dbtid", dbt_id).setParam("gdh_id", gdh_id).setParam("TZROLEID", JDH_DBT_TZ_ROLE_ID).setParam("FTZROLEID", JDH_DBT_FTZ_ROLE_ID);

        return sysUserRoleService.list(sql);
    }

    //删除用户团长、副团长
    @At
    public Object delUser(String gdh_id, String userId, String roleId) {
        // The filter has no dbtid, so the role is removed from the user in every delegation of the
        // congress.
        sysUserRoleService.clear(Cnd.where("userid", "=", userId).and("roleid", "=", roleId).and("jdhid", "=", gdh_id));
        return Result.success();
    }

}
