/*
 * Backs the admin page that assigns users to the organization units of a workers' congress session
 * (gdh_id). The unit tree comes from dictionary entries. Candidate users are searched among
 * members not yet placed in the chosen unit. Each assignment is a row in
 * workers_congress_organization_user, keyed by user, unit and session. For one unit code it can
 * also carry a role, which doAdd grants as a Sys_user_role row and delUser revokes, so those two
 * methods must keep the same user, session and role values in step.
 */
package io.v.nutz.workersCongress.controller;

import cn.wizzer.framework.base.Result;

import io.v.nutz.annontation.ViReturn;
import io.v.nutz.dao.CndPlus;
import io.v.nutz.modules.models.PageForm;
import io.v.nutz.service.ViService;
import io.v.nutz.sys.models.Sys_user_role;
import io.v.nutz.sys.services.SysDictService;
import io.v.nutz.workersCongress.model.OrganizationUser;

import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.nutz.dao.Chain;
import org.nutz.dao.Cnd;
import org.nutz.dao.Sqls;
import org.nutz.dao.entity.Record;
import org.nutz.dao.sql.Sql;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.Strings;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;

@IocBean
@Ok("json:full")
@At("/platform/workersCongress/Organization")
@RequiresAuthentication
public class OrganizationController {


    /**
     * Dictionary parent id whose child entries become the children of the organization tree.
     */
    private static String GDH_WYH_PARENT_ID = "d5b450bb98dc45dc9579652499c64ce7";


    @Inject("OrganizationUser")
    private ViService<OrganizationUser> organizationViService;


    @Inject
    private SysDictService sysDictService;

    @At("")
    @Ok("beetl:platform/workersCongress/Organization.html")
    @RequiresPermissions("sys.workersCongress.organization")
    public void index() {
    }

    @At
    public Object getTreeData() {
        // Returns one fixed root node with a name label, and under "childrens" every dictionary
        // row whose parentid is the constant above.
        Record record = new Record();
        record.set("name", "工代会机构设置");
        record.set("childrens", sysDictService.query(Cnd.where("parentid", "=", GDH_WYH_PARENT_ID)));
        return record;
    }

    @At
    public Object getUserList(String gdh_id, String organization_id, String key) {
        // Selects member users whose username or loginname contains the key, leaving out anyone
        // already assigned to this session and unit pair. A null key becomes "" through sNull, so
        // the pattern is "%%" and every member matches.
        Sql sql = Sqls.create("" +
                "SELECT\n" +
                "\tid,username,loginname,unionname,mobile,unitname\n" +
                "FROM\n" +
                "\t`user`\n" +
                "WHERE\n" +
                "\tmember IS TRUE\n" +
                "\tAND (username like @key or loginname like @key)\n" +
                "\tAND id NOT IN (\n" +
                "\tSELECT\n" +
                "\t\tuser_id\n" +
                "\tFROM\n" +
                "\t\tworkers_congress_organization_user\n" +
                "\tWHERE\n" +
                "\tgdh_id= @gdh_id\n" +
                "\tAND organization_id= @organization_id)\n")
                .setParam("organization_id", organization_id)
                .setParam("gdh_id", gdh_id)
                .setParam("key", "%" + Strings.sNull(key) + "%");
        // The result is always the first page of 20 rows; the method takes no paging parameters.
        return organizationViService.listPage(1, 20, sql);
    }

    @At
    @ViReturn
    public Object doAdd(OrganizationUser organizationUser) {
        // Refuses a second assignment for the same user, unit and session.
        int count = organizationViService.count(Cnd.where("user_id", "=", organizationUser.getUser_id())
                .and("organization_id", "=", organizationUser.getOrganization_id())
                .and("gdh_id", "=", organizationUser.getGdh_id()));
        if (count > 0) {
            return Result.error("人员已存在，请勿重复录入");
        }
        Sys_user_role sysRole = new Sys_user_role();
        sysRole.setUserId(organizationUser.getUser_id());
        sysRole.setJdhid(organizationUser.getGdh_id());
        // Only unit code "gdhwyh1" gets a role. Status 1 to 4 each picks one fixed role id,
        // written to both the assignment and the role row. Any other status or code leaves the
        // role id unset.
        if (organizationUser.getOrganization_code().equals("gdhwyh1")) {
            switch (organizationUser.getStatus()) {
                case 1:
                    organizationUser.setRole_id("a48e3049aca5414b9cbc42174bb29567");
                    sysRole.setRoleId("a48e3049aca5414b9cbc42174bb29567");
                    break;
                case 2:
                    organizationUser.setRole_id("3a87d9e925174f59bbbe86fcf2be3a91");
                    sysRole.setRoleId("3a87d9e925174f59bbbe86fcf2be3a91");
                    break;
                case 3:
                    organizationUser.setRole_id("3dad064faf134a6fb6ec3437ff2e09e2");
                    sysRole.setRoleId("3dad064faf134a6fb6ec3437ff2e09e2");
                    break;
                case 4:
                    organizationUser.setRole_id("26fa82e6f7dd4641aa1655d9fa5c875a");
                    sysRole.setRoleId("26fa82e6f7dd4641aa1655d9fa5c875a");
                    break;
            }
        }
        // The role row is inserted only when a role was picked; it goes through the same service
        // as the assignment.
        if (Strings.isNotBlank(sysRole.getRoleId())) {
            organizationViService.insert(sysRole);
        }
        organizationViService.insert(organizationUser);
        return null;
    }

    @At
    @ViReturn
    public Object pageData(PageForm page, String gdh_id, String organization_id) {
        CndPlus cnd = CndPlus.create();
        Sql sql = Sqls.create("" +
                "SELECT\n" +
                "\two.*,\n" +
                "\tu.username,\n" +
                "\tu.loginname,\n" +
                "\tu.sex,\n" +
                "\tu.mobile,\n" +
                "\tu.unionname,\n" +
                "\tu.unitname,\n" +
                " \tse.gdhAllName gdh_name,\n" +
                " \trole.`name` role_name\n" +
                "FROM\n" +
                "\tworkers_congress_organization_user wo\n" +
                "\tLEFT JOIN workers_congress_session se ON se.id = wo.gdh_id\n" +
                "\tLEFT JOIN `user` u ON u.id = wo.user_id\n" +
                "\tLEFT JOIN sys_role role ON wo.role_id = role.id\n" +
                "\t$condition\n");
        // The search name is placed into the condition as a column name, so it must be a plain
        // identifier or table.column. For example "u.username" passes and "name;x" is skipped.
        // Both name and keyword must be non-blank.
        if (Strings.isNotBlank(page.getSearchName()) && Strings.isNotBlank(page.getSearchKeyword())
                && page.getSearchName().matches("[A-Za-z_][A-Za-z0-9_]*(\\.[A-Za-z_][A-Za-z0-9_]*)?")) {
            cnd.and(page.getSearchName(), "like", "%" + page.getSearchKeyword() + "%");
        }
        cnd.andExcludeEmpty("wo.gdh_id", "=", gdh_id);
        cnd.andExcludeEmpty("wo.organization_id", "=", organization_id);
        // Rows are listed by status, highest first.
        cnd.desc("wo.status");
        sql.setCondition(cnd);
        return organizationViService.list(page, sql);
    }

    @At
    public Object delUser(String id) {
        //同时收回添加时授予的角色
        OrganizationUser organizationUser = organizationViService.fetch(id);
        // Before the assignment is deleted, the role row granted for the same user, session and
        // role id is removed. If no assignment has this id, only the delete by id below runs.
        if (organizationUser != null) {
            organizationViService.dao().clear(Sys_user_role.class, Cnd.where("userid", "=", organizationUser.getUser_id())
                    .and("jdhid", "=", organizationUser.getGdh_id()).and("roleid", "=", organizationUser.getRole_id()));
        }
        return organizationViService.clear(Cnd.where("id", "=", id));
    }

    @At
    @ViReturn
    public Object updateStatus(String gdh_id, String user_id, String status, String organization_id) {
        // Sets the status on every row matching the session, unit and user. The role id is not
        // recomputed, so a role granted by doAdd for the old status stays.
        organizationViService.update(Chain.make("status", status), Cnd.where("gdh_id", "=", gdh_id).and("organization_id", "=", organization_id).and("user_id", "=", user_id));
        return null;
    }
}
