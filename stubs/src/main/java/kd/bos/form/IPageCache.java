/* Stand-in of the platform for running here: a page's cache of texts. */
package kd.bos.form;

public interface IPageCache {

    void put(String key, String value);

    String get(String key);

    void putBigObject(String key, String value);

    String getBigObject(String key);
}
