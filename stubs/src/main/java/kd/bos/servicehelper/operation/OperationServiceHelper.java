/* Stand-in of the platform for running here: runs an operation on rows; save-like operations write them to the store. */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import standin.Store;

public final class OperationServiceHelper {

    private OperationServiceHelper() {
    }

    /** Submit and audit move the stored bills to status B and C. */
    public static OperationResult executeOperate(String operationKey, String entityNumber, Object[] pkIds, OperateOption option) {
        DynamicObject[] rows = Store.load(entityNumber, new QFilter("id", "in", pkIds).toArray(), null);
        for (DynamicObject row : rows) {
            row.set("billstatus", "submit".equals(operationKey) ? "B" : "audit".equals(operationKey) ? "C" : row.get("billstatus"));
        }
        return executeOperate(operationKey, entityNumber, rows, option);
    }

    public static OperationResult executeOperate(String operationKey, String entityNumber, DynamicObject[] dataEntities, OperateOption option) {
        OperationResult result = new OperationResult();
        for (DynamicObject row : dataEntities) {
            Store.save(row);
            result.getSuccessPkIds().add(row.getPkValue());
        }
        return result;
    }
}
