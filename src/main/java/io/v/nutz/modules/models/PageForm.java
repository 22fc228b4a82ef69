/*
 * Paging and search input; page 1 with 10 rows when nothing is set, accessors from Lombok @Data.
 */
package io.v.nutz.modules.models;

import lombok.Data;

/**
 * 分页与搜索参数
 */
@Data
public class PageForm {
    private Integer pageNumber = 1;
    private Integer pageSize = 10;
    private String searchName;
    private String searchKeyword;
}
