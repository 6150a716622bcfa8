// Stands in for the host platform's log: writes to standard error.
package kd.bos.logging;

public class Log {
    public void info(String message, Object arg) {
        System.err.println("INFO " + message + " " + arg);
    }

    public void error(String message, Throwable e) {
        System.err.println("ERROR " + message + " " + e);
    }
}
