/*
 * Stand-in of the platform for running here: the file view of an assignment, from rows of standin_assignmentfileview
 * (assignment, employee, fileview) and the groups and fields of that hspm_fileviewconfigtpl.
 */
package kd.sdk.hr.hspm.business.internal.approval;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import standin.Store;

public class FileViewSupport {

    public static long getFileViewIdByAssignmentId(Long assignmentId, Long employeeId, String source) {
        DynamicObject[] views = Store.load("standin_assignmentfileview", new QFilter("assignment", "=", assignmentId).and("employee", "=", employeeId).toArray(), null);
        return views.length == 0 ? 0L : views[0].getLong("fileview");
    }

    /** The fields of the file view's group of that entity, by field number. */
    public static Map<String, Map<String, Object>> getFileViewField(long fileViewId, String entityNumber, String source) {
        Map<String, Map<String, Object>> fields = new LinkedHashMap<>();
        DynamicObject template = Store.find("hspm_fileviewconfigtpl", fileViewId);
        if (template != null) {
            template.getDynamicObjectCollection("groupentity").stream().filter(group -> entityNumber.equals(group.getString("groupnumber")))
                    .flatMap(group -> group.getDynamicObjectCollection("fieldentity").stream())
                    .forEach(field -> fields.put(field.getString("fieldnumber"), HRDynamicObjectUtils.convertDynamicObjectToMap(field)));
        }
        return fields;
    }

    /** The audited fields of the file view's group of that entity, comma separated. */
    public static String getAuditField(String entityNumber, long fileViewId) {
        return getFileViewField(fileViewId, entityNumber, "1").entrySet().stream().filter(field -> Boolean.TRUE.equals(field.getValue().get("isaudit")))
                .map(Map.Entry::getKey).collect(Collectors.joining(","));
    }
}
