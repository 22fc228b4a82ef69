package io.v.nutz.jdh.model.db;

/**
 * 届代会代表; 本模块只注入其服务, 未使用任何字段
 */
public class Jdh_db {
}
