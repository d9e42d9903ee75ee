/* Stand-in of the platform for running here: the organisation tree's root. */
package kd.hr.hbp.business.util;

public final class OrgServiceUtil {

    /** The stand-in's root administrative organisation. */
    private static final long ADMIN_ROOT_ORG_ID = 100000L;

    private OrgServiceUtil() {
    }

    public static Long getAdminRootOrgId() {
        return ADMIN_ROOT_ORG_ID;
    }
}
