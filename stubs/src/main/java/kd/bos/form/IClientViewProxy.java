/* Stand-in of the platform for running here: the client side of a page. */
package kd.bos.form;

public interface IClientViewProxy {

    void setFieldProperty(String key, String property, Object value);
}
