/*
 * Loads a properties file from disk into a static Properties table shared by all instances and
 * reads keys from it. A null path or a failed read ends the process with exit status 1 rather than
 * throwing.
 */
package com.zalrolia.properties;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class KafkaPortJourneyProperties
{
    /**
     * Static, so constructing another instance replaces the table that every earlier instance
     * reads from.
     */
    private static Properties   		properties  		= null;	
	private static Logger 				logger 				= LogManager.getLogger(KafkaPortJourneyProperties.class);

    public KafkaPortJourneyProperties(String propertiesFilePath)
	{
		logger.trace("Loading properties from file : " +propertiesFilePath);

		if(propertiesFilePath == null) 
		{
			logger.error("kafkaRetryUtil.properties file not found, so using default path ");			
			System.exit(1);
		}
		
		properties = new Properties();
		loadProperties(propertiesFilePath);
	}
	
	private void loadProperties(String propertiesFilePath)
	{
		// try-with-resources closes the stream whether load succeeds or throws.
		try (FileInputStream inputStream = new FileInputStream(propertiesFilePath))
		{
			properties.load(inputStream);
			logger.trace("kafkaRetryUtil.properties file loaded with path : " + propertiesFilePath);
		}
		catch(IOException e)
		{
			logger.error("Unable to load kafkaRetryUtil.properties file : " + propertiesFilePath);
			e.printStackTrace();
			System.exit(1);
		}
    }     
	 public String getProperty(String key)
    {
		return properties.getProperty(key);
	}	
	 /**
	  * The second parameter is the fallback returned when the key is absent from the loaded file.
	  */
	 public String getProperty(String key, String value)
    {
		return properties.getProperty(key, value);
	}
}
