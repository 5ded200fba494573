package com.elratia.network.core.util;

import java.sql.Timestamp;
import java.util.Calendar;

/**
 * Date helpers for the metrics managers: the collection date of a metric is the day of its node
 * date/time as an int in yyyyMMdd form, and summaries are keyed by the start of that day.
 */
public class DateUtil {

    /**
     * Static helpers only; never instantiated.
     */
    private DateUtil() {
    }

    /**
     * The day of the timestamp as yyyyMMdd, for example 20240314; 0 for null.
     */
    public static int getDateFromTimestamp(Timestamp timestamp) {
        if (timestamp == null) {
            return 0;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timestamp.getTime());
        // Calendar months start at 0, hence the +1. For 14 March 2024: 2024*10000 + 3*100 + 14 =
        // 20240314.
        return cal.get(Calendar.YEAR) * 10000 + (cal.get(Calendar.MONTH) + 1) * 100 + cal.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * The same day at 00:00:00.000 (local time); null for null.
     */
    public static Timestamp getZeroTimeForDate(Timestamp timestamp) {
        if (timestamp == null) {
            return null;
        }
        // Uses the JVM's default time zone, so the start of the day follows that zone.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timestamp.getTime());
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return new Timestamp(cal.getTimeInMillis());
    }
}
