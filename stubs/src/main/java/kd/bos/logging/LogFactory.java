/* Stand-in of the platform for running here: loggers that write to standard error. */
package kd.bos.logging;

import java.util.Arrays;

public final class LogFactory {

    private LogFactory() {
    }

    public static Log getLog(Class<?> owner) {
        return new Log() {
            private void write(String level, String message, Object[] args) {
                System.err.println(level + " " + owner.getSimpleName() + ": " + message + (args.length == 0 ? "" : " " + Arrays.toString(args)));
            }

            // Debug messages are always dropped here, whereas the platform's logger writes them
            // when debug logging is enabled.
            @Override
            public void debug(String message, Object... args) {
            }

            @Override
            public void info(String message, Object... args) {
                write("INFO", message, args);
            }

            @Override
            public void warn(String message, Object... args) {
                write("WARN", message, args);
            }

            @Override
            public void error(String message, Object... args) {
                write("ERROR", message, args);
            }

            @Override
            public void error(Throwable error) {
                write("ERROR", String.valueOf(error), new Object[0]);
            }
        };
    }
}
