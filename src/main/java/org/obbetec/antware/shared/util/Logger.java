/*
 * Wraps a log4j logger behind the project's own level names, so callers use debug, info, fatal,
 * finer and finest without importing log4j.
 */
package org.obbetec.antware.shared.util;

/**
 * Thin wrapper over a log4j logger; finer and finest both log at log4j's TRACE level.
 */
public class Logger {

    private org.apache.log4j.Logger log;

    /**
     * Creates a logger over the log4j logger of the given name.
     */
    public Logger(String pName) {
        // log4j returns the same logger for the same name, so wrappers made with one name share
        // its level and appenders.
        log = org.apache.log4j.Logger.getLogger(pName);
    }

    /**
     * Logs the message at debug level.
     */
    public void debug(Object pMessage) {
        log.debug(pMessage);
    }

    /**
     * Logs the message at info level.
     */
    public void info(Object pMessage) {
        log.info(pMessage);
    }

    /**
     * Logs the message at fatal level.
     */
    public void fatal(Object pMessage) {
        log.fatal(pMessage);
    }

    /**
     * Logs the message at log4j's TRACE level.
     */
    public void finer(Object pMessage) {
        log.trace(pMessage);
    }

    /**
     * Logs the message at log4j's TRACE level.
     */
    public void finest(Object pMessage) {
        log.trace(pMessage);
    }

    /**
     * Tells whether debug messages are logged.
     */
    public boolean isDebugEnabled() {
        return log.isDebugEnabled();
    }

    /**
     * Tells whether finer messages are logged.
     */
    public boolean isFinerEnabled() {
        // This and isFinestEnabled both ask for TRACE, so enabling one enables the other; callers
        // can test them before building a costly message.
        return log.isTraceEnabled();
    }

    /**
     * Tells whether finest messages are logged.
     */
    public boolean isFinestEnabled() {
        return log.isTraceEnabled();
    }
}
