package com.zalrolia.portJourneyConsumer;

import java.time.LocalDateTime;

public class KeyGenerator {

    /**
     * The id is the fixed prefix, the local ISO date-time, a dash, and six zero-padded random
     * digits. For example, 42 becomes 000042.
     */
    public static String generateKey() {
        // Fixed part of the format
        String fixedPart = "123e4567-";

        // Get current timestamp
        String timestamp = LocalDateTime.now().toString();

        // Generate a random six-digit number
        long randomSixDigit = (long) (Math.random() * 1_000_000); 
        String randomPart = String.format("%06d", randomSixDigit); 

        // Combine all parts to form the message ID
        return fixedPart + timestamp + "-" + randomPart;
    }
}
