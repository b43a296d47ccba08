/*
 * Reports a "DailyActive" event through ErrorLogger at most once per calendar day. The time of the
 * last report is kept as a long under "time" in the private "daily_active" preferences file.
 * reportDailyActive is the only method with behaviour, and it both reads and rewrites that
 * timestamp.
 */
package com.kk.formula.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.kk.formula.stats.ErrorLogger;

import java.util.Calendar;
import java.util.Date;

public class DailyActiveReporter {

    private static final String PREFS_NAME = "daily_active";
    private static final String TIME_KEY = "time";
    private static final String EVENT_NAME = "DailyActive";

    private Context context;
    private String eventName;

    public DailyActiveReporter(Context context) {
        this.context = context;
        this.eventName = EVENT_NAME;
    }

    public void onStart() {

    }

    public void onStop() {

    }

    /**
     * A stored 0 means no report has been made yet, so the event fires at once. Otherwise it fires
     * only when the clock is past the stored time and the year, month or day-of-month has risen,
     * checked in that order. For example, last 31 March and now 1 April gives MONTH 3 > 2, so it
     * fires; two calls on the same day fire once.
     */
    public void reportDailyActive() {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        long lastTimeStamp = settings.getLong(TIME_KEY, 0);
        if (0 == lastTimeStamp) {
            saveTimestamp(settings);
            ErrorLogger.reportEvent(context, eventName);
        } else {
            Date lastTime = new Date(lastTimeStamp);
            Calendar lastCalendar = Calendar.getInstance();
            lastCalendar.setTime(lastTime);

            Date nowTime = new Date(System.currentTimeMillis());
            Calendar nowCalendar = Calendar.getInstance();
            nowCalendar.setTime(nowTime);

            if (System.currentTimeMillis() > lastTimeStamp) {
                if (nowCalendar.get(Calendar.YEAR) > lastCalendar.get(Calendar.YEAR)) {
                    saveTimestamp(settings);
                    ErrorLogger.reportEvent(context, eventName);
                } else if (nowCalendar.get(Calendar.MONTH) > lastCalendar.get(Calendar.MONTH)) {
                    saveTimestamp(settings);
                    ErrorLogger.reportEvent(context, eventName);
                } else if (nowCalendar.get(Calendar.DAY_OF_MONTH) > lastCalendar.get(Calendar.DAY_OF_MONTH)) {
                    saveTimestamp(settings);
                    ErrorLogger.reportEvent(context, eventName);
                }
            }
        }
    }

    private void saveTimestamp(final SharedPreferences sharedPreferences) {
        final SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putLong(TIME_KEY, System.currentTimeMillis());
        edit.apply();
    }
}
