/* Stand-in of the platform for running here: finds the pages the host opened. */
package kd.bos.mvc;

import kd.bos.form.IFormView;
import standin.FormView;

public class SessionManager {

    public IFormView getView(String pageId) {
        return FormView.find(pageId);
    }
}
