/* Stand-in of the platform for running here: an html control of an open page, with the content it was given. */
package kd.bos.form.control;

public class Html extends Control {

    private String content;

    public Html(String key) {
        super(key);
    }

    public String getContent() {
        return content;
    }

    public void setConent(String content) {
        this.content = content;
    }
}
