/* Stand-in of the platform for running here: the result of one policy of the rule engine. */
package kd.hr.hbp.common.model.ruleengine;

import java.util.List;
import java.util.Map;

public class PolicyResult {

    private final Map<String, Object> rosterResults;
    private final List<RuleResult> ruleResults;
    private final Map<String, Object> defaultResults;

    public PolicyResult(Map<String, Object> rosterResults, List<RuleResult> ruleResults, Map<String, Object> defaultResults) {
        this.rosterResults = rosterResults;
        this.ruleResults = ruleResults;
        this.defaultResults = defaultResults;
    }

    public Map<String, Object> getRosterResults() {
        return rosterResults;
    }

    public List<RuleResult> getRuleResults() {
        return ruleResults;
    }

    public Map<String, Object> getDefaultResults() {
        return defaultResults;
    }
}
