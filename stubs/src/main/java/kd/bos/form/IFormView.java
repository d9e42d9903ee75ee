/* Stand-in of the platform for running here: an open form page. */
package kd.bos.form;

public interface IFormView {

    String getPageId();

    FormShowParameter getFormShowParameter();

    void showForm(FormShowParameter parameter);
}
