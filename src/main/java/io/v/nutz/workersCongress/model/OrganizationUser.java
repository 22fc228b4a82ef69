/*
 * Maps a user's place in an organization of a congress, one row per pairing. Lombok supplies the
 * accessors, and Nutz assigns a uuid() id before insert. The organization's name and code are
 * stored in the row beside organization_id, so they hold whatever was written and this mapping
 * never refreshes them.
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
 * 机构与用户
 *
 */

@Table("workers_congress_organization_user")
@Data
public class OrganizationUser implements Serializable {
    @Column
    @Name
    @Comment("ID")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    @Prev(els = @EL("uuid()"))
    private String id;

    @Column
    @Comment("用户id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String user_id;

    /**
     * This is a nullable Integer. The codes 1 to 3 are only documented, and nothing here rejects
     * other values.
     */
    @Column
    @Comment("用户身份1。组员2.副主任3，主任")
    @ColDefine(type = ColType.INT)
    private Integer status;

    @Column
    @Comment("所属工代会")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String gdh_id;

    /**
     * Stored separately from status, so setting one does not set the other.
     */
    @Column
    @Comment("角色id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String role_id;

    @Column
    @Comment("机构id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String organization_id;

    @Column
    @Comment("机构名称")
    @ColDefine(type = ColType.VARCHAR, width = 50)
    private String organization_name;

    @Column
    @Comment("机构编码")
    @ColDefine(type = ColType.VARCHAR, width = 50)
    private String organization_code;
}
