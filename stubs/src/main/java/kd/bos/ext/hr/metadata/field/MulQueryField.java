/* Stand-in of the platform for running here: a multi-select query field in design metadata. */
package kd.bos.ext.hr.metadata.field;

import kd.bos.metadata.entity.EntityItem;

public class MulQueryField extends EntityItem<Object> {

    private String billFormId = "";

    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }
}
