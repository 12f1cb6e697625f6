/*
 * Formats second counts as clock-style durations and Unix timestamps in seconds as date strings.
 * second2HourMinute zero-pads each part. The two timestamp methods scale seconds to milliseconds
 * and format with shared SimpleDateFormat instances in the default time zone.
 */
package com.pelderio.english.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateUtils {

    private val mDateTimestampFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE)

    private val mDateFormatToDay = SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE)

    /**
     * Hours and minutes appear only when non-zero, while seconds always appear. For example, 3725
     * gives 01:02:05, 125 gives 02:05 and 45 gives 00:45.
     */
    fun second2HourMinute(origsSecond: Int): String {
        val hour = origsSecond / 3600
        val minute = origsSecond % 3600 / 60
        val second = origsSecond % 60

        val sb = StringBuilder()

        if (hour > 0) {
            val displayHour: String = String.format("%02d", hour)
            sb.append(displayHour).append(":")
        }
        if (minute > 0) {
            val displayMinute: String = String.format("%02d", minute)
            sb.append(displayMinute).append(":")
        }
        if (hour == 0 && minute == 0) {
            sb.append("00:")
            val displaySecond: String = String.format("%02d", second)
            sb.append(displaySecond)
        } else {
            val displaySecond: String = String.format("%02d", second)
            sb.append(displaySecond)
        }

        return sb.toString()
    }

    fun timestamp2Date(timestamp: Long?): String {
        // Takes seconds, so 1 becomes 1000 ms before formatting.
        return mDateTimestampFormat.format(timestamp?.times(1000L)?.let { Date(it) })
    }

    fun timestamp2DateToDay(timestamp: Long?): String {
        return mDateFormatToDay.format(timestamp?.times(1000L)?.let { Date(it) })
    }
}
