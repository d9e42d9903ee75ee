/* Stand-in of the platform for running here: the applications whose parameters are read. */
package kd.sdk.hr.hpfs.common.enums;

public enum AppParamEnum {
    COMMON("hpfs");

    private final String appId;

    AppParamEnum(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }
}
