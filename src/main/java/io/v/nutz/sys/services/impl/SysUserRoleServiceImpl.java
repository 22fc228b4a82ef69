/*
 * Ioc bean for SysUserRoleService, built with the container's dao bean through refer:dao and the
 * ViServiceImpl constructor.
 */
package io.v.nutz.sys.services.impl;

import io.v.nutz.service.impl.ViServiceImpl;
import io.v.nutz.sys.models.Sys_user_role;
import io.v.nutz.sys.services.SysUserRoleService;

import org.nutz.dao.Dao;
import org.nutz.ioc.loader.annotation.IocBean;

@IocBean(args = "refer:dao")
public class SysUserRoleServiceImpl extends ViServiceImpl<Sys_user_role> implements SysUserRoleService {
    public SysUserRoleServiceImpl(Dao dao) {
        super(dao);
    }
}
