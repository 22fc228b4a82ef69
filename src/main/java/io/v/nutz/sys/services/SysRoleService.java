/*
 * Role-side entry for clearing cached Shiro authorization data.
 */
package io.v.nutz.sys.services;

public interface SysRoleService {

    /**
     * 清除登录域缓存的授权信息, 使角色变更立即生效
     */
    void clearCache();
}
