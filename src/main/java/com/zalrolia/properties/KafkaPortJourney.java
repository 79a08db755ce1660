/*
 * Holds the consumer's configuration in static fields, filled once when the class is first
 * initialized from the properties file named by the kafka.properties system property. Each setting
 * falls back to a built-in default when its key is absent, and the static getters only return the
 * stored values. The system property must therefore be set before any getter is first called.
 */
package com.zalrolia.properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class KafkaPortJourney
{
	private static Logger 						logger 							= LogManager.getLogger(KafkaPortJourney.class);
	private static KafkaPortJourneyProperties 	consProps 		= null;
	private static String 									topic 							= null;
	private static String 									numThreads 						= null;
	private static String 									applnId 						= null;
	private static String 									bootstrapServers 				= null;
	private static String 									autoOffsetReset					= null;
	private static String 									portJourneyTopic				= null;
	private static String 									successStatus					= null;
	private static String 									rejectStatus 					= null;
	private static String 									indexName						= null;
	

	


	static
	{
		// Runs once per class loader. An exception here makes class initialization fail, so every
		// later use of the class fails as well.
		initializeProperties();
	}

	 
	  private static void initializeProperties() {
        try {
            // A null path makes the properties constructor exit the JVM instead of throwing, so
            // the catch below never sees that case.
            consProps = new KafkaPortJourneyProperties(System.getProperty("kafka.properties"));

            // The second argument of each getProperty is the default used when the key is missing
            // from the file. numThreads stays a String and is not checked as a number.
            topic = consProps.getProperty("sender.topic", "npc-raw-msg");
            numThreads = consProps.getProperty("num.threads", "3");
            applnId = consProps.getProperty("group.id", "Port_Journey_id");
            bootstrapServers = consProps.getProperty("bootstrap.servers", "10.42.41.50:9092,10.42.41.50:9093,10.42.41.50:9094");
            autoOffsetReset = consProps.getProperty("auto.offset.reset", "earliest");
            portJourneyTopic = consProps.getProperty("operator.topic", "npc-port-journey");
            successStatus = consProps.getProperty("status.success", "ACP11");
            rejectStatus = consProps.getProperty("status.rej", "DP09");
            indexName = consProps.getProperty("indexname.portjourney","npc-raw-msg-details");

            // Logs only three of the nine settings.
            logger.trace("Properties initialized: topic={}, numThreads={}, applnId={}", topic, numThreads, applnId);
        } catch (Exception e) {
          
            logger.error("Failed to initialize properties: {}", e.getMessage(), e);
            throw new RuntimeException("Error initializing OperatorConsumer properties", e);
        }
    }

	

    public static String getTopic() {
		return topic;
	}


	public static String getNumThreads() {
		return numThreads;
	}


	public static String getApplnId() {
		return applnId;
	}


	public static String getBootstrapServers() {
		return bootstrapServers;
	}


	public static String getAutoOffsetReset() {
		return autoOffsetReset;
	}


	public static String getPortJourneyTopic() {
		return portJourneyTopic;
	}


	public static String getSuccessStatus() {
		return successStatus;
	}


	public static String getRejectStatus() {
		return rejectStatus;
	}


	public static String getIndexName() {
		return indexName;
	}

}
