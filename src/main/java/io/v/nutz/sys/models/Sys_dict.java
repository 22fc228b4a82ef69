/*
 * Nutz entity for table sys_dict: dictionary entries forming a tree through parentId, each with a
 * name and a code. id is the @Name key and nothing here generates it, so every insert must supply
 * one.
 */
package io.v.nutz.sys.models;

import java.io.Serializable;

import lombok.Data;
import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.Table;

/**
 * 数据字典
 *
 */

@Table("sys_dict")
@Data
public class Sys_dict implements Serializable {
    @Column
    @Name
    @Comment("ID")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String id;

    @Column
    @Comment("父级id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String parentId;

    @Column
    @Comment("名称")
    @ColDefine(type = ColType.VARCHAR, width = 100)
    private String name;

    /**
     * Tests give delegation entries codes such as 01 and 02, by which delegations come back
     * ordered.
     */
    @Column
    @Comment("编码")
    @ColDefine(type = ColType.VARCHAR, width = 50)
    private String code;
}
