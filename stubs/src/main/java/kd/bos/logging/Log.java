// Stand-in for the Kingdee Cosmic interface kd.bos.logging.Log: info does nothing; warn and error print to stderr.
package kd.bos.logging;

public interface Log {

    void info(String format, Object... args);

    void warn(String format, Object... args);

    void error(String format, Object... args);

    void error(String message, Throwable cause);

    void error(Throwable cause);
}
