/*
 * Formats a Timestamp as 14 digits, year through second, in local time, dropping fractions of a
 * second.
 */
package com.zalrolia.msgobject;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;

public class TimeManager {

	public static String getStrTimeStamp(Timestamp t) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        return dateFormat.format(t);
  }
}
