/*
 * User-side queries returning rows as NutMap, plus clearing cached authorization data.
 */
package io.v.nutz.sys.services;

import java.util.List;

import org.nutz.dao.sql.Sql;
import org.nutz.lang.util.NutMap;

public interface SysUserService {

    List<NutMap> listMap(Sql sql);

    /**
     * 清除登录域缓存的授权信息, 使角色变更立即生效
     */
    void clearCache();
}
