/* Stand-in of the platform for running here: a form embedded in a page. */
package kd.bos.metadata.form.control.embedform;

import kd.bos.metadata.form.ControlAp;

public class EmbedFormAp extends ControlAp<Object> {

    private EmbedFormShowParam showParam;

    public EmbedFormShowParam getShowParam() {
        return showParam;
    }

    public void setShowParam(EmbedFormShowParam showParam) {
        this.showParam = showParam;
    }
}
