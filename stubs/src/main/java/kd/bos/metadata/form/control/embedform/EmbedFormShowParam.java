/* Stand-in of the platform for running here: what an embedded form shows. */
package kd.bos.metadata.form.control.embedform;

public class EmbedFormShowParam {

    private String refEntityNumber;
    private String refFormNumber;
    private String showType;

    public String getRefEntityNumber() {
        return refEntityNumber;
    }

    public void setRefEntityNumber(String refEntityNumber) {
        this.refEntityNumber = refEntityNumber;
    }

    public String getRefFormNumber() {
        return refFormNumber;
    }

    public void setRefFormNumber(String refFormNumber) {
        this.refFormNumber = refFormNumber;
    }

    public String getShowType() {
        return showType;
    }

    public void setShowType(String showType) {
        this.showType = showType;
    }
}
