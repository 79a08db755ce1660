package com.zalrolia.properties;

import java.util.Properties;

/**
 * Builds the consumer settings from the values that KafkaPortJourney read from the settings file.
 */
public class KafkaPortJourneyPropConfig
{
	public static Properties getConfig()
	{
		Properties props = new Properties();
		props.put("bootstrap.servers", KafkaPortJourney.getBootstrapServers());
		props.put("group.id", KafkaPortJourney.getApplnId());
		props.put("auto.offset.reset", KafkaPortJourney.getAutoOffsetReset());
		props.put("key.deserializer", "org.apache.kafka.common.serialization.StringDeserializer");
		props.put("value.deserializer", "org.apache.kafka.common.serialization.StringDeserializer");
		return props;
	}
}
