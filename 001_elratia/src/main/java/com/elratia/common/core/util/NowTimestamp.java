/*
 * SQL Timestamp that defaults to the current time, or takes a Date's or a raw millisecond value.
 */
package com.elratia.common.core.util;

import java.sql.Timestamp;
import java.util.Date;

public class NowTimestamp extends Timestamp
{
    public NowTimestamp() {
        super(System.currentTimeMillis());
    }

    public NowTimestamp(Date date) {
        super(date.getTime());
    }

    public NowTimestamp(long millis) {
        super(millis);
    }
}
