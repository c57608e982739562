/*
 * Formats and parses dates as fixed-pattern text for display and for timestamps. Every method
 * builds its own SimpleDateFormat or Calendar per call, so no formatter state is shared between
 * calls or threads. Formatters built without a Locale or TimeZone use the device defaults.
 * Formatting methods take epoch milliseconds, a Date or the current clock. Parsing methods print
 * the stack trace and return null when the text does not match. Some helpers reuse others:
 * getMonthAndDay compares against getTodayDate and getYesterdayDate, getStandardDate falls back to
 * getCalendarOther, and getNowDay pads through formatTime.
 */
package com.miterix.supersonic.utils;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtil {
    private static final String TAG = "TimeUtil";

    /**
     * A new formatter is returned on each call, so a caller may change or keep it without
     * affecting other callers.
     */
    public static SimpleDateFormat getSimpleM(){
        return new SimpleDateFormat("MM");
    }

    public static SimpleDateFormat getSimpleD(){
        return new SimpleDateFormat("dd");
    }

    public static String getDateStrWithFormat(final String format, final String delimiter, long ... date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        StringBuilder stringBuilder = new StringBuilder();
        for (long d : date) {
            stringBuilder.append(simpleDateFormat.format(new Date(d)));
            stringBuilder.append(delimiter);
        }
        // Each date is followed by the delimiter, and this removes only the final character. With
        // delimiter "," and two dates the result reads like "01-02,03-04". At least one date must
        // be passed, because an empty builder has no character to delete.
        stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        return stringBuilder.toString();
    }

    public static String getCalendar(long millis) {
        // The pattern ends with a space, so the result carries a trailing space after the day.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd ");
        return format.format(new Date(millis));
    }

    public static String getCalendarOther(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
        return format.format(new Date(millis));
    }

    public static String getCalendarMore(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return format.format(new Date(millis));
    }

    public static String getMonthandDay(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("MM月dd日");
        return format.format(new Date(millis));
    }

    public static String getMonthAndDay(long time) {
        SimpleDateFormat format = new SimpleDateFormat("MM/dd");
        String dateText = format.format(new Date(time));
        String today = getTodayDate();
        // Only the MM/dd text is compared, with no year. A timestamp whose MM/dd equals today's
        // becomes "今天", one equal to yesterday's becomes "昨天", and anything else keeps its MM/dd
        // text.
        if(dateText.equals(today)){
            dateText = "今天";
        }else if (dateText.equals(getYesterdayDate())){
            dateText = "昨天";
        }
        return dateText;

    }

    public static String getYesterdayDate(){
        Calendar calendar = Calendar.getInstance();
        // Calendar.add rolls across month and year boundaries, so on the first of a month this
        // gives the last day of the previous month.
        calendar.add(Calendar.DATE,-1);
        SimpleDateFormat format = new SimpleDateFormat("MM/dd");
        return format.format(calendar.getTime());
    }

    public static String getTodayDate(){
        SimpleDateFormat format = new SimpleDateFormat("MM/dd");
        return format.format(new Date());
    }

    public static String getTime() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(new Date());
    }

    public static String getTimeNoSec() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return format.format(new Date());
    }

    /**
     * millis must hold decimal epoch milliseconds; any other text makes Long.parseLong throw
     * NumberFormatException.
     */
    public static String getTime(String millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(new Date(Long.parseLong(millis)));
    }

    public static String getTime(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(new Date(millis));
    }

    public static String getTimeToDate(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(new Date(millis));
    }

    public static String getSmallTime(String millis) {
        // Milliseconds follow a colon as three zero-padded digits. The argument must be decimal
        // epoch milliseconds, or Long.parseLong throws.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
        return format.format(new Date(Long.parseLong(millis)));
    }
    public static SimpleDateFormat getSimpleTimeSDF(){
        return new SimpleDateFormat("MM-dd HH:mm");
    }
    public static SimpleDateFormat getDateSDF0(){
        return new SimpleDateFormat("yyyy-MM-dd");
    }

    public static String getYear(Date date){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy");
        return	simpleDateFormat.format(date);
    }

    public static String getMonth(Date date){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM");
        return	simpleDateFormat.format(date);
    }

    public static String getDay(Date date){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd");
        return	simpleDateFormat.format(date);
    }
    public static SimpleDateFormat getDateSDF(){
        return new SimpleDateFormat("MM月dd日");
    }

    public static String getWeekSDF(){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("M月d日",Locale.CHINA);
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        // The first day of the week is set before DAY_OF_WEEK, so both Monday and Sunday resolve
        // inside the Monday-to-Sunday week that contains today. The result is two M月d日 dates
        // without leading zeros, joined by "~".
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.set(Calendar.DAY_OF_WEEK,Calendar.MONDAY);
        String time = simpleDateFormat.format(calendar.getTime());
        calendar.set(Calendar.DAY_OF_WEEK,Calendar.SUNDAY);
        time = time + "~" + simpleDateFormat.format(calendar.getTime());
        return time;
    }
    public static String getTomorrowSDF() {
        Date date=new Date();//取时间
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        calendar.add(Calendar.DATE,1);//把日期往后增加一天.整数往后推,负数往前移动
        date=calendar.getTime(); //这个时间就是日期往后推一天的结果
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        return formatter.format(date);
    }
    /**
     * Calendar.add rolls month and year boundaries, and a negative nDay moves backwards. A date
     * that does not parse gives null, as in the other parsers here.
     */
    public static String getDateAfterN(String date,int nDay){
        Date result=null;
        try {
            result = getDateSDF0().parse(date);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(result);
            calendar.add(Calendar.DATE,nDay);//把日期往后增加nDay天.整数往后推,负数往前移动
            result=calendar.getTime(); //这个时间就是日期往后推nDay天的结果
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result == null ? null : getDateSDF0().format(result);
    }
    public static SimpleDateFormat getTimestampSDF(){
        return new SimpleDateFormat("yyyyMMddHHmmss");
    }
    public static String generateTimestamp(){
        return getTimestampSDF().format(new Date());
    }

    public static String generateTimestamp(String date){
        try {
            // Parsing and then formatting with the same yyyyMMddHHmmss pattern returns the input
            // in canonical form. Default lenient parsing rolls out-of-range fields over, so hour
            // 24 becomes 00 of the next day.
            Date parsed = getTimestampSDF().parse(date);
            return getTimestampSDF().format(parsed);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getTimestamp(String date){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date d = sdf.parse(date);
            // Dividing getTime by 1000 truncates to whole seconds. The parsed value is local
            // midnight of that day in the default time zone.
            return String.valueOf(d.getTime()/1000);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getTimestampOther(String date){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            Date d = sdf.parse(date);
            return String.valueOf(d.getTime()/1000);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }
    public static String getTimestampMore(String date){
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        try {
            // With only hours and minutes parsed, the other fields take the epoch day's values in
            // the default zone. The result is seconds from the epoch to that clock time: in a UTC
            // zone, "01:30" gives 1*3600 + 30*60 = 5400.
            Date d = sdf.parse(date);
            return String.valueOf(d.getTime()/1000);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getNowDay() {
        // 获得当前时间
        Calendar now = Calendar.getInstance();

        // 获得年份
        int year = now.get(Calendar.YEAR);
        // 与年份不同，月份的返回值是实际月份值-1，所以这里+1对应当前月份
        int month = now.get(Calendar.MONTH) + 1;
        int day = now.get(Calendar.DAY_OF_MONTH);

        StringBuffer date = new StringBuffer();
        // 将年、月、日组装为yyyy-MM-dd的格式
        date.append(year);
        date.append("-");
        // formatTime pads month and day to two digits, which yields the same text as the
        // yyyy-MM-dd pattern.
        date.append(formatTime(month));
        date.append("-");
        date.append(formatTime(day));
        return date.toString();
    }

    private static String formatTime(int time) {
        // Values below 10 get a leading zero, so 7 gives "07" and 12 stays "12".
        return time >= 10 ? "" + time : ("0" + time);
    }

    /**
     * t is in milliseconds. minutes is t/60000 whole minutes, hours is t/3600000 whole hours, and
     * days is t/86400000 whole days. For example, t = 7200000 gives hours = 2 and "2小时前". More
     * than three days shows the full date. A timestamp in the future makes every value negative
     * and falls through to "刚刚".
     */
    public static String getStandardDate(String millis) {

        StringBuffer sb = new StringBuffer();

        long timestamp = Long.parseLong(millis);

        long t = System.currentTimeMillis() - timestamp;
        long m = t/60;
        long minutes = m/1000;
        long hours = (t/60)/60/1000;
        long days = ((t/24)/60)/60/1000;


        // Branches run from the largest unit down and the first match wins, so 2 days and 5 hours
        // shows "两天前".
        if(days > 3){
            sb.append(getCalendarOther(timestamp));
        }else if(days >= 3 ){
            sb.append("三天前");
        }else if(days >= 2 ){
            sb.append("两天前");
        }else if(days >= 1 ){
            // days counts whole 24-hour spans, so "昨天" means 24 to under 48 hours elapsed rather
            // than the previous calendar date.
            sb.append("昨天");
        }else if (hours > 0){
            sb.append(hours+"小时前");
        }else if (minutes > 0){
            sb.append(minutes+"分钟前");
        }else {
            sb.append("刚刚");
        }

        return sb.toString();
    }

    public static String getCouponNum(){
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
        String timeNow = sdf.format(new Date());
        StringBuilder builder = new StringBuilder();
        builder.append(timeNow);
        for (int i=0; i<4; i++){
            // (int)(Math.random()*9) yields 0 through 8. The result is 12 timestamp digits plus
            // these 4, 16 characters in all.
            builder.append((int)(Math.random()*9));
        }
        Log.d(TAG, "getCouponNum: "+builder.toString());
        return builder.toString();
    }
    public static String getToday() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(new Date());
    }

    public static String getGMT(){
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat format= new SimpleDateFormat("EEE d MMM yyyy HH:mm:ss 'GMT'", Locale.getDefault());
        // The formatter's zone is set to GMT, so the fields show the instant in GMT rather than
        // local time. Day and month names follow the device locale.
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(cal.getTime());
    }

}
