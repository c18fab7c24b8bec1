/*
 * Static formatting helpers for the UI: relative "time ago" labels built from string resources,
 * short calendar dates that follow the UI language, readable byte sizes, and camera SSID checks
 * and names.
 */
package com.welvirix.util;

import android.content.Context;

import com.midenor.boss.model.DeviceInfo;
import com.perfectmemory.camera.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class StringUtil2 {
    /**
     * Returns an empty string when the text can't be parsed with the given format; otherwise it
     * uses the millisecond version.
     */
    public static String getPreTimeStr(Context context, String postTimeStamp, SimpleDateFormat format) {
        Date startTime = new Date();
        try {
            startTime = format.parse(postTimeStamp);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return getPreTimeStr(context, startTime.getTime());
    }

    public static String getPreTimeStr(Context context, long postTimeStamp) {
        long nowTime = System.currentTimeMillis();
        long diffTime = nowTime - postTimeStamp;
        String preTimeStr = "";
        // Differences up to one minute, negative ones for future times included, read as "just
        // now".
        if (diffTime <= 1000 * 60) {
            preTimeStr = context.getString(R.string.just_now);
        } else if (1000 * 60 < diffTime && diffTime < 1000 * 60 * 60) {
            // Whole minutes are truncated: 150000 ms gives 2 and the plural resource, while
            // exactly 60000 ms stays "just now".
            long time = diffTime / (1000 * 60);
            if (time == 1) {
                preTimeStr = String.format(Locale.getDefault(), context.getString(R.string.min_ago), time);
            } else {
                preTimeStr = String.format(Locale.getDefault(), context.getString(R.string.mins_ago), time);
            }
        } else if (1000 * 60 * 60 <= diffTime && diffTime < 1000 * 60 * 60 * 24) {
            long time = diffTime / (1000 * 60 * 60);
            if (time == 1) {
                preTimeStr = String.format(Locale.getDefault(), context.getString(R.string.hour_ago), time);
            } else {
                preTimeStr = String.format(Locale.getDefault(), context.getString(R.string.hours_ago), time);
            }
        } else if (1000L * 60 * 60 * 24 <= diffTime && diffTime < 1000L * 60 * 60 * 24 * 7) {
            long time = diffTime / (1000L * 60 * 60 * 24);
            if (time == 1) {
                preTimeStr = String.format(Locale.getDefault(), context.getString(R.string.day_ago), time);
            } else {
                preTimeStr = String.format(Locale.getDefault(), context.getString(R.string.days_ago), time);
            }
        } else if (1000L * 60 * 60 * 24 * 7 <= diffTime && diffTime < 1000L * 60 * 60 * 24 * 365) {
            // Weeks are counted as 7 days, so 10 days gives 1 and the singular week resource; from
            // 365 days on, years are counted.
            long time = diffTime / (1000L * 60 * 60 * 24 * 7);
            if (time == 1) {
                preTimeStr = String.format(Locale.getDefault(), context.getString(R.string.week_ago), time);
            } else {
                preTimeStr = String.format(Locale.getDefault(), context.getString(R.string.weeks_ago), time);
            }
        } else {
            long time = diffTime / (1000L * 60 * 60 * 24 * 365);
            if (time == 1) {
                preTimeStr = String.format(Locale.getDefault(), context.getString(R.string.year_ago), time);
            } else {
                preTimeStr = String.format(Locale.getDefault(), context.getString(R.string.years_ago), time);
            }
        }
        return preTimeStr;
    }

    public static String getDateStr(Context context, Date date) {
        String[] MonStr = {"Jan.", "Feb.", "Mar.", "Apr.", "May.", "Jun.", "Jul.", "Aug.", "Sep.", "Oct.", "Nov.", "Dec."};
        // The formats use the default locale, while the UI language check below uses the resource
        // configuration.
        SimpleDateFormat chineseFormatShort = new SimpleDateFormat("MM月dd日", Locale.getDefault());
        SimpleDateFormat chineseFormatLong = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
        SimpleDateFormat englishFormatShort = new SimpleDateFormat("dd", Locale.getDefault());
        SimpleDateFormat englishFormatLong = new SimpleDateFormat("dd.yyyy", Locale.getDefault());
        Date curDate = new Date(System.currentTimeMillis());
        // A null date returns null, but only after the formatters have been built.
        if (date == null)
            return null;
        String dateStr;
        if (Locale.CHINESE.getLanguage().equals(context.getResources().getConfiguration().locale.getLanguage())) {
            if (curDate.getYear() == date.getYear())
                dateStr = chineseFormatShort.format(date);
            else
                dateStr = chineseFormatLong.format(date);
        } else {
            // Date.getMonth is 0-based, so it indexes the array directly: 5 March in the current
            // year gives "Mar.05", and in another year the year is added after a dot.
            if (curDate.getYear() == date.getYear())
                dateStr = MonStr[date.getMonth()] + englishFormatShort.format(date);
            else
                dateStr = MonStr[date.getMonth()] + englishFormatLong.format(date);
        }
        return dateStr;
    }

    /**
     * Steps are powers of 1024 with two decimals and a unit suffix: 1536 gives "1.50 KB", and
     * 1073741824 gives "1.00 GB".
     */
    public static String getSizeStr(long size) {
        float fsize;
        String bit;
        if (size < 1024) {
            bit = " B";
            fsize = size;
        } else if (size < 1048576) {
            bit = " KB";
            fsize = (float) size / 1024;
        } else if (size < 1073741824) {
            bit = " MB";
            fsize = (float) size / 1048576;
        } else {
            bit = " GB";
            fsize = (float) size / 1024 / 1048576;
        }
        // String.format uses the default locale here, so the decimal separator can be a comma.
        return String.format("%.2f", fsize) + bit;
    }

    public static boolean isWelvirixCamSSid(String SSID) {
        boolean isWelvirixSSID = false;
        // True when the lowercased SSID contains any of nine fixed substrings; a null SSID throws.
        if (SSID.toLowerCase(Locale.getDefault()).contains("ghost") || SSID.toLowerCase(Locale.getDefault()).contains("spider")
                || SSID.toLowerCase(Locale.getDefault()).contains("finder") || SSID.toLowerCase(Locale.getDefault()).contains("stealth")
                || SSID.toLowerCase(Locale.getDefault()).contains("gopro") || SSID.toLowerCase(Locale.getDefault()).contains("x-sports")
                || SSID.toLowerCase(Locale.getDefault()).contains("x1") || SSID.toLowerCase(Locale.getDefault()).contains("compass")
                || SSID.toLowerCase(Locale.getDefault()).contains("parashootpm"))
            isWelvirixSSID = true;
        return isWelvirixSSID;
    }

    /**
     * One name per device, in list order.
     */
    public static List<String> getCamWifiName(List<DeviceInfo> devList) {
        List<String> listName = new ArrayList<String>();
        for (DeviceInfo devInfo : devList) {
            listName.add(getCamWifiName(devInfo));
        }
        return listName;
    }

    public static String getCamWifiName(DeviceInfo devInfo) {
        String serialNumber = devInfo.getSerialNumber();
        // Model name plus underscore plus the last five serial characters: serial "ABCDEF12345"
        // gives "<model>_12345"; serials shorter than five characters make substring throw.
        return devInfo.getModelName() + "_" + serialNumber.substring(serialNumber.length() - 5, serialNumber.length());
    }

    /**
     * Same substring rule as the broader check, limited to "x1".
     */
    public static boolean isX1SSid(String SSID) {
        boolean isWelvirixSSID = false;
        if (SSID.toLowerCase(Locale.getDefault()).contains("x1"))
            isWelvirixSSID = true;
        return isWelvirixSSID;
    }
    /**
     * Same substring rule, limited to "compass".
     */
    public static boolean isCompassSSid(String SSID) {
        boolean isWelvirixSSID = false;
        if (SSID.toLowerCase(Locale.getDefault()).contains("compass"))
            isWelvirixSSID = true;
        return isWelvirixSSID;
    }
}
