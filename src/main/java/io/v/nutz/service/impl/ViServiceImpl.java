/*
 * Generic ViService on top of BaseServiceImpl, which keeps the Dao passed to the constructor. list
 * passes the form's page number and size, with the Sql, to listPageMap; listEntity runs the Sql
 * itself and maps each row onto klass.
 */
package io.v.nutz.service.impl;

import cn.wizzer.framework.base.service.BaseServiceImpl;
import cn.wizzer.framework.page.Pagination;

import io.v.nutz.modules.models.PageForm;
import io.v.nutz.service.ViService;

import java.util.List;

import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;

/**
 * 通用服务; 直接在 Ioc 配置中声明时, 由 entityType 指定模型
 */
public class ViServiceImpl<T> extends BaseServiceImpl<T> implements ViService<T> {

    public ViServiceImpl(Dao dao) {
        super(dao);
    }

    @Override
    public Pagination list(PageForm pageForm, Sql sql) {
        return listPageMap(pageForm.getPageNumber(), pageForm.getPageSize(), sql);
    }

    @Override
    public <E> List<E> listEntity(Sql sql, Class<E> klass) {
        sql.setCallback(Sqls.callback.entities());
        // The entity callback maps columns through this entity metadata, so it must be set before
        // execute.
        sql.setEntity(dao().getEntity(klass));
        dao().execute(sql);
        return sql.getList(klass);
    }
}
