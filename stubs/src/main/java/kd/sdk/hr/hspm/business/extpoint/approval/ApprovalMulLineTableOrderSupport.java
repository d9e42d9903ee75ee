/* Stand-in of the platform for running here: the order extensions of approval detail rows, rows of standin_orderext (entityname, orderby). */
package kd.sdk.hr.hspm.business.extpoint.approval;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Store;

public final class ApprovalMulLineTableOrderSupport {

    private ApprovalMulLineTableOrderSupport() {
    }

    public static Map<String, String> treatExtOrderParam() {
        Map<String, String> orders = new HashMap<>();
        for (DynamicObject extension : Store.load("standin_orderext", null, null)) {
            orders.put(extension.getString("entityname"), extension.getString("orderby"));
        }
        return orders;
    }
}
