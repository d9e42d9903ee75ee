/* Stand-in of the platform for running here: the platform's texts in their default language. */
package kd.bos.bundle;

public final class BosRes {

    private BosRes() {
    }

    public static String get(String project, String key, String text, Object... args) {
        return text;
    }
}
