/* Stand-in of the platform for running here: how a timeline entity's rows are kept. */
package kd.hrmp.hrpi.business.infrastructure.timeline.dao;

import java.util.Set;

import kd.hr.hbp.common.constants.timeline.TimelineModelTypeEnum;

public class TimelineEntityConf {

    private Set<String> logicKey;
    private TimelineModelTypeEnum modelTypeEnum;
    private boolean cover;
    private boolean startDateLimit;

    public Set<String> getLogicKey() {
        return logicKey;
    }

    public void setLogicKey(Set<String> logicKey) {
        this.logicKey = logicKey;
    }

    public TimelineModelTypeEnum getModelTypeEnum() {
        return modelTypeEnum;
    }

    public void setModelTypeEnum(TimelineModelTypeEnum modelTypeEnum) {
        this.modelTypeEnum = modelTypeEnum;
    }

    public boolean isCover() {
        return cover;
    }

    public void setCover(boolean cover) {
        this.cover = cover;
    }

    public boolean isStartDateLimit() {
        return startDateLimit;
    }

    public void setStartDateLimit(boolean startDateLimit) {
        this.startDateLimit = startDateLimit;
    }
}
