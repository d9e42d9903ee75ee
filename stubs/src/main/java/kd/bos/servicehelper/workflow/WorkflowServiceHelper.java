/* Stand-in of the platform for running here: running processes are rows of standin_workflow (businesskey, state) in the store. */
package kd.bos.servicehelper.workflow;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

public final class WorkflowServiceHelper {

    private static final String PROCESS = "standin_workflow";

    private WorkflowServiceHelper() {
    }

    private static QFilter[] running(String businessKey) {
        return new QFilter("businesskey", "=", businessKey).and("state", "=", "running").toArray();
    }

    public static boolean inProcess(String businessKey) {
        return Store.load(PROCESS, running(businessKey), null).length > 0;
    }

    public static void abandonByBusienssKey(String businessKey) {
        for (DynamicObject process : Store.load(PROCESS, running(businessKey), null)) {
            process.set("state", "abandoned");
            Store.save(process);
        }
    }
}
