/*
 * Nutz entity for table workers_congress_representative: a user appointed as representative of a
 * delegation (dbt_id) in a session (gdh_id), with the role that appointment gives. Tests count
 * these rows by userId with gdh_id or dbt_id to check appointments and removals.
 */
package io.v.nutz.workersCongress.model;

import java.io.Serializable;

import lombok.Data;
import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.EL;
import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.Prev;
import org.nutz.dao.entity.annotation.Table;

/**
 * 代表
 *
 */

@Table("workers_congress_representative")
@Data
public class Representative implements Serializable {
    @Column
    @Name
    @Comment("ID")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    @Prev(els = @EL("uuid()"))
    private String id;

    @Column
    @Comment("用户id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String userId;

    @Column
    @Comment("所属代表团id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String dbt_id;

    @Column
    @Comment("所属工代会id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String gdh_id;

    @Column
    @Comment("角色id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String roleId;
}
