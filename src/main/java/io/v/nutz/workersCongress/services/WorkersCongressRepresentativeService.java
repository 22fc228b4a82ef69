/*
 * Declares the representative service on top of the generic ViService and carries the row shape
 * used when representatives are exported to a spreadsheet. queryData is the single custom query;
 * its implementation joins representatives with user, delegation and role data and, depending on
 * the paging arguments, returns either ordinary rows, a paged result or a list of db_excel_data
 * rows. db_excel_data holds only the seven columns written to the sheet, each labelled through
 * easypoi's @Excel annotation. Its accessors, equals, hashCode and toString compare and print all
 * seven fields.
 */
package io.v.nutz.workersCongress.services;

import cn.afterturn.easypoi.excel.annotation.Excel;

import io.v.nutz.modules.models.PageForm;
import io.v.nutz.service.ViService;
import io.v.nutz.workersCongress.model.Representative;

import java.io.Serializable;

import org.nutz.dao.Cnd;

public interface WorkersCongressRepresentativeService extends ViService<Representative> {
    /**
     * Returns Object because the concrete result type depends on the flags: isPage true with a
     * null pageForm yields db_excel_data rows, isPage false yields an unpaged list, and anything
     * else yields a paged result.
     */
    public Object queryData(Cnd cnd, PageForm pageForm, boolean isPage);

    /**
     * Plain Serializable holder with a no-argument constructor and setters, so query results can
     * be mapped into it by column name. Field names match the SQL aliases: loginname, username,
     * sex, mobile, dbt_name, unionname, unitname.
     */
    class db_excel_data implements Serializable {
        @Excel(name = "工号", width = 20)
        private String loginname;

        @Excel(name = "姓名", width = 20)
        private String username;

        @Excel(name = "性别", width = 10)
        private String sex;

        @Excel(name = "联系方式", width = 20)
        private String mobile;

        @Excel(name = "所属代表团", width = 30)
        private String dbt_name;

        @Excel(name = "所属工会", width = 30)
        private String unionname;

        @Excel(name = "所属单位", width = 30)
        private String unitname;

        public String getLoginname() {
            return loginname;
        }

        public String getUsername() {
            return username;
        }

        public String getSex() {
            return sex;
        }

        public String getMobile() {
            return mobile;
        }

        public String getDbt_name() {
            return dbt_name;
        }

        public String getUnionname() {
            return unionname;
        }

        public String getUnitname() {
            return unitname;
        }

        public void setLoginname(String loginname) {
            this.loginname = loginname;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public void setDbt_name(String dbt_name) {
            this.dbt_name = dbt_name;
        }

        public void setUnionname(String unionname) {
            this.unionname = unionname;
        }

        public void setUnitname(String unitname) {
            this.unitname = unitname;
        }

        /**
         * Two rows are equal only when all seven fields match, with null counted equal only to
         * null; it checks identity first, then type, then each field in declaration order.
         */
        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof db_excel_data)) return false;
            final db_excel_data other = (db_excel_data) o;
            // Asking the other object's canEqual keeps equality symmetric when a subclass
            // overrides canEqual to refuse instances of this base class.
            if (!other.canEqual(this)) return false;
            final Object this_loginname = this.getLoginname();
            final Object other_loginname = other.getLoginname();
            if (this_loginname == null ? other_loginname != null : !this_loginname.equals(other_loginname))
                return false;
            final Object this_username = this.getUsername();
            final Object other_username = other.getUsername();
            if (this_username == null ? other_username != null : !this_username.equals(other_username)) return false;
            final Object this_sex = this.getSex();
            final Object other_sex = other.getSex();
            if (this_sex == null ? other_sex != null : !this_sex.equals(other_sex)) return false;
            final Object this_mobile = this.getMobile();
            final Object other_mobile = other.getMobile();
            if (this_mobile == null ? other_mobile != null : !this_mobile.equals(other_mobile)) return false;
            final Object this_dbt_name = this.getDbt_name();
            final Object other_dbt_name = other.getDbt_name();
            if (this_dbt_name == null ? other_dbt_name != null : !this_dbt_name.equals(other_dbt_name)) return false;
            final Object this_unionname = this.getUnionname();
            final Object other_unionname = other.getUnionname();
            if (this_unionname == null ? other_unionname != null : !this_unionname.equals(other_unionname))
                return false;
            final Object this_unitname = this.getUnitname();
            final Object other_unitname = other.getUnitname();
            if (this_unitname == null ? other_unitname != null : !this_unitname.equals(other_unitname)) return false;
            return true;
        }

        /**
         * Subclasses that add state should override this, so base instances never compare equal to
         * them.
         */
        protected boolean canEqual(final Object other) {
            return other instanceof db_excel_data;
        }

        /**
         * Folds each field into the result with multiplier 59 and uses 43 for a null field; with
         * all fields null the first two steps give 1*59+43=102, then 102*59+43=6061. Later steps
         * overflow int silently, which is harmless for a hash.
         */
        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            final Object $loginname = this.getLoginname();
            result = result * PRIME + ($loginname == null ? 43 : $loginname.hashCode());
            final Object $username = this.getUsername();
            result = result * PRIME + ($username == null ? 43 : $username.hashCode());
            final Object $sex = this.getSex();
            result = result * PRIME + ($sex == null ? 43 : $sex.hashCode());
            final Object $mobile = this.getMobile();
            result = result * PRIME + ($mobile == null ? 43 : $mobile.hashCode());
            final Object $dbt_name = this.getDbt_name();
            result = result * PRIME + ($dbt_name == null ? 43 : $dbt_name.hashCode());
            final Object $unionname = this.getUnionname();
            result = result * PRIME + ($unionname == null ? 43 : $unionname.hashCode());
            final Object $unitname = this.getUnitname();
            result = result * PRIME + ($unitname == null ? 43 : $unitname.hashCode());
            return result;
        }

        /**
         * Prints every field, including mobile, so whatever logs this string also receives contact
         * data.
         */
        public String toString() {
            return "WorkersCongressRepresentativeService.db_excel_data(loginname=" + this.getLoginname() + ", username=" + this.getUsername() + ", sex=" + this.getSex() + ", mobile=" + this.getMobile() + ", dbt_name=" + this.getDbt_name() + ", unionname=" + this.getUnionname() + ", unitname=" + this.getUnitname() + ")";
        }
    }
}
