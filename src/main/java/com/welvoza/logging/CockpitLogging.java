/*
 * Static helpers that write a message code and its parameters to one SLF4J logger at info, warning
 * or error level. Parameters go through Arrays.toString, so code X with a and b logs "X [a, b]";
 * the error variant adds the stack trace.
 */
package com.welvoza.logging;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Messages by code with their parameters, written to the log. */
public final class CockpitLogging {

	private static final Logger LOGGER = LoggerFactory.getLogger(CockpitLogging.class);

	private CockpitLogging() {
	}

	public static void addInfo(String code, String... parameters) {
		LOGGER.info("{} {}", code, Arrays.toString(parameters));
	}

	public static void addWarning(String code, String... parameters) {
		LOGGER.warn("{} {}", code, Arrays.toString(parameters));
	}

	public static void addException(Exception exception, String code, String... parameters) {
		LOGGER.error("{} {}", code, Arrays.toString(parameters), exception);
	}
}
