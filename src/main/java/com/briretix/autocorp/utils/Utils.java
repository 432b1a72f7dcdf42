package com.briretix.autocorp.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.ActionBar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Small helpers shared by the screens. Dates use the device's default locale and time zone.
 */
public class Utils {

    /**
     * The pattern CheckOutActivity formats the chosen day with, so its midnight parses back to
     * the same instant.
     */
    private static final String SERVER_DATE_TIME = "yyyy-MM-dd hh:mm:ss";

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Shows the title and the up arrow; does nothing when the screen has no action bar.
     */
    public static void setActionBarScreen(String title, ActionBar actionBar) {
        if (actionBar == null) {
            return;
        }
        actionBar.setTitle(title);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
    }

    /**
     * Parses "yyyy-MM-dd hh:mm:ss" into epoch seconds; returns 0 when the text is null or does
     * not parse.
     */
    public static long toUnixStampFrom(String dateTime) {
        if (dateTime == null) {
            return 0;
        }
        try {
            Date date = new SimpleDateFormat(SERVER_DATE_TIME).parse(dateTime.trim());
            return date.getTime() / 1000;
        } catch (ParseException e) {
            return 0;
        }
    }

    public static class TimeStamp {

        /**
         * For example 1546300800 gives "01 Jan, 2019" in UTC. CheckOutActivity compares this
         * with its own "dd MMM, yyyy" label, so both patterns must stay the same.
         */
        public static String getFormattedDateFromEpoch(long seconds) {
            return new SimpleDateFormat("dd MMM, yyyy").format(new Date(seconds * 1000));
        }

        /**
         * For example 1546345800 gives "01 Jan, 2019 12:30 PM" in UTC.
         */
        public static String getFormattedDateTimeFromEpoch(long seconds) {
            return new SimpleDateFormat("dd MMM, yyyy hh:mm a").format(new Date(seconds * 1000));
        }
    }

    public static class TimeConverter {

        /**
         * 90 gives "1 hr 30 mins", 45 gives "45 mins", 120 gives "2 hrs", 0 gives "0 mins".
         */
        public static String getHMfromMinutes(int minutes) {
            int hours = minutes / 60;
            int rest = minutes % 60;
            StringBuilder builder = new StringBuilder();
            if (hours > 0) {
                builder.append(hours).append(hours == 1 ? " hr" : " hrs");
            }
            if (rest > 0 || hours == 0) {
                if (builder.length() > 0) {
                    builder.append(' ');
                }
                builder.append(rest).append(rest == 1 ? " min" : " mins");
            }
            return builder.toString();
        }
    }
}
