/*
 * Empties the authorization cache of each AuthorizingRealm held by the current Shiro security
 * manager, so changed roles are loaded again at the next check.
 */
package io.v.nutz.sys.services.impl;

import io.v.nutz.sys.services.SysRoleService;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.cache.Cache;
import org.apache.shiro.mgt.RealmSecurityManager;
import org.apache.shiro.realm.AuthorizingRealm;
import org.apache.shiro.realm.Realm;
import org.nutz.ioc.loader.annotation.IocBean;

@IocBean
public class SysRoleServiceImpl implements SysRoleService {

    @Override
    public void clearCache() {
        // The manager must be a RealmSecurityManager, or the cast throws ClassCastException.
        for (Realm realm : ((RealmSecurityManager) SecurityUtils.getSecurityManager()).getRealms()) {
            if (realm instanceof AuthorizingRealm) {
                Cache<Object, ?> cache = ((AuthorizingRealm) realm).getAuthorizationCache();
                // A realm with caching turned off has no cache to clear.
                if (cache != null) {
                    cache.clear();
                }
            }
        }
    }
}
