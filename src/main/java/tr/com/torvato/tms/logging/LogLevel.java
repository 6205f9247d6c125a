package tr.com.torvato.tms.logging;

/**
 * Severity of a log line.
 */
public enum LogLevel {
    /**
     * SysLogger prints the constant's name, so renaming one changes log output.
     */
    INFO,
    WARN,
    ERROR
}
