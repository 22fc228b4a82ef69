/*
 * Manages workers' congress sessions, stored in workers_congress_session. It lists them, creates
 * them, toggles their started flag, edits and deletes them. A session's id is stored as gdh_id in
 * the delegation, member-union, representative and organization-user tables, and as jdhid in
 * Sys_user_role rows. doAdd can seed a new session by copying all of these from the previous
 * session count. doDelete clears the same tables by that id, so both methods must cover the same
 * set of tables.
 */
package io.v.nutz.workersCongress.controller;

import cn.wizzer.framework.base.Result;

import io.v.nutz.annontation.ViReturn;
import io.v.nutz.base.service.BaseService;
import io.v.nutz.base.utils.DateUtil;
import io.v.nutz.base.utils.Vi;
import io.v.nutz.dao.CndPlus;
import io.v.nutz.jdh.model.cb.Jdh_jdhxx;
import io.v.nutz.modules.models.PageForm;
import io.v.nutz.service.ViService;
import io.v.nutz.sys.models.Sys_user_role;
import io.v.nutz.sys.services.SysUserRoleService;
import io.v.nutz.workersCongress.model.Delegation;
import io.v.nutz.workersCongress.model.DelegationMakeUpUnion;
import io.v.nutz.workersCongress.model.OrganizationUser;
import io.v.nutz.workersCongress.model.Representative;
import io.v.nutz.workersCongress.model.Session;

import java.util.List;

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
import org.nutz.trans.Atom;
import org.nutz.trans.Trans;

@IocBean
@Ok("json:full")
@At("/platform/workersCongress/Session")
@RequiresAuthentication
public class SessionController {

    @Inject("Jdh_jdhxx")
    private ViService<Jdh_jdhxx> jdhJdhxxViService;
    @Inject("Session")
    private ViService<Session> sessionViService;
    @Inject("Delegation")
    private ViService<Delegation> delegationViService;
    @Inject("DelegationMakeUpUnion")
    private ViService<DelegationMakeUpUnion> makeUpUnionViService;
    @Inject("Representative")
    private ViService<Representative> representativeViService;
    @Inject("OrganizationUser")
    private ViService<OrganizationUser> organizationUserViService;
    @Inject
    private SysUserRoleService sysUserRoleService;
    @Inject
    private BaseService baseService;

    @At("")
    @Ok("beetl:platform/workersCongress/SessionCon.html")
    @RequiresPermissions("sys.workersCongress.Session")
    public void index() {

    }

    @At
    @ViReturn
    public Object pageData(PageForm page, Integer year, String gdhJs, String gdhCs) {
        Cnd cnd = CndPlus.create();
        Sql sql = Sqls.create("select * from workers_congress_session $condition");
        Vi.cndPlus(cnd, "year", "=", year);
        Vi.cndPlus(cnd, "gdhJs", "=", gdhJs);
        Vi.cndPlus(cnd, "gdhCs", "=", gdhCs);
        // Newest sessions, by start time, come first.
        cnd.desc("startTime");
        sql.setCondition(cnd);
        return sessionViService.listPageMap(page.getPageNumber(), page.getPageSize(), sql);
    }

    @At
    @ViReturn
    public Object doAdd(Session workersCongressSession, boolean isExtend) {
        // A session is unique by its gdhJs and gdhCs pair.
        int count = sessionViService.count(Cnd.where("gdhJs", "=", workersCongressSession.getGdhJs())
                .and("gdhCs", "=", workersCongressSession.getGdhCs()));
        if (count > 0) {
            return Result.error().addMsg("当前届次的工代会已存在，无法重复创建！");
        }
        // New sessions start in the started state, with the current date as start time.
        workersCongressSession.setStartState(true);
        workersCongressSession.setStartTime(DateUtil.getDate());
        // The insert runs outside the transaction below, so the session stays even if copying
        // fails or finds no earlier session.
        Session session = sessionViService.insert(workersCongressSession);
        if (isExtend) {
            Cnd preJdh = Cnd.NEW();
            preJdh.and("gdhJs", "=", workersCongressSession.getGdhJs()).
                    and("gdhCs", "=", getCs(workersCongressSession.getGdhCs()));
            List<Record> preGdhxxList = baseService.dao().query("workers_congress_session", preJdh);
            Trans.exec(() -> {
                if (preGdhxxList.size() > 0) {
                    // Only the first matching earlier session is copied from.
                    String gdhId = preGdhxxList.get(0).getString("id");
                    //获取代表团
                    List<Delegation> dbtList = delegationViService.query(Cnd.where("gdh_id", "=", gdhId));
                    // Each earlier delegation is recreated with a new found time. Its unions,
                    // leader roles and representatives are then tied to the new delegation id,
                    // which relies on insert returning the entity with its id filled in.
                    dbtList.forEach(preDbt -> {
                        //新建代表团
                        Delegation delegation = new Delegation();
                        delegation.setGdh_id(session.getId());
                        delegation.setDbt_name(preDbt.getDbt_name());
                        delegation.setCode(preDbt.getCode());
                        delegation.setFound_time(DateUtil.getDate());
                        Delegation dbtNew = delegationViService.insert(delegation);

                        List<DelegationMakeUpUnion> zcfghList = makeUpUnionViService.query(Cnd.where("dbt_id", "=", preDbt.getId()));
                        zcfghList.forEach(preUnion -> {
                            DelegationMakeUpUnion upUnion = new DelegationMakeUpUnion();
                            upUnion.setDbt_id(dbtNew.getId());
                            upUnion.setGdh_id(session.getId());
                            upUnion.setUnion_id(preUnion.getUnion_id());

                            makeUpUnionViService.insert(upUnion);

                        });
                        //获取团正副团长，并构建
                        List<Sys_user_role> ftzList = sysUserRoleService.query(Cnd.where("dbtid", "=", preDbt.getId()).and("jdhid", "=", gdhId).
                                and("roleid", "in", new String[]{GdhDelegationController.JDH_DBT_TZ_ROLE_ID, GdhDelegationController.JDH_DBT_FTZ_ROLE_ID})
                        );
                        ftzList.forEach(tzftz -> {
                            Sys_user_role user_role = new Sys_user_role();
                            user_role.setUserId(tzftz.getUserId());
                            user_role.setJdhid(session.getId());
                            user_role.setDbtid(dbtNew.getId());
                            user_role.setRoleId(tzftz.getRoleId());
                            sysUserRoleService.insert(user_role);

                        });
                        //代表：
                        List<Representative> dbList = representativeViService.query(Cnd.where("gdh_id", "=", gdhId).and("dbt_id", "=", preDbt.getId()));
                        // Each representative yields both a role row and a representative row for
                        // the new session and delegation.
                        dbList.forEach(preDb -> {
                            Sys_user_role userRole = new Sys_user_role();
                            userRole.setRoleId(preDb.getRoleId());
                            userRole.setJdhid(session.getId());
                            userRole.setUserId(preDb.getUserId());
                            userRole.setDbtid(dbtNew.getId());
                            sysUserRoleService.insert(userRole);


                            Representative representative = new Representative();
                            representative.setGdh_id(session.getId());
                            representative.setUserId(preDb.getUserId());
                            representative.setRoleId(preDb.getRoleId());
                            representative.setDbt_id(dbtNew.getId());
                            representativeViService.insert(representative);

                        });
                    });
                    //组织结构关联人员
                    List<OrganizationUser> zzjgList = organizationUserViService.query(Cnd.where("gdh_id", "=", gdhId));
                    // Organization assignments keep their status, unit and role id. As in
                    // OrganizationController.doAdd, a role row is added only when the role id is
                    // non-blank.
                    zzjgList.forEach(jg -> {
                        OrganizationUser organizationUser = new OrganizationUser();
                        organizationUser.setUser_id(jg.getUser_id());
                        organizationUser.setStatus(jg.getStatus());
                        organizationUser.setOrganization_id(jg.getOrganization_id());
                        organizationUser.setOrganization_name(jg.getOrganization_name());
                        organizationUser.setOrganization_code(jg.getOrganization_code());
                        organizationUser.setGdh_id(session.getId());
                        organizationUser.setRole_id(jg.getRole_id());
                        organizationUserViService.insert(organizationUser);
                        //人员的机构角色
                        if (Strings.isNotBlank(jg.getRole_id())) {
                            Sys_user_role userRole = new Sys_user_role();
                            userRole.setUserId(jg.getUser_id());
                            userRole.setJdhid(session.getId());
                            userRole.setRoleId(jg.getRole_id());
                            sysUserRoleService.insert(userRole);
                        }
                    });
                }
            });
        }
        return Result.success();
    }

    /**
     * Maps a count label to the one before it, from "六次" down to "一次". Any other value, including
     * "一次", gives "".
     */
    public static String getCs(String cs) {
        if (cs.equals("六次")) {
            return "五次";
        } else if (cs.equals("五次")) {
            return "四次";
        } else if (cs.equals("四次")) {
            return "三次";
        } else if (cs.equals("三次")) {
            return "二次";
        } else if (cs.equals("二次")) {
            return "一次";
        }
        return "";
    }

    @At
    @ViReturn
    public Object startStateChange(boolean startState, String id) {
        // Stores the negation of the passed flag, so callers send the current state. For example,
        // passing true stores false.
        return sessionViService.update(Chain.make("startState", !startState), CndPlus.where("id", "=", id));
    }

    @At
    public Object doDelete(String id) {
        // Removes the session and every row that refers to its id, in one transaction. This
        // includes role rows granted by OrganizationController and by the copying in doAdd.
        Trans.exec(() -> {
            sessionViService.clear(CndPlus.where("id", "=", id));
            delegationViService.clear(CndPlus.where("gdh_id", "=", id));
            organizationUserViService.clear(CndPlus.where("gdh_id", "=", id));
            makeUpUnionViService.clear(CndPlus.where("gdh_id", "=", id));
            representativeViService.clear(CndPlus.where("gdh_id", "=", id));
            sysUserRoleService.clear(CndPlus.where("jdhid", "=", id));
        });
        return null;

    }

    @At
    public Object doEdit(Session workersCongressSession, boolean isExtend) {
        // Saves only when isExtend is false, resetting the start time to now; non-null fields
        // overwrite, and null fields are left as stored. With isExtend true nothing is written.
        if (!isExtend) {
            workersCongressSession.setStartTime(DateUtil.getDate());
            sessionViService.updateIgnoreNull(workersCongressSession);
        }
        return null;
    }
}
