/*
 * Publishes one string record to a Kafka topic, building a new KafkaProducer for each call and
 * closing it afterwards. With acks=all, no retries and a 5 second delivery timeout, each call
 * waits for the broker's acknowledgement and gives up rather than resend. Failures are logged and
 * not thrown.
 */
package com.zalrolia.portJourneyConsumer;

import java.util.Properties;

import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PortJourneyProducer {
	
	private final static Logger logger =LogManager.getLogger(PortJourneyProducer.class);
	public void sendToKafkaOutputTopic(String topic, String key, String value, String bootstrapServers) {

	    Properties props = new Properties();
	    props.put("bootstrap.servers", bootstrapServers);
	    props.put("acks", "all");
	    props.put("key.serializer", "org.apache.kafka.common.serialization.StringSerializer");
	    props.put("value.serializer", "org.apache.kafka.common.serialization.StringSerializer");
	    // Given as an Integer while the other settings are strings; Kafka accepts either form. It
	    // caps how long send waits for metadata or buffer space. Kafka requires
	    // delivery.timeout.ms to be at least request.timeout.ms plus linger.ms, which 5000 against
	    // 3000 meets.
	    props.put("max.block.ms", 5000); // Block for maximum 5 seconds
	    props.put("request.timeout.ms", "3000"); // Timeout for broker response
	    props.put("delivery.timeout.ms", "5000"); // Timeout for overall delivery
	    props.put("retries", "0"); 

	    KafkaProducer<String, String> producer = new KafkaProducer<>(props);

	    try {
	        ProducerRecord<String, String> record = new ProducerRecord<>(topic, key, value);

	        logger.info("before sending---");

	        // get waits for the broker's answer, so a failed send reaches this catch.
	        producer.send(record).get();  // Send record

	        logger.trace("Message sent to output topic: Key = " + key + ", Value = " + value);

	    } catch (Exception e) {
		    e.printStackTrace();
	        logger.error("Error sending message to Kafka topic", e);
	    } finally {
	        // Closing in finally releases the producer's network thread and connections even when
	        // the send fails.
	        producer.close();
	    }
	}

}
