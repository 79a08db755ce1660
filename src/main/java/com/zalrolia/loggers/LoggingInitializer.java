/*
 * Configures console logging with the log4j 1.x BasicConfigurator, then logs a confirmation. Each
 * call adds another root appender, so it is called once.
 */
package com.zalrolia.loggers;

import org.apache.log4j.BasicConfigurator;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LoggingInitializer {
    private static final Logger logger = LogManager.getLogger(LoggingInitializer.class);

    public static void initializeLogging() {
        BasicConfigurator.configure();
        logger.info("Logging initialized successfully.");
    }
}
