/*
 * Checks that a search on an index that doesn't exist gives null, and that TimestampCalc orders
 * timestamps as instants.
 */
package com.zalrolia.portJourneyConsumer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.zalrolia.elasticSearch.ElasticsearchConnection;

import java.util.List;

import org.junit.jupiter.api.Test;

class RetrieveDataFromElasticSearchTest {

	@Test
	void failedSearchGivesNull() {
		String journey = new RetrieveDataFromElasticSearch().aggregateDocuments("no-such-index-" + System.nanoTime(), "P1", "1",
				ElasticsearchConnection.getClient());
		assertNull(journey);
	}

	@Test
	void timestampBoundsAreInstantsNotText() {
		TimestampCalc timestampCalc = new TimestampCalc();
		// As text, 10:00:00.5Z sorts before 10:00:00Z because '.' comes before 'Z'. As instants it
		// is later, and it comes back printed as 10:00:00.500Z.
		timestampCalc.setTimestamps(List.of("2026-12-17T10:00:00.5Z", "2026-12-17T10:00:00Z"));
		timestampCalc.calcTimestampMinMax();
		assertEquals("2026-12-17T10:00:00Z", timestampCalc.getMinTimestamp());
		assertEquals("2026-12-17T10:00:00.500Z", timestampCalc.getMaxTimestamp());

		// With no timestamps at all, the minimum is null.
		timestampCalc.setTimestamps(List.of());
		timestampCalc.calcTimestampMinMax();
		assertNull(timestampCalc.getMinTimestamp());
	}
}
