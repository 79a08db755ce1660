package com.zalrolia;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zalrolia.elasticSearch.ElasticsearchConnection;

import org.elasticsearch.client.Request;
import org.elasticsearch.client.ResponseException;

/**
 * What the tests share: the pattern of a generated key, and a search of the Elasticsearch
 * stand-in by port ID.
 */
public class Services {

	/** A KeyGenerator key: the fixed prefix, the local date-time, a dash and six digits. */
	public static final String KEY = "123e4567-\\d{4}-\\d\\d-\\d\\dT[\\d:.]+-\\d{6}";

	public static final ObjectMapper mapper = new ObjectMapper();

	/**
	 * The hits whose payload.portId is portId, waiting up to 30 seconds for count of them.
	 */
	public static JsonNode search(String index, String portId, int count) throws Exception {
		Request request = new Request("POST", "/" + index + "/_search");
		request.setJsonEntity("{\"query\":{\"bool\":{\"should\":[{\"match_phrase\":{\"payload.portId\":\"" + portId + "\"}}]}}}");
		JsonNode hits = mapper.createArrayNode();
		for (int i = 0; i < 60 && hits.size() < count; i++) {
			try {
				hits = mapper.readTree(ElasticsearchConnection.getClient().performRequest(request).getEntity().getContent()).at("/hits/hits");
			} catch (ResponseException e) {
				// The index is not created yet
			}
			Thread.sleep(hits.size() < count ? 500 : 0);
		}
		return hits;
	}
}
