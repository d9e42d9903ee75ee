/* Stand-in of the platform for running here: the relations shown in a file's header. */
package kd.sdk.hr.hspm.common.model;

import java.util.List;
import java.util.Map;

public class FileRelationModel {

    private List<Map<String, Object>> superList;
    private List<Map<String, Object>> depChargeInfoList;

    public List<Map<String, Object>> getSuperList() {
        return superList;
    }

    public void setSuperList(List<Map<String, Object>> superList) {
        this.superList = superList;
    }

    public List<Map<String, Object>> getDepChargeInfoList() {
        return depChargeInfoList;
    }

    public void setDepChargeInfoList(List<Map<String, Object>> depChargeInfoList) {
        this.depChargeInfoList = depChargeInfoList;
    }
}
