// Stand-in for the Kingdee Cosmic class kd.bos.logging.LogFactory: hands out loggers that write warn/error to stderr.
package kd.bos.logging;

public final class LogFactory {

    private LogFactory() {
    }

    public static Log getLog(Class<?> type) {
        return new StderrLog(type.getSimpleName());
    }

    private static final class StderrLog implements Log {
        private final String name;

        private StderrLog(String name) {
            this.name = name;
        }

        @Override
        public void info(String format, Object... args) {
        }

        @Override
        public void warn(String format, Object... args) {
            print("WARN", format, args);
        }

        @Override
        public void error(String format, Object... args) {
            print("ERROR", format, args);
        }

        /**
         * Only the throwable's toString is printed after "cause:", with no stack trace, whereas
         * the platform logger writes the stack trace.
         */
        @Override
        public void error(String message, Throwable cause) {
            print("ERROR", message, new Object[]{cause});
        }

        @Override
        public void error(Throwable cause) {
            print("ERROR", String.valueOf(cause), new Object[0]);
        }

        /** Fills the {} placeholders in order; a Throwable left over is printed as "cause: ...". */
        private void print(String level, String format, Object[] args) {
            StringBuilder text = new StringBuilder(level).append(' ').append(name).append(": ");
            String rest = String.valueOf(format);
            int used = 0;
            int at;
            while (args != null && used < args.length && (at = rest.indexOf("{}")) >= 0) {
                text.append(rest, 0, at).append(args[used++]);
                rest = rest.substring(at + 2);
            }
            text.append(rest);
            if (args != null && used < args.length && args[args.length - 1] instanceof Throwable) {
                text.append(" cause: ").append(args[args.length - 1]);
            }
            System.err.println(text);
        }
    }
}
