/*
 * Maps one row that links a delegation to a grassroots union within a congress, so a delegation
 * spans several unions through several rows. Unlike the other entities, it does not implement
 * Serializable.
 */
package io.v.nutz.workersCongress.model;

import lombok.Data;
import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.EL;
import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.Prev;
import org.nutz.dao.entity.annotation.Table;

@Data
@Table("workers_congress_delegation_make_up_union")
public class DelegationMakeUpUnion {
    @Name
    @Comment("id")
    @Column
    @ColDefine(type=ColType.VARCHAR,width=32)
    @Prev(els=@EL("uuid()"))
    private String id;
    /**
     * Holds a Delegation id, though this column allows 100 characters against that id's 32.
     */
    @Column
    @Comment("代表团id")
    @ColDefine(type=ColType.VARCHAR,width=100)
    private String dbt_id;
    @Column
    @Comment("基层工会id")
    @ColDefine(type=ColType.VARCHAR,width=32)
    private String union_id;
    @Column
    @Comment("所属工代会id")
    @ColDefine(type=ColType.VARCHAR,width=32)
    private String gdh_id;

}
