/*
 * Writes JSON documents into an Elasticsearch index over a RestClient supplied by the caller.
 * insertDocument first calls createIndex. createIndex asks checkIndexExists with a HEAD request
 * and sends a PUT unless the answer is 200. insertDocument then posts the document under the
 * caller's key with a millisecond timestamp appended. checkIndexExists and createIndex log and
 * rethrow IOException, while insertDocument catches all exceptions and only logs them.
 */
package com.zalrolia.elasticSearch;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.elasticsearch.client.Request;
import org.elasticsearch.client.Response;
import org.elasticsearch.client.RestClient;

public class IndexDocument {

	private static final Logger _logger = LogManager.getLogger(IndexDocument.class);
	/**
	 * Not closed here. Callers create a new IndexDocument around the same shared client for each
	 * write.
	 */
	private final RestClient client;

	public IndexDocument(RestClient client) {
		this.client = client;
	}

	// Method to check if an index exists
	public boolean checkIndexExists(String indexName) throws IOException {
		try {
			Request request = new Request("HEAD", "/" + indexName);
			Response response = client.performRequest(request);

			// Example: 200 means present and 404 means absent. Any other code, say 403, is logged
			// and treated as absent, which makes createIndex attempt a PUT.
			int statusCode = response.getStatusLine().getStatusCode();

			if (statusCode == 200) {
				// Index exists
				return true;
			} else if (statusCode == 404) {
				// Index does not exist
				return false;
			} else {
				_logger.error("Unexpected response status: " + statusCode + " while checking index: " + indexName);
				return false;
			}
		} catch (IOException e) {
			_logger.error("Error checking if index exists: " + indexName, e);
			throw e; // Propagate the exception
		}
	}

	// Method to create an index if it does not already exist
	public void createIndex(String indexName) throws IOException {
		try {
			// Check and create are separate requests, so concurrent callers can both send the PUT
			// for the same index. The loser's 400 is returned, not thrown, so its insert goes on.
			if (!checkIndexExists(indexName)) {
				// Index does not exist, so we create it
				Request request = new Request("PUT", "/" + indexName);
				request.addParameter("ignore", "400");

				Response response = client.performRequest(request);

				int statusCode = response.getStatusLine().getStatusCode();
				// Both 200 and 201 count as created. Any other code is only logged, so
				// insertDocument still posts the document.
				if (statusCode == 200 || statusCode == 201) {
					_logger.info("Index " + indexName + " created successfully.");
				} else {
					_logger.error("Failed to create index " + indexName + ". Status: " + statusCode);
				}
			} else {
				_logger.info("Index " + indexName + " already exists.");
			}
		} catch (IOException e) {
			_logger.error("Error creating index: " + indexName, e);
			throw e; 
		}
	}

	
	public void insertDocument(String indexName, String key, String jsonString) {
	    try {
	        _logger.info("Starting document insertion for key: " + key + " in index: " + indexName);

	        createIndex(indexName);
	        _logger.info("Index " + indexName + " verified or created.");

	        // A new formatter is made on each call. Local time is written to the millisecond, so
	        // key abc becomes abc_ followed by 17 digits: year, month, day, hour, minute, second
	        // and millisecond.
	        String timestamp = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
	        String versionedKey = key + "_" + timestamp;

	        _logger.info("Generated versioned key: " + versionedKey);

	        // indexName and the versioned key go into the path exactly as given, with no encoding.
	        String url = "/" + indexName + "/_doc/" + versionedKey;
	        _logger.info("Constructed URL for Elasticsearch request: " + url);

	        Request request = new Request("POST", url);
	        request.setJsonEntity(jsonString);
	        
	        _logger.info("Request prepared to insert document with key: " + versionedKey);

	        Response response = client.performRequest(request);

	        int statusCode = response.getStatusLine().getStatusCode();
	        _logger.info("Response received with status code: " + statusCode);

	        // The same 200 or 201 rule as in createIndex; any other code is logged, and the method
	        // returns normally.
	        if (statusCode == 200 || statusCode == 201) {
	            _logger.info("Document inserted successfully with key: " + versionedKey + " in index: " + indexName);
	        } else {
	            _logger.error("Failed to insert document with key: " + versionedKey + " in index: " + indexName + ". Status: " + statusCode);
	        }

	    } catch (IOException e) {
	    	// Each failure is printed to standard error and also logged, and the method returns
	    	// normally either way.
	    	e.printStackTrace();
	        _logger.error("IO Error inserting document with key: " + key + " in index: " + indexName, e);
	    } catch (Exception e) {
	    	e.printStackTrace();
	        _logger.error("Unexpected Error inserting document with key: " + key + " in index: " + indexName, e);
	    }
	}


}
