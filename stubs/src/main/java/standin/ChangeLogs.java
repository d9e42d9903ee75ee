/* Stand-in of the platform for running here: the stand-in's own reader of the hrpi module's change logs (employee, entitynumber, opdate, ...), for running here. */
package standin;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public final class ChangeLogs {

    private ChangeLogs() {
    }

    public static DynamicObject[] query(String entity, List<String> entityNumbers, long employeeId, String orderBy) {
        return Store.load(entity, new QFilter("employee", "=", employeeId).and("entitynumber", "in", entityNumbers).toArray(), orderBy);
    }
}
