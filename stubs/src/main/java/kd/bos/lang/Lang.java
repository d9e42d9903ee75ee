/* Stand-in of the platform for running here: a language. */
package kd.bos.lang;

public enum Lang {
    zh_CN,
    en_US;

    public String getLangTag() {
        return name();
    }
}
