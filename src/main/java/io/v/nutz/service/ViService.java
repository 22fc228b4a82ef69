/*
 * Entity service contract for type T, adding a paged query driven by PageForm and raw SQL results
 * mapped onto any entity class E, not only T.
 */
package io.v.nutz.service;

import cn.wizzer.framework.base.service.BaseService;
import cn.wizzer.framework.page.Pagination;

import io.v.nutz.modules.models.PageForm;

import java.util.List;

import org.nutz.dao.sql.Sql;

public interface ViService<T> extends BaseService<T> {

    /**
     * 按分页参数查询, 行为 Map
     */
    Pagination list(PageForm pageForm, Sql sql);

    /**
     * 查询结果按列名映射为 klass 的实例
     */
    <E> List<E> listEntity(Sql sql, Class<E> klass);
}
