/* Stand-in of the platform for running here: reads the rule engine's reply {"policyResults": [{"rosterResults", "ruleResults": [{"matchResults"}], "defaultResults"}]}. */
package kd.hr.hbp.common.model.ruleengine;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class RuleEngineResponseUtils {

    private RuleEngineResponseUtils() {
    }

    @SuppressWarnings("unchecked")
    public static SceneResult transferToSceneResult(Map<String, Object> response) {
        List<PolicyResult> policies = new ArrayList<>();
        Object policyResults = response.get("policyResults");
        if (policyResults instanceof List) {
            for (Map<String, Object> policy : (List<Map<String, Object>>) policyResults) {
                List<RuleResult> rules = new ArrayList<>();
                Object ruleResults = policy.get("ruleResults");
                if (ruleResults instanceof List) {
                    ((List<Map<String, Object>>) ruleResults).forEach(rule -> rules.add(new RuleResult((Map<String, Object>) rule.get("matchResults"))));
                }
                policies.add(new PolicyResult((Map<String, Object>) policy.get("rosterResults"), rules, (Map<String, Object>) policy.get("defaultResults")));
            }
        }
        return new SceneResult(policies);
    }
}
