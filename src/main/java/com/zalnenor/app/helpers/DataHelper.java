/*
 * Turns date strings into display text. One method reparses a date into another pattern and forces
 * the AM/PM marker to uppercase, and the two shorter overloads supply default input and output
 * patterns. getTimeToPublicationDate renders the age of a timestamp as a phrase such as "3 hours
 * ago".
 */
package com.zalnenor.app.helpers;

import android.text.format.DateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DataHelper {

    /**
     * Parsing uses US day and month names, and a ParseException makes the method return null. The
     * uppercase step assumes the output ends with the two-letter marker, so "…, 3:07 pm" becomes
     * "…, 3:07 PM".
     */
    public static String getPublicationDateInFormat(String strDateToFormat, String currentPubDateInPattern, String pubDateToPattern) {
        SimpleDateFormat pubDataFormat = new SimpleDateFormat(currentPubDateInPattern, Locale.US);
        Date createdDate;
        String newTime = null;
        try {
            createdDate = pubDataFormat.parse(strDateToFormat);
            newTime = (String) DateFormat.format(pubDateToPattern, createdDate);
            // For output shorter than two characters, substring throws. For a pattern that does
            // not end in a marker, the last two characters are not "AM", so any "pm" in the text
            // is replaced.
            String AMPM = newTime.substring(newTime.length() - 2).toUpperCase();
            if (AMPM.equalsIgnoreCase("AM"))
                newTime = newTime.replace("am", AMPM);
            else
                newTime = newTime.replace("pm", AMPM);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return newTime;
    }

    public static String getPublicationDateInFormat(String strDateToFormat, String pubDateToPattern) {
        // Expects a day name, a comma, the day, a month abbreviation, the year, a 24-hour time and
        // a zone offset.
        final String DEFAULT_INPUT_DATE_PATTERN = "E,dd MMM yyyy HH:mm:ss Z";
        return getPublicationDateInFormat(strDateToFormat, DEFAULT_INPUT_DATE_PATTERN, pubDateToPattern);
    }

    public static String getPublicationDateInFormat(String strDateToFormat) {
        // MMMM gives the full month name, and h with aa gives a 12-hour time followed by the
        // marker, which the three-argument overload then uppercases.
        final String DATE_FORMAT = "E, MMMM dd, h:mm aa";
        return getPublicationDateInFormat(strDateToFormat, DATE_FORMAT);
    }

    /**
     * Parsed in the device's default time zone. If parsing fails, postDate keeps the time taken
     * just before, so the result is "0 minutes ago".
     */
    public static String getTimeToPublicationDate(String publicationDate){
        final String pattern = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat pubDataFormat;
        Date postDate = new Date();
        String timeToPublish = null;
        try {
            pubDataFormat = new SimpleDateFormat(pattern,Locale.US);
            postDate = pubDataFormat.parse(publicationDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Date currentDate = new Date();
        long diffBetweenDates = currentDate.getTime() - postDate.getTime();
        // Integer division truncates, so 59 seconds gives 0 minutes. A future timestamp gives a
        // negative count, which falls into the first branch.
        long minutesFromPublication = diffBetweenDates / (60 * 1000);
        // The bounds are in minutes: 60 is an hour, 1440 a day, 10080 a week, 43200 is 30 days and
        // 525600 is 365 days. For example, 150 minutes gives 150 / 60 = 2, "2 hours ago", and
        // exactly 43200 minutes still counts as weeks, giving "4 weeks ago".
        if(minutesFromPublication <= 60){
            if(minutesFromPublication == 1)
                timeToPublish = minutesFromPublication + " minute ago";
            else
                timeToPublish = minutesFromPublication + " minutes ago";
        }else if(minutesFromPublication <= 1440){
            int hoursFromPublication = (int)(minutesFromPublication / 60);
            if(hoursFromPublication == 1)
                timeToPublish = hoursFromPublication + " hour ago";
            else
                timeToPublish = hoursFromPublication + " hours ago";
        }else if(minutesFromPublication <= 10080) {
            int daysFromPublication = (int)(minutesFromPublication / 1440);
            if(daysFromPublication == 1)
                timeToPublish = daysFromPublication + " day ago";
            else
                timeToPublish = daysFromPublication + " days ago";
        }else if(minutesFromPublication <= 43200) {
            int weeksFromPublication = (int)(minutesFromPublication / 10080);
            if(weeksFromPublication == 1)
                timeToPublish = weeksFromPublication + " week ago";
            else
                timeToPublish = weeksFromPublication + " weeks ago";
        }else if(minutesFromPublication <= (365 * 24 *60)){
            // Months are 30-day blocks, so the largest value this branch can give is 525600 /
            // 43200 = 12.
            int monthsFromPublication = (int)(minutesFromPublication / 43200);
            if(monthsFromPublication == 1)
                timeToPublish = monthsFromPublication + " month ago";
            else
                timeToPublish = monthsFromPublication + " months ago";
        }else {
            int yearsFromPublication = (int)(minutesFromPublication / (365 * 24 *60));
            if(yearsFromPublication == 1)
                timeToPublish = yearsFromPublication + " year ago";
            else
                timeToPublish = yearsFromPublication + " years ago";
        }

        return timeToPublish;
    }
}
