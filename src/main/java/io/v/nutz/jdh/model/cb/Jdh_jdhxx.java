package io.v.nutz.jdh.model.cb;

/**
 * 届代会信息; 本模块只注入其服务, 未使用任何字段
 */
public class Jdh_jdhxx {
}
