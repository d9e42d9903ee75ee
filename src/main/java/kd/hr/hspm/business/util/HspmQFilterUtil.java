/*
 * Supplies a filter keeping only rows whose isdeleted field equals the char '0'.
 */
package kd.hr.hspm.business.util;

import kd.bos.orm.query.QFilter;

public class HspmQFilterUtil {

    /**
     * 构建QFilter
     * isdeleted = '0'
     */
    public static QFilter buildNotDeletedQFilter() {
        return  new QFilter("isdeleted", "=", '0');
    }
}
