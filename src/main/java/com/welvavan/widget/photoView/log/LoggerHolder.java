/*
 * Process-wide holder for the active Logger; it starts as DefaultLogger, and setLogger replaces it
 * for all later callers.
 */
package com.welvavan.widget.photoView.log;

@SuppressWarnings("unused")
public final class LoggerHolder {
    private static Logger logger = new DefaultLogger();

    public static void setLogger(Logger customLogger) {
        logger = customLogger;
    }

    public static Logger getLogger() {
        return logger;
    }
}
