/*
 * Holds app-wide constants and small static helpers: server addresses and endpoint paths, key
 * names for stored settings, enums for login and call state, shared date formatters, and
 * standalone helpers for device identity, distance between coordinates, network time and calendar
 * arithmetic. The helpers do not call each other and share no state except the static formatters
 * and the `date` string, so they can be called in any order.
 */
package com.lannelix.facemj.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CommonData {
    public static final int FacePort = 8090;
    public static final int PageSize = 20;

    public static final String FaceServerIP = "203.0.113.10";
    public static final String HRServerIP = "www.hrserver.example";

    // 接口地址
    public static final String HR_USER_LOGIN = "/Account/Login";
    /**
     * Each path starts with a slash and carries no host part.
     */
    public static final String HR_DEVICE_BIND = "/Account/DeviceBind";
    public static final String HR_PASSWORD_CHANGE = "/Account/ChangePassword";
    public static final String HR_UPDATE_HW_PUSH_TOKEN = "/Account/UpdateHWPushToken";
    public static final String HR_OPERATOR_GET = "/Operator/Get";
    public static final String HR_PERSON_GET = "/Person/Get";
    public static final String GET_MY_TERMINALS = "/Terminal/GetMyTerminals";
    public static final String GET_CALL_RECORD = "/Terminal/GetCallRecordByPage";
    public static final String REMOTE_OPEN_DOOR = "/Terminal/RemoteOpen";
    public static final String MakeCallFromApp = "/Terminal/MakeCallFromApp";
    public static final String MakeCallResponse = "/Terminal/MakeCallResponse";
    public static final String EndCallFromApp = "/Terminal/EndCallFromApp";
    public static final String GET_SYSTEM_NOTICE = "";

    /**
     * "#.##" prints at most two fraction digits and drops trailing zeros, so 3.456 becomes "3.46"
     * and 2.0 becomes "2".
     */
    public static DecimalFormat df_two_decimal = new DecimalFormat("#.##");
    /**
     * HH is the 24-hour clock. These formatter instances are static, so every caller shares the
     * same objects.
     */
    public static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static SimpleDateFormat DateFormat = new SimpleDateFormat("yyyy-MM-dd");
    public static SimpleDateFormat MonthFormat = new SimpleDateFormat("yyyy-MM");
    public static SimpleDateFormat TimeFormat = new SimpleDateFormat("HH:mm:ss");
    /**
     * This value is computed once, when the class is initialized, and is never refreshed, so it
     * holds the time of first use rather than the current time.
     */
    public static String date = format.format(new Date());

    /**
     * Each key string below equals its own constant name.
     */
    public static final String CONFIG_DB = "face_mj";
    public static final String DEVICE_ID = "DEVICE_ID";
    public static final String LOGIN_STATUS = "LOGIN_STATUS";
    public static final String NEW_VERSION_FIND = "NEW_VERSION_FIND";
    public static final String AUTO_LOGIN = "AUTO_LOGIN";
    public static final String USER_NAME = "USER_NAME";
    public static final String EMPLOYEE_ID = "EMPLOYEE_ID";
    public static final String ROOM_NUMBER = "ROOM_NUMBER";
    public static final String EMPLOYEE_NAME = "EMPLOYEE_NAME";
    public static final String DEPT_NAME = "DEPT_NAME";
    public static final String HR_TOKEN = "HR_TOKEN";
    public static final String HUAWEI_PUSH_TOKEN = "HUAWEI_PUSH_TOKEN";

    // 消息通知配置
    public static final String NOTICE_VOICE_SETTING = "NOTICE_VOICE_SETTING";
    public static final String NOTICE_VIBRATE_SETTING = "NOTICE_VIBRATE_SETTING";

    /**
     * Unlike the other members, this is an instance field, so reading it needs a CommonData
     * object.
     */
    public String[] langes = new String[]{"zh", "en"};
    public static final String USER_PASSWORD = "USER_PASSWORD";
    public static final String ACCOUNT_CODE = "ACCOUNT_CODE";

    /**
     * This enum has the same name as the String constant LOGIN_STATUS. Java keeps them apart
     * because one is a type and the other is a field.
     */
    public enum LOGIN_STATUS {
        OFF,
        ON
    }

    public enum CALL_TYPE {
        Passive, // 被动来电
        Active   // 主动呼叫
    }

    // 呼叫状态
    public enum CALL_STATUS {
        UnConnected,  // 呼叫未接通
        Refused,      // 呼叫已拒绝
        Calling,      // 呼叫中
        EndCall,      //  挂机
    }

    public enum CALL_OPERATION {
        Agree,
        Refuse,
        OpenDoor,    // 对方开门
    }

    public static String getDeviceManufacturer() {
        return android.os.Build.MANUFACTURER;
    }

    /**
     * Tries the telephony device ID first. Only a SecurityException, such as a missing permission,
     * is swallowed, and that leaves imei null. A null or empty ID falls back to Build.SERIAL.
     */
    @SuppressLint("HardwareIds")
    public static String getDeviceUniqID(Context context) {
        // 获取设备唯一码
        String imei = null;
        try {
            imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (SecurityException e) {
        }
        //如果IMEI获取到，直接返回
        if (imei != null && !imei.isEmpty()){
            return imei;
        }
        //如果没有获取到，就获取Android自己的serial
        return Build.SERIAL;
    }

    /**
     * Prefers ANDROID_ID and falls back to the telephony device ID when that is null or empty. Any
     * exception in either step is swallowed, so the result can be an ID, an empty string (when
     * both steps throw), or null (when the fallback returns null).
     */
    @SuppressLint("HardwareIds")
    public static String getDeviceUUID(Context context)
    {
        String deviceUuid = "";

        try {
            deviceUuid = Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
        }

        // ANDROID_ID 为空时改用 IMEI
        if (deviceUuid == null || deviceUuid.isEmpty()) {
            try {
                TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                deviceUuid = telManager.getDeviceId();
            }
            catch(Exception e)
            {
            }
        }

        return deviceUuid;

    }

    /**
     * Equatorial radius in metres. gps2m treats the Earth as a sphere of this radius.
     */
    private static final double EARTH_RADIUS = 6378137;//赤道半径(单位m)

    /**
     * 根据两点间经纬度坐标（double值），计算两点间距离，单位为米
     * @param lat_a 纬度坐标1
     * @param lng_a 经度坐标1
     * @param lat_b 纬度坐标2
     * @param lng_b 经度坐标2
     */
    public static double gps2m(double lat_a, double lng_a, double lat_b, double lng_b) {
        // Converts degrees to radians, because Math's trigonometric functions expect radians.
        double radLat1 = lat_a * Math.PI / 180.0;
        double radLat2 = lat_b * Math.PI / 180.0;
        double a = radLat1 - radLat2;
        double b = (lng_a - lng_b) * Math.PI / 180.0;
        // Haversine formula: s is the central angle between the points, in radians. For two points
        // one degree of latitude apart on the same meridian, b is 0 and s equals a, which is about
        // 0.0174533. That gives about 111319.49 m.
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) +
                Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        // Rounds the distance to four decimal places: it multiplies by 10000, rounds to a long,
        // and divides by 10000.0.
        return Math.round(s * EARTH_RADIUS * 10000) / 10000.0;
    }

    // 从网络上获取准确时间
    public static Date GetNetworkTime() {
        // Reads the HTTP Date response header through getDate. If the header is absent, getDate
        // gives 0 and the result is the epoch. Any failure, including a network call made on the
        // main thread, is caught and returns null.
        try {
            URL url2 = new URL("http://bjtime.cn/");//bjTime
            URLConnection uc = url2.openConnection();
            uc.connect();
            return new Date(uc.getDate());
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    // 获取当前月份的天数
    public static int getCurrentMonthDay() {
        // Setting the day to 1 and then rolling back one day wraps within the same month to its
        // last day, because roll changes no larger field. February of a non-leap year gives 28.
        Calendar a = Calendar.getInstance();
        a.set(Calendar.DATE, 1);
        a.roll(Calendar.DATE, -1);
        return a.get(Calendar.DATE);
    }

    // 根据年月份计算天数
    public static int getDaysByYearMonth(int year, int month) {
        Calendar a = Calendar.getInstance();
        a.set(Calendar.YEAR, year);
        // Calendar months are zero-based, so a caller's month 1 to 12 maps to 0 to 11.
        a.set(Calendar.MONTH, month - 1);
        // The day is set to 1 before the roll so the roll always starts from the first day and
        // wraps to the last. A leap-year February gives 29.
        a.set(Calendar.DATE, 1);
        a.roll(Calendar.DATE, -1);
        return a.get(Calendar.DATE);
    }


    public static String getDayOfWeekByDate(String date) {
        // "-1" is returned when the input cannot be parsed as yyyy-MM-dd.
        String dayOfweek = "-1";
        try {
            SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");
            Date myDate = myFormatter.parse(date);
            // "E" gives the short weekday name in the default locale.
            SimpleDateFormat formatter = new SimpleDateFormat("E");
            dayOfweek = formatter.format(myDate);
        } catch (Exception e) {
            // Prints a fixed message on failure and leaves the "-1" result in place.
            System.out.println("\u951f\u65a4\u62f7\u951f\u65a4\u62f7!");
        }
        return dayOfweek;
    }

    /**
     * Returns the day of the month, 1 to 31, in the default time zone.
     */
    public static int getCurrentDay() {
        Calendar a = Calendar.getInstance();
        return a.get(Calendar.DAY_OF_MONTH);
    }

    // 返回两个时间的差值（单位：毫秒）
    public static long CalTimeDiff(String sBegin,String sEnd){
        // Stays 0 when either string fails to parse, so a parse failure looks the same as two
        // equal times.
        long timeDiff = 0;
        // This local formatter hides the static field named format. Parsing stops after the
        // minutes, so any trailing ":ss" is ignored.
        SimpleDateFormat format = new SimpleDateFormat ("yyyy-MM-dd HH:mm");
        try {
            Date dBegin = format.parse(sBegin);
            Date dEnd = format.parse(sEnd);
            // Negative when the end comes before the begin. Times of 08:00 and 09:30 on the same
            // day give 5,400,000 ms.
            timeDiff = dEnd.getTime() - dBegin.getTime();
        } catch (Exception e) {
        }
        return timeDiff;
    }

}
