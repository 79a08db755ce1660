/*
 * Starts the service. It reads topics, statuses, index name, servers and thread count from
 * KafkaPortJourney, builds the Kafka properties and sets up logging. It then starts the configured
 * number of PortJourneyConsumer threads, all built from the same properties. A shutdown hook stops
 * every consumer and waits for its thread; main itself returns at once while those non-daemon
 * threads keep the process alive.
 */
package com.zalrolia.portJourneyConsumer;

import com.zalrolia.loggers.LoggingInitializer;
import com.zalrolia.properties.KafkaPortJourney;
import com.zalrolia.properties.KafkaPortJourneyPropConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PortJourneyKafkaMain {
	private static final Logger logger =LogManager.getLogger(PortJourneyKafkaMain.class);
	
	 public static void main(String[] args) {

		  	
	        String topic =KafkaPortJourney.getTopic(); 
	        String outputTopic=KafkaPortJourney.getPortJourneyTopic();  
	        String successStatus=KafkaPortJourney.getSuccessStatus();  
	        String rejStatus=KafkaPortJourney.getRejectStatus();  
	        String indexName=KafkaPortJourney.getIndexName(); 
	        String bootstrapServers=KafkaPortJourney.getBootstrapServers();
	        // parseInt throws on a non-numeric value, which stops start-up before any consumer
	        // exists. A count of zero or less starts no consumers.
	        int numThreads = Integer.parseInt(KafkaPortJourney.getNumThreads());
	       

	        Properties props=KafkaPortJourneyPropConfig.getConfig();
	        
	        // Runs after the configuration calls, so anything they log happens before this setup.
	        LoggingInitializer.initializeLogging();

	        

	        List<PortJourneyConsumer> consumers = new ArrayList<>();
	        List<Thread> threads = new ArrayList<>();

	        logger.trace("outputTopic--"+outputTopic);
	        
	        for (int i = 0; i < numThreads; i++) {
	        	// Every consumer receives the same Properties object and the same topic and
	        	// settings.
	        	PortJourneyConsumer consumerRunnable = new PortJourneyConsumer(props, topic,outputTopic, bootstrapServers,successStatus, rejStatus,indexName);
	            Thread consumerThread = new Thread(consumerRunnable);
	            threads.add(consumerThread);
	            consumerThread.start();
	            consumers.add(consumerRunnable);
	        }

	        // Shutdown hook to gracefully stop all consumers
	        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
	            logger.trace("Shutting down consumer threads...");
	            for (PortJourneyConsumer consumerRunnable : consumers) {
	                consumerRunnable.shutdown();
	            }
	            for (Thread thread : threads) {
	                try {
	                    thread.join();
	                } catch (InterruptedException e) {
	                    e.printStackTrace();
	                }
	            }
	            logger.trace("Consumer threads has been shutdown");
	        }));
	 }
}
