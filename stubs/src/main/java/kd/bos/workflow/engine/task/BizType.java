/* Stand-in of the platform for running here: the business kind of a to-do. */
package kd.bos.workflow.engine.task;

import kd.bos.dataentity.entity.LocaleString;

public class BizType {

    private LocaleString name;
    private String number;

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
