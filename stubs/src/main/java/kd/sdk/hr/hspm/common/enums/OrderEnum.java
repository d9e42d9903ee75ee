/* Stand-in of the platform for running here: the default order of an entity's records (none here). */
package kd.sdk.hr.hspm.common.enums;

public enum OrderEnum {
    ;

    public static String getEntityNameByCode(String entityNumber) {
        return null;
    }
}
