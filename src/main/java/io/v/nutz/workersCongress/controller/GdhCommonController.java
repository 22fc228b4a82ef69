/*
 * Serves lookup data shared by the congress pages: the currently open sessions, and the
 * delegations of one session. Both go through generic ViService beans injected by name.
 */
package io.v.nutz.workersCongress.controller;

import cn.wizzer.framework.base.Result;

import io.v.nutz.annontation.ViReturn;
import io.v.nutz.service.ViService;
import io.v.nutz.workersCongress.model.Delegation;
import io.v.nutz.workersCongress.model.Session;

import java.util.List;

import org.nutz.dao.Cnd;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;

/**
 * Routes sit under /platform/gdh/Common and render full JSON.
 */
@IocBean
@At("/platform/gdh/Common")
@Ok("json:full")
public class GdhCommonController {

    @Inject("Session")
    private ViService<Session> sessionViService;
    @Inject("Delegation")
    private ViService<Delegation> delegationViService;

    /**
     * 获取开启中的工代会
     */
    @At
    public Object getOpenGdh() {
        Cnd cnd = Cnd.NEW();
        // Only sessions with startState true are kept, newest year first, wrapped in
        // Result.success.
        cnd.and("startState", "=", true).desc("year");
        List<Session> query = sessionViService.query(cnd);
        return Result.success(query);
    }

    /**
     * 获取某一工代会下的所有子代表团
     */
    @At
    @ViReturn
    public Object getDbt(String jdhId) {
        // Delegations are matched to dictionary entries by name only, to sort by dictionary code.
        // The LEFT JOIN keeps delegations whose name has no entry, with a null code.
        Sql sql = Sqls.create("SELECT\n" +
                "\tdbt.*\n" +
                "FROM\n" +
                "\tworkers_congress_delegation dbt\n" +
                "\tLEFT JOIN sys_dict dict ON dict.`name` = dbt.dbt_name\n" +
                "WHERE\n" +
                "\tdbt.gdh_id = @gdh_id\n" +
                "ORDER BY\n" +
                "\tdict.`code`\n");
        // The request parameter jdhId fills the @gdh_id placeholder.
        sql.setParam("gdh_id", jdhId);

        return delegationViService.list(sql);
    }

}
