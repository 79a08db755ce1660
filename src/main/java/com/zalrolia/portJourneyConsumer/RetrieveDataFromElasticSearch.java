/*
 * Builds one port-journey summary for a port ID or phone number. aggregateDocuments sends a bool
 * "should" search to the given Elasticsearch index, walks every returned hit, and folds header and
 * payload fields into a single JSON object. createHeader supplies a fresh header for that object,
 * and TimestampCalc turns the timestamps gathered from the hits into the earliest and latest
 * values. The result is serialized to a string, or is null when the request or parsing fails with
 * IOException.
 */
package com.zalrolia.portJourneyConsumer;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.elasticsearch.client.Request;
import org.elasticsearch.client.Response;
import org.elasticsearch.client.RestClient;

public class RetrieveDataFromElasticSearch {

	private static final Logger logger = LogManager.getLogger(RetrieveDataFromElasticSearch.class);        
	  int syncCorrect=0;
	    /**
	     * Returns the journey as JSON text, or null when the search or response parsing throws
	     * IOException.
	     */
	    public String aggregateDocuments(String index,String portId, String tnNumber, RestClient client) {
	    	// Counts hits of the HTTP-status message type whose HttpStatus is anything but "200
	    	// OK". It is local, so each call starts from zero.
	    	int syncError=0;
	    	ObjectMapper objectMapper = new ObjectMapper();
	    	logger.trace("Inside elastic search retrieval part");

	        ObjectNode rootQuery = objectMapper.createObjectNode();
	        // Asks for up to 10000 hits in one request; no paging follows, so hits beyond that
	        // number are never read.
	        rootQuery.put("size",10000);
	        ObjectNode query = rootQuery.putObject("query");
	        ObjectNode boolQuery = query.putObject("bool");
	        // With minimum_should_match set to 1 below, a document matches when either the port ID
	        // phrase or the phone number matches, so hits for the same number under other port IDs
	        // are included too.
	        ArrayNode shouldClause = boolQuery.putArray("should");
	        ObjectNode matchPortId = shouldClause.addObject().putObject("match_phrase");
	        matchPortId.put("payload.portId", portId);
	        ObjectNode matchNumber = shouldClause.addObject().putObject("match");
	        matchNumber.put("payload.phoneNumber", tnNumber);

	        boolQuery.put("minimum_should_match", 1);
	        
	      
	        try {
	        	String queryString = objectMapper.writeValueAsString(rootQuery);

	            Request request = new Request("POST", "/" +index+ "/_search");
	            request.setJsonEntity(queryString);
	            logger.trace("Query string: " + queryString);

	          
	         // Perform the search request
	            Response response = client.performRequest(request);

	            // Parse the response
	            JsonNode jsonResponse = objectMapper.readTree(response.getEntity().getContent());
	            // hits.hits holds the matching documents, and each element's _source carries the
	            // stored header and payload.
	            JsonNode hits = jsonResponse.get("hits").get("hits");
              
	            ObjectNode headerJson = this.createHeader();
	            ObjectNode payloadJson = objectMapper.createObjectNode();
	            ObjectNode NpcPortJourney = objectMapper.createObjectNode();
	            List<String> timestampArray = new ArrayList<>();
	            ObjectNode msgDetails= objectMapper.createObjectNode();
	            
	                // These are declared outside the loop, so a hit lacking a header or payload
	                // keeps the values from the previous hit.
	                JsonNode header = null;
	                JsonNode payload = null;
	                String timestampStr="";
	                for (JsonNode msgHit : hits) {

	                    JsonNode source = msgHit.get("_source");
	                    if (source.has("header")) {
	                        header = source.get("header");
	                    }
	                     if (source.has("payload")) {
	                        payload = source.get("payload");
	                    }
	                     if (source.has("header")) {
	                    	 timestampStr =header.path("timestamp").asText();
	                    }
	                

	                    // These fields are rewritten on every hit, so subscriberNumber and
	                    // portType end up with the value from the last hit that has the source
	                    // field, while portId, Recipient, Donor and status are constants.
	                    payloadJson.put("portId", portId);

	                    if (payload.has("phoneNumber")){
	                        payloadJson.put("subscriberNumber", payload.get("phoneNumber").asText());
	                    }
	                    payloadJson.put("Recipient", "du");
	                    payloadJson.put("Donor", "etis");
	                    payloadJson.put("status", "completed");
	                
	                    if (payload.has("serviceType")) {
	                        payloadJson.put("portType", payload.get("serviceType").asText());
	                    }
	                    // Only hits whose header type is the HTTP-status type are checked; for
	                    // example, three such hits with statuses "200 OK", "500" and "200 OK" give
	                    // totalSynErrors 1.
	                    if (header != null && header.has("type") && header.path("type").asText().equals("npc-soap-request-response-http-status")) {
	                        if (!payload.path("HttpStatus").asText().equals("200 OK")) {
	                            syncError++;
	                        }
	                    }
	                    // Overwritten on each iteration, so after the loop it holds the final
	                    // count.
	                    payloadJson.put("totalSynErrors", syncError);
	                    // One string is added per hit, even when the hit has no header; in that
	                    // case the previous hit's timestamp, or the initial empty string, is
	                    // added.
	                    timestampArray.add(timestampStr);
	                    // Message-handler payloads are stored whole under their messageID, so two
	                    // hits with the same ID leave only the later one.
	                    if (header != null && header.has("type") && header.path("type").asText().equals("npc-msg-handler")) {
	                        String messageId = payload.get("messageID").asText();
	                        msgDetails.set(messageId, payload);
	                    }
	                }
                    // With no hits the list is empty, both bounds come back null, and initiatedAt
                    // and completedAt are written as JSON null.
                    TimestampCalc timestampCalc =new TimestampCalc();
                    logger.trace("TimestampArray--"+timestampArray);
                    timestampCalc.setTimestamps(timestampArray);
                    timestampCalc.calcTimestampMinMax();
                    logger.trace("minTimestamp--"+timestampCalc.getMinTimestamp());
                    logger.trace("maxTimestamp--"+timestampCalc.getMaxTimestamp());
                    payloadJson.put("initiatedAt", timestampCalc.getMinTimestamp());               
                    payloadJson.put("completedAt", timestampCalc.getMaxTimestamp());
                    payloadJson.set("msgdetails",msgDetails);
                    // The keys are "header" and "Payload" with differing case, and consumers must
                    // read them exactly as written.
                    NpcPortJourney.set("header", headerJson);
                    NpcPortJourney.set("Payload", payloadJson); 
                    logger.trace(objectMapper.writerWithDefaultPrettyPrinter().writeValueAsString(NpcPortJourney));
                    // The compact form is returned; the pretty-printed form above only goes to the
                    // trace log.
                    return objectMapper.writeValueAsString(NpcPortJourney);

	        }
	         catch (IOException ex) {
	            logger.error("Error Ocurred while retrieveing the Data from Elastic Search");
	            return null;
	         }

	    }    
	   
	    /**
	     * Each call yields a new random UUID messageId and the current instant in ISO-8601 UTC
	     * form, so two journeys built from the same hits still get different headers.
	     */
	    public  ObjectNode createHeader() {
	        String messageId = UUID.randomUUID().toString();
	        ObjectMapper objectMapper= new ObjectMapper();
	        ObjectNode headerNode=objectMapper.createObjectNode();
	        headerNode.put("messageId",messageId);
	        headerNode.put("timestamp", Instant.now().toString());
	        headerNode.put("source", "port-summary-builder");
	        headerNode.put("version", "1.0");
	        headerNode.put("type", "npc-port-journey");         
	        return headerNode;
	    }

}
