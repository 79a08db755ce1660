/*
 * Starts the service once, then drives it from end to end. Records are produced onto the input
 * topic. The index is searched for what was stored, and a separate consumer reads summaries from
 * the journey topic. Port IDs and phone numbers carry the run's start time, so records left by
 * earlier runs never match. All tests share the one running service and broker.
 */
package com.zalrolia.portJourneyConsumer;

import static com.zalrolia.Services.KEY;
import static com.zalrolia.Services.mapper;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.zalrolia.Services;
import com.zalrolia.properties.KafkaPortJourney;
import com.zalrolia.properties.KafkaPortJourneyPropConfig;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.kafka.clients.admin.Admin;
import org.apache.kafka.clients.admin.ConsumerGroupDescription;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The service as PortJourneyKafkaMain starts it with the shipped settings, against the local broker
 * and the Elasticsearch stand-in.
 */
class PortJourneyServiceTest {

	/** Makes port IDs and phone numbers that no earlier run used. */
	private static final String run = String.valueOf(System.currentTimeMillis());

	/**
	 * The tests after this only run if main returns while its consumers keep working in the
	 * background.
	 */
	@BeforeAll
	static void startService() {
		PortJourneyKafkaMain.main(new String[0]);
	}

	@Test
	void startsTheConsumersInTheGroupOnTheSenderTopic() throws Exception {
		try (Admin admin = Admin.create(Map.of("bootstrap.servers", KafkaPortJourney.getBootstrapServers()))) {
			int numThreads = Integer.parseInt(KafkaPortJourney.getNumThreads());
			ConsumerGroupDescription group = null;
			Set<String> topics = Set.of();
			// Polls at most 60 times, 500 ms apart (30 s), until some partition is assigned and
			// numThreads members have joined. group is still null on the first check, but
			// topics.isEmpty() is true then, so the || stops before group.members() is reached.
			for (int i = 0; i < 60 && (topics.isEmpty() || group.members().size() < numThreads); i++) {
				Thread.sleep(500);
				// The group id is fixed here, so the settings must give the service this same id.
				group = admin.describeConsumerGroups(List.of("Port_Journey_id")).all().get().get("Port_Journey_id");
				topics = group.members().stream().flatMap(member -> member.assignment().topicPartitions().stream())
						.map(partition -> partition.topic()).collect(Collectors.toSet());
			}
			assertEquals(numThreads, group.members().size());
			// Every member's assigned partitions must belong to this one topic and no other.
			assertEquals(Set.of("npc-raw-msg"), topics);
		}
	}

	@Test
	void indexesEveryRecordAndReshapesRequestResponse() throws Exception {
		// The first record is kept as sent. The second has the request/response shape, which is
		// expected back reshaped into just header and payload, with the response fields under
		// payload.
		String portId = "INDEX-" + run;
		send("{\"header\":{\"type\":\"npc-msg-handler\"},\"payload\":{\"portId\":\"" + portId + "\"}}",
				"{\"request\":{\"type\":\"npc-soap-request-response-http-status\"},\"response\":{\"portId\":\"" + portId
						+ "\",\"HttpStatus\":\"200 OK\"}}");

		JsonNode hits = Services.search("npc-raw-msg-details", portId, 2);
		assertEquals(2, hits.size());
		// Relies on hits coming back in the order they were stored, so hit 1 is the reshaped
		// record.
		assertTrue(hits.get(0).get("_id").asText().matches(KEY + "_\\d{17}"));
		assertNotEquals(hits.get(0).get("_id"), hits.get(1).get("_id"));
		JsonNode reshaped = hits.get(1).get("_source");
		assertEquals("npc-soap-request-response-http-status", reshaped.at("/header/type").asText());
		assertEquals("200 OK", reshaped.at("/payload/HttpStatus").asText());
		assertEquals(2, reshaped.size());
	}

	@Test
	void publishesTheJourneyOnTheSuccessStatus() throws Exception {
		String portId = "SUCCESS-" + run;
		String number = "1" + run;
		// Three records for one port: the opening one with serviceType, a request/response with a
		// 500 status, and a final one with ACP11. initiatedAt and completedAt must be the earliest
		// and latest times, 10:00:00Z and 10:00:02Z. The request's 10:00:00.5Z lies between them.
		send(message("npc-msg-handler", "2026-12-17T10:00:00Z", portId, number, "\"serviceType\":\"MOBILE\",\"messageID\":\"m1\""),
				"{\"request\":{\"type\":\"npc-soap-request-response-http-status\",\"timestamp\":\"2026-12-17T10:00:00.5Z\"},"
						+ "\"response\":{\"portId\":\"" + portId + "\",\"HttpStatus\":\"500 Internal Server Error\"}}",
				message("npc-msg-handler", "2026-12-17T10:00:02Z", portId, number, "\"newPortStatus\":\"ACP11\",\"messageID\":\"m3\""));

		List<ConsumerRecord<String, String>> journeys = journeys(portId);
		assertEquals(1, journeys.size());
		assertTrue(journeys.get(0).key().matches(KEY));
		JsonNode journey = mapper.readTree(journeys.get(0).value());
		assertEquals("npc-port-journey", journey.at("/header/type").asText());
		JsonNode payload = journey.get("Payload");
		assertEquals(number, payload.get("subscriberNumber").asText());
		assertEquals("MOBILE", payload.get("portType").asText());
		assertEquals(1, payload.get("totalSynErrors").asInt());
		assertEquals("2026-12-17T10:00:00Z", payload.get("initiatedAt").asText());
		assertEquals("2026-12-17T10:00:02Z", payload.get("completedAt").asText());
		// msgdetails is keyed by messageID. The request/response record has none, so only m1 and
		// m3 are expected.
		assertEquals(Set.of("m1", "m3"), mapper.convertValue(payload.get("msgdetails"), Map.class).keySet());
	}

	@Test
	void publishesOnTheRejectStatusAndNotOnOthers() throws Exception {
		String portId = "REJECT-" + run;
		String number = "2" + run;
		send(message("npc-msg-handler", "2026-12-17T11:00:00Z", portId, number, "\"newPortStatus\":\"ACP01\",\"messageID\":\"r1\""),
				message("npc-msg-handler", "2026-12-17T11:00:01Z", portId, number, "\"newPortStatus\":\"DP09\",\"messageID\":\"r2\""));

		// Records are handled in order, so a summary of the ACP01 record would come first.
		List<ConsumerRecord<String, String>> journeys = journeys(portId);
		assertEquals(1, journeys.size());
		assertEquals(2, mapper.readTree(journeys.get(0).value()).at("/Payload/msgdetails").size());
	}

	@Test
	void goesOnPastRecordsThatAreNotObjectsAndAFinalStatusWithoutPhoneNumber() throws Exception {
		// The first three values are a truncated object, an array and a bare number, so none
		// parses to an object. The last has a final status but no phoneNumber.
		String portId = "NOPHONE-" + run;
		// One bad record for each consumer thread
		send("{\"payload\":", "[1]", "1", "{\"header\":{\"type\":\"npc-msg-handler\",\"timestamp\":\"2026-12-17T12:00:00Z\"},"
				+ "\"payload\":{\"portId\":\"" + portId + "\",\"newPortStatus\":\"ACP11\",\"messageID\":\"n1\"}}");

		// A summary still arriving shows the consumers went on after the bad records.
		List<ConsumerRecord<String, String>> journeys = journeys(portId);
		assertEquals(1, journeys.size());
		assertEquals("n1", mapper.readTree(journeys.get(0).value()).at("/Payload/msgdetails/n1/messageID").asText());
	}

	@Test
	void reportsASendThatTheBrokerNeverAnswers() {
		// System.err is swapped to capture what the producer prints, and the finally block puts it
		// back even if the send throws.
		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setErr(new PrintStream(printed, true));
		try {
			// No broker listens on localhost:1, so the send can only end in a timeout, which must
			// appear in the printed text.
			new PortJourneyProducer().sendToKafkaOutputTopic("npc-port-journey", "k", "{}", "localhost:1");
		} finally {
			System.setErr(err);
		}
		assertTrue(printed.toString().contains("TimeoutException"));
	}

	/**
	 * fields is spliced in raw after phoneNumber and its comma. It must hold one or more quoted
	 * members, because an empty string would leave a trailing comma and invalid JSON.
	 */
	private static String message(String type, String timestamp, String portId, String number, String fields) {
		return "{\"header\":{\"type\":\"" + type + "\",\"timestamp\":\"" + timestamp + "\"},\"payload\":{\"portId\":\"" + portId
				+ "\",\"phoneNumber\":\"" + number + "\"," + fields + "}}";
	}

	private static void send(String... values) throws Exception {
		Properties props = new Properties();
		props.put("bootstrap.servers", KafkaPortJourney.getBootstrapServers());
		props.put("key.serializer", "org.apache.kafka.common.serialization.StringSerializer");
		props.put("value.serializer", "org.apache.kafka.common.serialization.StringSerializer");
		try (KafkaProducer<String, String> producer = new KafkaProducer<>(props)) {
			for (String value : values) {
				// Records have no key. Waiting on get() for each one makes them reach the broker
				// in the order given before the next is sent.
				producer.send(new ProducerRecord<>(KafkaPortJourney.getTopic(), value)).get();
			}
		}
	}

	/**
	 * The summaries of portId on the operator topic, from the first poll that has any, waiting up to 30
	 * seconds.
	 */
	private static List<ConsumerRecord<String, String>> journeys(String portId) throws Exception {
		Properties props = KafkaPortJourneyPropConfig.getConfig();
		// A random group id gives this reader offsets of its own, so it takes no partitions from
		// the service's group.
		props.put("group.id", UUID.randomUUID().toString());
		List<ConsumerRecord<String, String>> found = new ArrayList<>();
		try (KafkaConsumer<String, String> consumer = new KafkaConsumer<>(props)) {
			consumer.subscribe(List.of(KafkaPortJourney.getPortJourneyTopic()));
			long end = System.currentTimeMillis() + 30000;
			// Stops after the first poll that yields a match, or after 30 s with an empty list.
			while (found.isEmpty() && System.currentTimeMillis() < end) {
				for (ConsumerRecord<String, String> record : consumer.poll(Duration.ofMillis(500))) {
					// A value without /Payload/portId gives an empty string here, so it never
					// equals portId.
					if (mapper.readTree(record.value()).at("/Payload/portId").asText().equals(portId)) {
						found.add(record);
					}
				}
			}
		}
		return found;
	}
}
