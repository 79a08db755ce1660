/*
 * Finds the earliest and latest of a list of ISO-8601 instant strings. setTimestamps stores the
 * list, calcTimestampMinMax parses and compares the strings, and the getters return the results.
 * Those results stay null until calcTimestampMinMax has run.
 */
package com.zalrolia.portJourneyConsumer;

import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.stream.Collectors;

public class TimestampCalc {
    private List<String> timestampArray;
    private String minTimestampStr;
    private String maxTimestampStr;

    public List<String> getTimestamps() {
        return timestampArray;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes to that list affect the next
     * calculation.
     */
    public void setTimestamps(List<String> timestamps) {
        this.timestampArray = timestamps;
    }

    /**
     * Any string that Instant.parse rejects throws DateTimeParseException out of this method, and
     * the earlier bounds are then left unchanged.
     */
    public void calcTimestampMinMax() {
        List<Instant> timestamps = timestampArray.stream()
        .map(Instant::parse)
        .collect(Collectors.toList());
        Instant minTimestamp = timestamps.stream().min(Instant::compareTo).orElse(null);
        Instant maxTimestamp = timestamps.stream().max(Instant::compareTo).orElse(null);
        // No timestamps collected: leave the bounds unset
        this.minTimestampStr = minTimestamp != null ? DateTimeFormatter.ISO_INSTANT.format(minTimestamp) : null;
        this.maxTimestampStr = maxTimestamp != null ? DateTimeFormatter.ISO_INSTANT.format(maxTimestamp) : null;

    }

	public String getMinTimestamp() {
        return minTimestampStr;
    }

    public String getMaxTimestamp() {
        return maxTimestampStr;
    }
}
