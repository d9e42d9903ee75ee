/* Stand-in of the platform for running here: a matched rule of the rule engine. */
package kd.hr.hbp.common.model.ruleengine;

import java.util.Map;

public class RuleResult {

    private final Map<String, Object> matchResults;

    public RuleResult(Map<String, Object> matchResults) {
        this.matchResults = matchResults;
    }

    public Map<String, Object> getMatchResults() {
        return matchResults;
    }
}
