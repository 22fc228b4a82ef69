/*
 * listMap runs any Sql through the injected Dao and returns each row as a NutMap keyed by column
 * name; clearCache only hands over to the injected SysRoleService.
 */
package io.v.nutz.sys.services.impl;

import io.v.nutz.sys.services.SysRoleService;
import io.v.nutz.sys.services.SysUserService;

import java.util.List;

import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.util.NutMap;

@IocBean
public class SysUserServiceImpl implements SysUserService {

    @Inject
    private Dao dao;
    @Inject
    private SysRoleService sysRoleService;

    @Override
    public List<NutMap> listMap(Sql sql) {
        // Set before execute so that getList has the rows to return.
        sql.setCallback(Sqls.callback.maps());
        dao.execute(sql);
        return sql.getList(NutMap.class);
    }

    @Override
    public void clearCache() {
        sysRoleService.clearCache();
    }
}
