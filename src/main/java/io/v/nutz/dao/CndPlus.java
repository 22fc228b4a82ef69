/*
 * Cnd that can be built up with conditions that drop themselves when their value is null or blank.
 */
package io.v.nutz.dao;

import io.v.nutz.base.utils.Vi;

import org.nutz.dao.Cnd;

public class CndPlus extends Cnd {

    public static CndPlus create() {
        return new CndPlus();
    }

    /**
     * 值为空时忽略该条件
     */
    public CndPlus andExcludeEmpty(String name, String op, Object value) {
        Vi.cndPlus(this, name, op, value);
        return this;
    }
}
