/*
 * Holds a time span as start and end milliseconds, either given directly or parsed from
 * yyyyMMddHHmmss strings in a JSON object, and formats its length as minutes and seconds.
 */
package com.midenor.cloud.model;

import com.midenor.util.JSONObjectHelper;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public class PeriodTime extends JSONObjectHelper implements Serializable {
    SimpleDateFormat inputFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
    public long start;
    public long end;

    public PeriodTime(long left, long right) {
        this.start = left;
        this.end = right;
    }

    /**
     * If parsing start fails, end is never parsed and both stay 0.
     */
    public PeriodTime(JSONObject obj) {
        try {
            start = inputFormat.parse(getString(obj, "start")).getTime();
            end = inputFormat.parse(getString(obj, "end")).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    public Date getStartDate() {
        return new Date(this.start);
    }

    public Date getEndDate() {
        return new Date(this.end);
    }

    /**
     * Replaces inputFormat with an mm:ss formatter in UTC, so the difference reads as time since
     * the epoch. 95000 ms gives 01:35; hours are dropped, so 3725000 ms gives 02:05.
     */
    public String getDuration() {
        inputFormat = new SimpleDateFormat("mm:ss", Locale.getDefault());
        inputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = new Date(this.end - this.start);
        return inputFormat.format(date.getTime());
    }
}
