/*
 * Adds optional filter conditions to a Nutz Cnd.
 */
package io.v.nutz.base.utils;

import org.nutz.dao.Cnd;
import org.nutz.lang.Strings;

public class Vi {

    /**
     * 值不为 null 且不为空白时才追加条件
     */
    public static Cnd cndPlus(Cnd cnd, String name, String op, Object value) {
        // Any value is tested through toString, so 0 or false still adds a condition while a blank
        // string does not.
        if (value != null && Strings.isNotBlank(value.toString())) {
            cnd.and(name, op, value);
        }
        return cnd;
    }
}
