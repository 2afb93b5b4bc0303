/*
 * Turns raw server strings into display text, and converts month labels between the ROC calendar
 * (Gregorian year minus 1911) and Gregorian yyyyMM. getChooseMonth steps a label by months,
 * getPureCurrentMonth strips a label to digits, and transferMonthROCToDC turns those digits into a
 * server month. All methods are static and keep no state. Most return unusual input unchanged, but
 * transferMonthROCToDC and rebuildDateString throw on text too short to split.
 */
package com.telnovan.GlobalUtils;

import android.content.Context;

import com.telnovan.R;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Formats server values for display. Server dates are yyyyMMdd (months yyyyMM); amounts and
 * points in replies carry two implied decimals. Month labels use the ROC year ("113/06").
 */
public class StringParser {

    /** Amount with two implied decimals to a plain number: "000012300" gives "123", "0" gives "0". */
    public static String formatTheNumber(String number) {
        // Anything that is not all ASCII digits is returned unchanged, including null, "", a minus
        // sign or a decimal point.
        if (number == null || !number.matches("\\d+")) {
            return number;
        }
        // BigDecimal keeps every digit, so long strings do not overflow; "12345" becomes 123.45
        // and "100000" becomes 1000.00.
        BigDecimal value = new BigDecimal(number).movePointLeft(2);
        // stripTrailingZeros turns 1000.00 into 1E+3, so toPlainString is what gives "1000"; zero
        // is answered directly, so it is always the bare "0".
        return value.signum() == 0 ? "0" : value.stripTrailingZeros().toPlainString();
    }

    /** "20240615" (or longer) gives "2024/06/15"; shorter text is returned as it is. */
    public static String getDateFormat(String date) {
        if (date == null) {
            return "";
        }
        // Only the first eight characters are used, so "20240615123000" also gives "2024/06/15".
        if (date.length() < 8) {
            return date;
        }
        return date.substring(0, 4) + "/" + date.substring(4, 6) + "/" + date.substring(6, 8);
    }

    /** "20240615" gives "06/15". */
    public static String getDateFormatOnlyMMDD(String date) {
        // Unlike getDateFormat, null comes back as null here, not "".
        if (date == null || date.length() < 8) {
            return date;
        }
        return date.substring(4, 6) + "/" + date.substring(6, 8);
    }

    /** 1234567 gives "1,234,567". */
    public static String formatMoney(int money) {
        return new DecimalFormat("#,##0").format(money);
    }

    /** Digit text with thousands separators: "0012345" gives "12,345"; other text unchanged. */
    public static String getThousandCount(String number) {
        if (number == null || !number.matches("\\d+")) {
            return number;
        }
        // BigDecimal drops the leading zeros and holds digit strings of any length without
        // overflow.
        return new DecimalFormat("#,##0").format(new BigDecimal(number));
    }

    /**
     * The month label moved by step months (PeriodType value); an empty label stands for the
     * current month. Labels are "yyy/MM" with the ROC year, e.g. "113/06".
     */
    public static String getChooseMonth(String label, int step) {
        Calendar calendar = Calendar.getInstance();
        // Moving to day 1 first keeps the lenient Calendar from rolling over: on the 31st, setting
        // the month to June would land on July 1.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        String pure = getPureCurrentMonth(label);
        // Labels with two or fewer digits, such as "", keep today's year and month. "113/06" gives
        // year 113 + 1911 = 2024 and month index 6 - 1 = 5, which is June.
        if (pure.length() > 2) {
            calendar.set(Calendar.YEAR, Integer.parseInt(pure.substring(0, pure.length() - 2)) + 1911);
            calendar.set(Calendar.MONTH, Integer.parseInt(pure.substring(pure.length() - 2)) - 1);
        }
        // Calendar carries into the year, so "113/12" with step 1 gives "114/01" and "113/01" with
        // step -1 gives "112/12".
        calendar.add(Calendar.MONTH, step);
        int rocYear = calendar.get(Calendar.YEAR) - 1911;
        // Locale.US keeps the digits ASCII, and %02d pads the month to two places.
        return String.format(Locale.US, "%d/%02d", rocYear, calendar.get(Calendar.MONTH) + 1);
    }

    /** The digits of a month label: "113/06" gives "11306". */
    public static String getPureCurrentMonth(String label) {
        // Every non-digit is removed, not only the slash.
        return label == null ? "" : label.replaceAll("\\D", "");
    }

    /** ROC month to Gregorian yyyyMM: "11306" gives "202406". */
    public static String transferMonthROCToDC(String rocMonth) {
        // The last two characters are the month and everything before them is the ROC year. The
        // text therefore needs at least three characters: "06" or null throws.
        int split = rocMonth.length() - 2;
        return (Integer.parseInt(rocMonth.substring(0, split)) + 1911) + rocMonth.substring(split);
    }

    /**
     * yyyyMM or yyyyMMdd as year, month (and day) followed by the text_year/text_month/text_day
     * units; with isDC false the year is the ROC year (2024 shows as 113).
     */
    public static String rebuildDateString(Context context, String date, boolean isDC) {
        // The first four characters must be a Gregorian year and the text must be at least six
        // long, or parsing or substring throws. "202406" with isDC false gives 113, the year unit,
        // 06 and the month unit; the month keeps its leading zero.
        int year = Integer.parseInt(date.substring(0, 4));
        StringBuilder result = new StringBuilder();
        result.append(isDC ? year : year - 1911).append(context.getString(R.string.text_year));
        result.append(date.substring(4, 6)).append(context.getString(R.string.text_month));
        if (date.length() >= 8) {
            result.append(date.substring(6, 8)).append(context.getString(R.string.text_day));
        }
        return result.toString();
    }

    /** Text of T556807 inside a T5568 block, "" when absent. */
    public static String getT556807(String xml) {
        return tagText(xml, "T556807");
    }

    /** Text of T556808 inside a T5568 block, "" when absent. */
    public static String getT556808(String xml) {
        return tagText(xml, "T556808");
    }

    /**
     * Returns the raw text between the first opening tag and the first closing tag after it, with
     * no unescaping. "<T556807>abc</T556807>" gives "abc", a missing opening or closing tag gives
     * "", and null xml throws.
     */
    private static String tagText(String xml, String tag) {
        String open = "<" + tag + ">";
        int start = xml.indexOf(open);
        // The closing tag is searched from start, so a closing tag placed before the opening one
        // is ignored.
        int end = start < 0 ? -1 : xml.indexOf("</" + tag + ">", start);
        return end < 0 ? "" : xml.substring(start + open.length(), end);
    }
}
