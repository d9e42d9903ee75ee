/* Stand-in of the platform for running here: the result of an operation on to-dos. */
package kd.bos.workflow.engine.task;

import java.util.ArrayList;
import java.util.List;

public class BatchOperateResult {

    private final List<OperateResult> operateResults = new ArrayList<>();

    public boolean isSuccess() {
        return operateResults.stream().allMatch(OperateResult::isSuccess);
    }

    public List<OperateResult> getOperateResults() {
        return operateResults;
    }

    public String getValidateMsg() {
        return isSuccess() ? "" : "to-do not found";
    }
}
