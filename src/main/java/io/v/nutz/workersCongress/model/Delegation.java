/*
 * Maps one row of the workers_congress_delegation table for Nutz Dao, with Lombok generating
 * accessors, equals, hashCode and toString. Before an insert, Nutz evaluates uuid() into id, so
 * callers need not set it. Each column takes its field name.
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
 * 代表团
 *
 */

@Table("workers_congress_delegation")
@Data
public class Delegation implements Serializable{
    @Column
    @Name
    @Comment("id")
    @ColDefine(type= ColType.VARCHAR,width=32)
    @Prev(els=@EL("uuid()"))
    private String id;
    @Column
    @Comment("代表团名称")
    @ColDefine(type= ColType.VARCHAR,width=100)
    private String dbt_name;
    /**
     * Links the delegation to its congress by id as plain text; no foreign key is declared here.
     */
    @Column
    @Comment("所属工代会id")
    @ColDefine(type= ColType.VARCHAR,width=32)
    private String gdh_id;
    /**
     * Free text of up to 50 characters; the mapping imposes no date type or format.
     */
    @Column
    @Comment("创建时间")
    @ColDefine(type= ColType.VARCHAR,width=50)
    private String found_time;
    @Column
    @Comment("代表团编码")
    @ColDefine(type= ColType.VARCHAR,width=50)
    private String code;
}
