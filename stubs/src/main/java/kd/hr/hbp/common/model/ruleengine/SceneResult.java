/* Stand-in of the platform for running here: the result of a scene of the rule engine. */
package kd.hr.hbp.common.model.ruleengine;

import java.util.List;

public class SceneResult {

    private final List<PolicyResult> policyResults;

    public SceneResult(List<PolicyResult> policyResults) {
        this.policyResults = policyResults;
    }

    public List<PolicyResult> getPolicyResults() {
        return policyResults;
    }
}
