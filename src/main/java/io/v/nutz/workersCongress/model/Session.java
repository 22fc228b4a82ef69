/*
 * Maps one session of the workers congress, with its year, term and sitting, full name, start time
 * and open flag. Lombok supplies the accessors, and Nutz assigns the uuid() id before insert.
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
 * 届
 *
 */

@Table("workers_congress_session")
@Data
public class Session implements Serializable{
    @Column
    @Name
    @Comment("ID")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    @Prev(els = @EL("uuid()"))
    private String id;

    @Column
    @Comment("年度")
    @ColDefine(type = ColType.INT)
    private Integer year;

    /**
     * Term and sitting are text of up to 10 characters, so sorting them as strings puts "10"
     * before "2".
     */
    @Column
    @Comment("届")
    @ColDefine(type = ColType.VARCHAR, width = 10)
    private String gdhJs;

    @Column
    @Comment("次")
    @ColDefine(type = ColType.VARCHAR, width = 10)
    private String gdhCs;

    @Column
    @Comment("全称")
    @ColDefine(type = ColType.VARCHAR, width = 50)
    private String gdhAllName;

    /**
     * Free text of up to 50 characters with no enforced format.
     */
    @Column
    @Comment("开启时间")
    @ColDefine(type = ColType.VARCHAR, width = 50)
    private String startTime;

    /**
     * A Boolean, so an edit that does not pass it (updateIgnoreNull) leaves it as it is.
     */
    @Column
    @Comment("开启状态")
    @ColDefine(type = ColType.BOOLEAN)
    private Boolean startState;

}
