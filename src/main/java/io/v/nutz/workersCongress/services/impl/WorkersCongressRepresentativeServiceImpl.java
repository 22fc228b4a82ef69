/*
 * Runs the representative query by joining the representative table with user, delegation and role
 * rows, then splicing the caller's Cnd into the $condition placeholder. The isPage and pageForm
 * arguments choose which inherited ViServiceImpl list method maps the rows, and so what the caller
 * receives.
 */
package io.v.nutz.workersCongress.services.impl;

import io.v.nutz.modules.models.PageForm;
import io.v.nutz.service.impl.ViServiceImpl;
import io.v.nutz.workersCongress.model.Representative;
import io.v.nutz.workersCongress.services.WorkersCongressRepresentativeService;

import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.ioc.loader.annotation.IocBean;

/**
 * Nutz Ioc builds this bean by passing the bean named dao to the constructor.
 */
@IocBean(args = "refer:dao")
public class WorkersCongressRepresentativeServiceImpl extends ViServiceImpl<Representative> implements WorkersCongressRepresentativeService {
    public WorkersCongressRepresentativeServiceImpl(Dao dao) {
        super(dao);
    }

    @Override
    public Object queryData(Cnd cnd, PageForm pageForm, boolean isPage) {
        // LEFT JOINs keep representatives that lack a matching user, delegation or role, leaving
        // those columns null instead of dropping the row.
        Sql sql = Sqls.create("SELECT\n" +
                "\two.*,\n" +
                "\tu.username,\n" +
                "\tu.loginname,\n" +
                "\tu.sex,\n" +
                "\tu.mobile,\n" +
                "\tu.unionname,\n" +
                "\tu.unitname,\n" +
                "\tdbt.dbt_name,\n" +
                "\trole.`name` roleName\n" +
                "FROM\n" +
                "\t`workers_congress_representative` wo\n" +
                "\tLEFT JOIN `user` u ON wo.userId = u.id\n" +
                "\tLEFT JOIN workers_congress_delegation dbt ON dbt.id = wo.dbt_id\n" +
                "\tLEFT JOIN sys_role role ON role.id = wo.roleId\n" +
                "$condition\n");
        // Must run before any list call, because it supplies the WHERE/ORDER text that replaces
        // $condition.
        sql.setCondition(cnd);
        // isPage true with no pageForm maps rows into db_excel_data for export; a non-null
        // pageForm with isPage true falls through to paging.
        if (pageForm == null && isPage) {
            return listEntity(sql, WorkersCongressRepresentativeService.db_excel_data.class);
        } else if (!isPage) {
            // isPage false ignores pageForm entirely, even when one is supplied.
            return list(sql);
        } else {
            return list(pageForm, sql);
        }
    }

}
