/*
 * Writes one message into an Elasticsearch index through the shared client and logs the start and
 * end times in milliseconds. Each call wraps the client in a new IndexDocument. Exceptions are
 * logged, not rethrown, so callers get no failure signal.
 */
package com.zalrolia.elasticSearch;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.elasticsearch.client.RestClient;

public class ElasticSearchSender {

	/**
	 * Read from ElasticsearchConnection when this class loads, so the first use of the class
	 * builds the shared client if none exists yet.
	 */
	private static final RestClient client = ElasticsearchConnection.getClient();
	private static Logger _logger = LogManager.getLogger("ElasticsearchSender.class");

	public static void sendToElasticsearch(String indexName, String key, String message){

		_logger.info("Start MessageToElasticsearch:"+System.currentTimeMillis());

		try {
			IndexDocument indexDocument = new IndexDocument(client);

			// Insert message into Elasticsearch
			indexDocument.insertDocument(indexName, key, message);

			_logger.info("end MessageToElasticsearch:"+System.currentTimeMillis());

		} catch (Exception e) {
			_logger.error("Error sending message to Elasticsearch: " + e.getMessage(), e);
		}
	}

}
