/* Stand-in of the platform for running here: application parameters, rows of standin_appparam (appid, key, value; a value "true"/"false" is a Boolean). */
package kd.sdk.hr.hpfs.business.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public final class AppParamUtil {

    private AppParamUtil() {
    }

    public static Object getAppParam(String appId, long orgId, String key) {
        DynamicObject param = QueryServiceHelper.queryOne("standin_appparam", "value", new QFilter("appid", "=", appId).and("key", "=", key).toArray());
        return param == null ? null : param.get("value");
    }
}
