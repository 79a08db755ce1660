/*
 * Starts the main class in a JVM of its own, once with no options and once with kafka.properties
 * naming a file that doesn't exist. Both starts must exit with status 1.
 */
package com.zalrolia.properties;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zalrolia.portJourneyConsumer.PortJourneyKafkaMain;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class KafkaPortJourneyPropertiesTest {

	@Test
	void startWithoutReadableSettingsEndsWithStatusOne() throws Exception {
		assertEquals(1, start());
		assertEquals(1, start("-Dkafka.properties=" + Path.of("no-such-dir", "kafka.properties")));
	}

	/** Runs PortJourneyKafkaMain in a JVM of its own and returns its exit status. */
	private static int start(String... options) throws Exception {
		// Uses the running JDK's java binary and this test's classpath, so the child loads the
		// same classes.
		List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path")));
		command.addAll(List.of(options));
		command.add(PortJourneyKafkaMain.class.getName());
		Process process = new ProcessBuilder(command).inheritIO().start();
		// If the child is still running after 60 s, exitValue throws IllegalThreadStateException
		// and the test fails.
		process.waitFor(60, TimeUnit.SECONDS);
		return process.exitValue();
	}
}
