/*
 * Runs one Kafka consumer loop per instance. Each record is parsed as a JSON object, reshaped if
 * it carries a request object, and stored in Elasticsearch under a generated key. If its payload
 * has a portId and a newPortStatus equal to the configured success or reject status, related
 * documents are aggregated from the index and the result is published to the output topic. All
 * instances share one static Elasticsearch client, but each instance owns its own KafkaConsumer.
 * shutdown clears the running flag and wakes the consumer; a blocked poll then throws, the general
 * catch logs it, and the finally block closes the consumer.
 */
package com.zalrolia.portJourneyConsumer;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.zalrolia.elasticSearch.ElasticsearchConnection;
import com.zalrolia.elasticSearch.IndexDocument;

import java.time.Duration;
import java.util.Collections;
import java.util.Properties;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.ConsumerRecords;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.elasticsearch.client.RestClient;

public class PortJourneyConsumer implements Runnable {

	private final static Logger logger = LogManager.getLogger(PortJourneyConsumer.class);
	private static final RestClient client = ElasticsearchConnection.getClient();

	/**
	 * volatile so that a flag cleared by shutdown on another thread is seen by the loop.
	 */
	private volatile boolean running = true;
	/**
	 * KafkaConsumer is not thread-safe. Only wakeup may be called from another thread, and
	 * shutdown calls nothing else.
	 */
	private final Consumer<String, String> consumer;
	public String successStat;
	public String rejStat;
	public String indexname;
	public String outputTopic;
	public String bootstrapServers;

	public PortJourneyConsumer(Properties props, String topic, String outputTopic, String bootstrapServers,
			String successStat, String rejStat, String indexName) {
		consumer = new KafkaConsumer<>(props);
		consumer.subscribe(Collections.singletonList(topic));

		this.indexname = indexName;
		this.successStat = successStat;
		this.rejStat = rejStat;
		this.outputTopic = outputTopic;
		this.bootstrapServers = bootstrapServers;
	}

	@Override
	public void run() {

		try {

			RetrieveDataFromElasticSearch retrieveElasticSearch = new RetrieveDataFromElasticSearch();
			PortJourneyProducer producer = new PortJourneyProducer();

			ObjectMapper mapper = new ObjectMapper();
			String key = "";
			String successStatus = this.successStat;
			String rejStatus = this.rejStat;

			while (running) {
				// The 100 ms poll limits how long the loop takes to notice that running turned
				// false when no wakeup arrives.
				ConsumerRecords<String, String> records = consumer.poll(Duration.ofMillis(100));

				for (ConsumerRecord<String, String> record : records) {
					logger.trace("Inside kafka Consumer");

					if (record != null) {

						// A record value that is not a JSON object is logged and skipped.
						ObjectNode jsonNode;
						try {
							jsonNode = (ObjectNode) mapper.readTree(record.value());
						} catch (JsonProcessingException | ClassCastException e) {
							logger.error("Error Occured while Processing Json " + e.getMessage());
							continue;
						}
						String values;
						// Messages carrying a request object are reshaped into header/payload form
						if (jsonNode.has("request") && jsonNode.get("request").isObject()) {
							JsonNode headerNode = jsonNode.get("request");
							JsonNode payloadNode = jsonNode.get("response");
							ObjectNode newJsonNode = mapper.createObjectNode();
							newJsonNode.set("header", headerNode);
							newJsonNode.set("payload", payloadNode);
							values = mapper.writeValueAsString(newJsonNode);
						} else {
							values = record.value();
						}

						// Parsing again gives both branches the same JsonNode form, which is
						// written pretty-printed both to the trace log and to Elasticsearch.
						JsonNode jsonNodes = mapper.readTree(values);
						logger.trace("JSON: " + mapper.writerWithDefaultPrettyPrinter().writeValueAsString(jsonNodes));

						JsonNode jsonPayload = jsonNodes.get("payload");

						// A fresh key is made for each record. It names the stored document, with
						// a timestamp appended, and is also the Kafka key of the output record.
						key = KeyGenerator.generateKey();
						logger.trace("key: " + key);
						// Storing comes before the status check, so every parsed record is indexed
						// whether or not it is forwarded.
						sendToElasticsearch(indexname, key,
								mapper.writerWithDefaultPrettyPrinter().writeValueAsString(jsonNodes));

						// isEmpty is true for an object with no fields and for a JSON null, so
						// {"payload":{}} is stored but not forwarded.
						if (jsonPayload != null && !jsonPayload.isEmpty() && jsonPayload.has("portId")) {
							String portId = jsonPayload.get("portId").asText();
							if (jsonPayload.has("newPortStatus")
									&& (jsonPayload.get("newPortStatus").asText().equals(successStatus)
											|| jsonPayload.get("newPortStatus").asText().equals(rejStatus))) {
								// An absent phoneNumber reads as empty text, which matches no document.
								String tnNumber = jsonPayload.path("phoneNumber").asText();

								logger.trace("retrieveing data from elastic search");
								String PortJsonValue = retrieveElasticSearch.aggregateDocuments(indexname, portId,
										tnNumber, client);
								// A failed retrieval gives null, and nothing is sent.
								if (PortJsonValue != null) {
									logger.trace("Sending to output topic---" + this.outputTopic);
									producer.sendToKafkaOutputTopic(outputTopic, key, PortJsonValue, bootstrapServers);
									logger.trace("PortFinalJson is set and will be sent to Output Topic");
								}
							}

						}

					}
				}
			}
		} catch (JsonProcessingException e) {
			// Any other JSON error stops this consumer. The finally block still closes it.
			logger.error("Error Occured while Processing Json " + e.getMessage());
			return;

		} catch (Exception e) {
			// Any other exception, including the one the wakeup from shutdown causes, ends the
			// loop for this thread. The consumer is not restarted.
			e.printStackTrace();
			logger.error("Consumer has encountered an error: " + Thread.currentThread().getName() + e.getMessage());
			return;

		} finally {
			consumer.close();
			logger.trace("Consumer " + Thread.currentThread().getName() + " closed.");

		}
	}

	/**
	 * Called from the shutdown hook thread. The wakeup interrupts a blocking poll so that run
	 * exits without waiting for the poll timeout.
	 */
	public void shutdown() {
		running = false;
		consumer.wakeup();
	}

	/**
	 * Each message gets a new IndexDocument around the shared client. insertDocument logs its own
	 * failures, so this catch only sees errors raised outside it.
	 */
	public void sendToElasticsearch(String indexName, String key, String message) {
		logger.trace("Start MessageToElasticsearch:" + System.currentTimeMillis());

		try {

			IndexDocument indexDocument = new IndexDocument(client);

			// Insert message into Elasticsearch
			indexDocument.insertDocument(indexName, key, message);
			logger.trace("Send MessageToElasticsearch:"+System.currentTimeMillis());

		} catch (Exception e) {
			logger.error("Error sending message to Elasticsearch: " + e.getMessage(), e);
		}

	}

}
