/*
 * Checks that getStrTimeStamp writes a time as fourteen digits, dropping fractions: 09:05:07.25 on
 * that day gives 20261217090507.
 */
package com.zalrolia.msgobject;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Timestamp;
import java.time.LocalDateTime;

import org.junit.jupiter.api.Test;

class TimeManagerTest {

	@Test
	void givesTheFourteenDigitsOfTheTime() {
		Timestamp time = Timestamp.valueOf(LocalDateTime.of(2026, 12, 17, 9, 5, 7, 250_000_000));
		assertEquals("20261217090507", TimeManager.getStrTimeStamp(time));
	}
}
