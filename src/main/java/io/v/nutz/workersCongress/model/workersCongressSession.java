/*
 * Maps one row of the workers_congress_session table through Nutz Dao annotations, while Lombok
 * @Data generates the getters, setters, equals, hashCode and toString.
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

@Data
@Table("workers_congress_session")
public class workersCongressSession implements Serializable {

    @Column
    @Name
    @Comment("ID")
    @ColDefine(type = ColType.VARCHAR,width = 32)
    @Prev(els = @EL("uuid()"))
    private String id;

    @Column
    @Comment("年度")
    @ColDefine(type = ColType.INT)
    private Integer year;

    @Column
    @Comment("届")
    @ColDefine(type = ColType.VARCHAR,width = 10)
    private String gdhJs;

    @Column
    @Comment("次")
    @ColDefine(type = ColType.VARCHAR,width = 10)
    private String gdhCs;

    @Column
    @Comment("全称")
    @ColDefine(type = ColType.VARCHAR,width = 50)
    private String gdhAllName;

    @Column
    @Comment("开启时间")
    @ColDefine(type = ColType.VARCHAR,width = 50)
    private String startTime;

    /**
     * Primitive boolean, so a freshly built session reads as false and this column is never null.
     */
    @Column
    @Comment("开启状态")
    @ColDefine(type = ColType.BOOLEAN)
    private boolean startState;

}
