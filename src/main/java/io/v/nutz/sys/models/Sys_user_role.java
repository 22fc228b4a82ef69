/*
 * Nutz entity for table sys_user_role, tying a user to a role within a delegation (dbtid) and a
 * session (jdhid). It has no @Name or @Id column, so a row is found only by matching these values.
 */
package io.v.nutz.sys.models;

import java.io.Serializable;

import lombok.Data;
import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Table;

/**
 * 用户角色, 按工代会与代表团区分
 *
 */

@Table("sys_user_role")
@Data
public class Sys_user_role implements Serializable {
    @Column
    @Comment("用户id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String userId;

    @Column
    @Comment("角色id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String roleId;

    @Column
    @Comment("代表团id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String dbtid;

    @Column
    @Comment("工代会id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String jdhid;
}
