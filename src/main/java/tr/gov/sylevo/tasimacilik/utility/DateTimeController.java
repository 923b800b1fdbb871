/*
 * Static helpers that convert between date text, Date objects and display strings, and that build
 * relative-time and hour/minute duration texts. Each call builds its own SimpleDateFormat, and
 * parse errors are caught and printed, so the parsing methods return null or an empty string
 * rather than throwing, and callers must check for that. Where no locale is given, the device's
 * default locale and time zone apply, which also fixes where a day begins for getStartOfDay,
 * areSameDays and the day-shift methods.
 */
package tr.gov.sylevo.tasimacilik.utility;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import tr.gov.sylevo.tasimacilik.R;

public class DateTimeController {

    /**
     * Strips a wrapper like "/Date(1000)/" down to "1000", reads it as epoch milliseconds and
     * describes it relative to now at second resolution. Leftover characters, null or non-numeric
     * input make the try block throw, and the empty string is returned.
     */
    public static CharSequence timeAgo(String date) {
        CharSequence timeAgo = "";
        try {
            Long longTime = Long.parseLong(date.replace("Date", "").replace("/", "").replace("(", "").replace(")", ""));
            timeAgo = DateUtils.getRelativeTimeSpanString(longTime, System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timeAgo;
    }

    /**
     * Reformats yyyy-MM-dd HH:mm:ss text as dd.MM.yyyy and drops the time; unparseable text gives
     * an empty string.
     */
    public static String parseDate(String time) {
        String inputPattern = "yyyy-MM-dd HH:mm:ss";
        String outputPattern = "dd.MM.yyyy";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);

        Date date = null;
        String str = null;

        try {
            date = inputFormat.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        str = date == null ? "" : outputFormat.format(date);
        return str;
    }

    /**
     * Formatting as year-month-day and parsing that back drops the time, giving midnight of the
     * same day in the default time zone; null is returned if the parse fails.
     */
    public static Date getStartOfDay(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String dateText = sdf.format(date);
        try {
            date = sdf.parse(dateText);
        } catch (ParseException e) {
            e.printStackTrace();
            date = null;
        }
        return (date);
    }

    /**
     * Uses the default locale, so any month or weekday names in the pattern must match the device
     * language; returns null on failure.
     */
    public static Date getDate(String dateSource, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        Date date = null;
        try {
            date = format.parse(dateSource);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public static Date getDate(String dateSource, String pattern, Locale locale) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, locale);
        Date date = null;
        try {
            date = format.parse(dateSource);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * The parser locale comes from the text itself: an English month abbreviation in the first
     * three characters selects the US locale and anything else selects Turkish, so one MMM pattern
     * reads both languages. Input shorter than three characters makes substring throw, and that
     * exception is not caught.
     */
    public static Date getDateLocale(String dateSource, String pattern, Locale locale) {
        SimpleDateFormat format = null;

        String[] months = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
        String monthName = dateSource.substring(0, 3);
        if (Arrays.asList(months).contains(monthName)) {
            format = new SimpleDateFormat(pattern, Locale.US);
        } else {
            Locale trLocale = new Locale("tr", "TR");
            format = new SimpleDateFormat(pattern, trLocale);
        }

        Date date = null;
        try {
            date = format.parse(dateSource);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Unlike the overloads that take a pattern, a null date is not mapped to an empty string, and
     * format throws on it.
     */
    public static String getDateText(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateText = sdf.format(date);

        return dateText;
    }

    /**
     * Reads MMM dd, yyyy text through getDateLocale, so English or Turkish month abbreviations
     * both work, and writes it as dd/MM/yyyy; unparseable text gives an empty string.
     */
    public static String getDateText(String dateString) {
        Date date = getDateLocale(dateString, "MMM dd, yyyy", Locale.US);
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        String dateText = date == null ? "" : sdf.format(date);

        return dateText;
    }

    public static String getDateText4BirthDate(String dateString) {
        Date date = getDateLocale(dateString, "MMM dd, yyyy", Locale.US);
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy", Locale.US);
        String dateText = date == null ? "" : sdf.format(date);

        return dateText;
    }

    public static String getDateText(Date date, String pattern, Locale locale) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, locale);
        String dateText = date == null ? "" : sdf.format(date);

        return dateText;
    }

    /**
     * Digits are not pattern letters in SimpleDateFormat. So with start set, "00:00:00 AM" is
     * written literally whatever the time of the date. Otherwise the real 12-hour time is written,
     * followed by the AM/PM marker.
     */
    public static String getGidisDonusUSDateText(Date date, boolean start) {
        // A null date gives an empty string in either branch, because getDateText checks for it.
        String dateText = "";
        if (start) {
            dateText = DateTimeController.getDateText(date, "MMM dd, yyyy 00:00:00 'AM'", Locale.US);
        } else {
            dateText = DateTimeController.getDateText(date, "MMM dd, yyyy hh:mm:ss a", Locale.US);
        }
        return dateText;
    }

    public static String getDateText(Date date, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        String dateText = date == null ? "" : sdf.format(date);

        return dateText;
    }

    public static String getDateTextPrevDay(Date date, String pattern) {
        // convert date to calendar
        Calendar c = Calendar.getInstance();
        // Calendar.add rolls across month and year ends, so the first day of a month becomes the
        // last day of the month before.
        c.setTime(date);

        // manipulate date
        c.add(Calendar.DATE, -1);

        // convert calendar to date
        Date currentDateMinusOne = c.getTime();

        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        String dateText = sdf.format(currentDateMinusOne);

        return dateText;
    }

    public static String getDateTextNextDay(Date date, String pattern) {
        // convert date to calendar
        Calendar c = Calendar.getInstance();
        c.setTime(date);

        // manipulate date
        c.add(Calendar.DATE, 1); //same with c.add(Calendar.DAY_OF_MONTH, 1);

        // convert calendar to date
        Date currentDatePlusOne = c.getTime();

        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        String dateText = sdf.format(currentDatePlusOne);

        return dateText;
    }

    /**
     * Returns an empty string when the text does not parse. A minimum resolution of 0 lets spans
     * under a minute be shown in seconds.
     */
    public static CharSequence parseDateSpanString(String date) {
        Date parsed = getDate(date, "yyyy-MM-dd HH:mm:ss");
        if (parsed == null) {
            return "";
        }
        long time = parsed.getTime();
        long currentTime = new Date().getTime();
        CharSequence timeAgo = DateUtils.getRelativeTimeSpanString(time, currentTime, 0L);
        return timeAgo;
    }

    public static String getUpperMonthDayText(long date) {
        Date parsed = new Date(date);
        String monthDay = DateTimeController.getDateText(parsed, "MMMM, EEE");
        return monthDay;
    }

    /**
     * Compares exact instants, not calendar days, so an earlier hour on the same day counts as
     * past.
     */
    public static boolean isPastDay(Date d1, Date d2) {
        return d1.before(d2);
    }

    /**
     * Compares the dates as text at day level, so two times on one day in the default time zone
     * match.
     */
    public static boolean areSameDays(Date d1, Date d2) {
        SimpleDateFormat simpleDateformat = new SimpleDateFormat("yyyyMMdd");

        String d1s = simpleDateformat.format(d1);
        String d2s = simpleDateformat.format(d2);

        return d1s.equals(d2s);
    }

    /**
     * Splits the span into whole hours and leftover minutes and drops the seconds: 5,400,000 ms is
     * 1 hour and 90 - 60 = 30 minutes, written as " 1" plus the short hour text, then " 30 " plus
     * the short minute text, because %2d pads single digits with a space.
     */
    public static String getHourMinDifference(Date dateStart, Date dateStop, Context context) {
        //milliseconds
        long different = dateStop.getTime() - dateStart.getTime();

        String diffText = String.format("%2d" + context.getString(R.string.saat_kisa) + " %2d " + context.getString(R.string.dakika_kisa),
                TimeUnit.MILLISECONDS.toHours(different),
                TimeUnit.MILLISECONDS.toMinutes(different) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(different))
        );
        return diffText;
    }

    //kısa gösterim için (5s 35d vb)
    public static String getHourMinuteShortText(long millis, Context context) {
        if (millis == 0) {
            return "";
        }
        String diffText = "";
        // Whole hours and leftover minutes: 20,100,000 ms gives 5 hours and 335 - 300 = 35
        // minutes.
        long hour = TimeUnit.MILLISECONDS.toHours(millis);
        long minute = TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(hour);

        String strDakika = context.getString(R.string.dakika_harf);
        String strSaat = context.getString(R.string.saat_harf);

        // When one part is zero, only the other is written. A non-zero span under a minute reaches
        // this point with both parts zero and prints as 0 plus the minute letter.
        if (hour == 0) {
            if (minute < 10) {
                diffText = String.format("%1d" + strDakika, minute);
            } else {
                diffText = String.format("%2d" + strDakika, minute);
            }

        } else if (minute == 0) {
            if (hour < 10) {
                diffText = String.format("%1d" + strSaat, hour);
            } else {
                diffText = String.format("%2d" + strSaat, hour);
            }

        } else {
            // %02d zero-pads, so 5 hours 35 minutes becomes "05" with the hour letter, a space,
            // then "35" with the minute letter.
            diffText = String.format("%02d" + strSaat + " %02d" + strDakika,
                    hour,
                    minute
            );
        }
        return diffText;
    }

    public static String getHourMinuteText(long millis, Context context) {
        if (millis == 0) {
            return "";
        }
        String diffText = "";
        long hour = TimeUnit.MILLISECONDS.toHours(millis);
        long minute = TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(hour);

        String strDakika = context.getString(R.string.dakika);
        String strSaat = context.getString(R.string.saat);

        // Uses the full unit words; %2d pads a single digit with a space, so 5 minutes becomes " 5
        // " followed by the minute word.
        if (hour == 0) {
            diffText = String.format("%2d " + strDakika, minute);
        } else if (minute == 0) {
            diffText = String.format("%2d " + strSaat, hour);
        } else {
            diffText = String.format("%2d " + strSaat + " %2d " + strDakika,
                    hour,
                    minute
            );
        }
        return diffText;
    }
}
