/*
 * Ioc bean handing out the injected Dao for queries that no entity class is bound to.
 */
package io.v.nutz.base.service;

import org.nutz.dao.Dao;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;

/**
 * 不绑定模型的数据访问入口
 */
@IocBean
public class BaseService {

    @Inject
    private Dao dao;

    public Dao dao() {
        return dao;
    }
}
