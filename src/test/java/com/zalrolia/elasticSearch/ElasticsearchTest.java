/*
 * Checks the Elasticsearch side against a live server. One test writes to an index that did not
 * exist yet; the other closes the shared client and expects the next getClient call to build a new
 * one that still reaches the cluster.
 */
package com.zalrolia.elasticSearch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.zalrolia.Services;

import org.elasticsearch.client.Request;
import org.elasticsearch.client.RestClient;
import org.junit.jupiter.api.Test;

class ElasticsearchTest {

	@Test
	void senderCreatesTheIndexAndStoresUnderTheKeyWithItsSuffix() throws Exception {
		// The nanoTime suffix gives each run an unused index, so checkIndexExists is expected to
		// start out false.
		String index = "sender-" + System.nanoTime();
		String message = "{\"payload\":{\"portId\":\"P1\"}}";
		assertFalse(new IndexDocument(ElasticsearchConnection.getClient()).checkIndexExists(index));

		ElasticSearchSender.sendToElasticsearch(index, "k1", message);

		JsonNode hits = Services.search(index, "P1", 1);
		assertEquals(1, hits.size());
		// The stored id is the given key, an underscore and seventeen digits; only the shape of
		// the suffix is checked, not its value.
		assertTrue(hits.get(0).get("_id").asText().matches("k1_\\d{17}"));
		assertEquals(Services.mapper.readTree(message), hits.get(0).get("_source"));
	}

	@Test
	void closeClientLetsGetClientBuildAWorkingOne() throws Exception {
		RestClient closed = ElasticsearchConnection.getClient();
		new ElasticsearchConnection().closeClient();
		assertFalse(closed.isRunning());

		RestClient client = ElasticsearchConnection.getClient();
		// A new object, not the closed one, proves the closed client was dropped rather than
		// handed out again.
		assertNotSame(closed, client);
		assertEquals(200, client.performRequest(new Request("GET", "/_cluster/health")).getStatusLine().getStatusCode());
	}
}
