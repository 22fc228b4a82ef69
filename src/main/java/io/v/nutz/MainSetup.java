/*
 * At startup, creates the tables of every entity class under io.v.nutz, then runs each non-blank
 * statement of schema.sql in file order, cutting the file at every semicolon.
 */
package io.v.nutz;

import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.util.Daos;
import org.nutz.lang.Files;
import org.nutz.lang.Strings;
import org.nutz.mvc.NutConfig;
import org.nutz.mvc.Setup;

/**
 * 启动时建表: 模型对应的表, 以及 schema.sql 中外围系统的表与 user 视图
 */
public class MainSetup implements Setup {

    @Override
    public void init(NutConfig nc) {
        Dao dao = nc.getIoc().get(Dao.class);
        // false leaves tables that already exist as they are.
        Daos.createTablesInPackage(dao, "io.v.nutz", false);
        for (String statement : Files.read("schema.sql").split(";")) {
            if (Strings.isNotBlank(statement)) {
                dao.execute(Sqls.create(statement));
            }
        }
    }

    @Override
    public void destroy(NutConfig nc) {
    }
}
