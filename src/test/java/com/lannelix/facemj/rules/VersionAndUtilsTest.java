/*
 * Checks static helpers of MainActivity, AboutActivity, CommonData and MD5Encoder with fixed
 * inputs and expected outputs, including what they return for input they cannot parse.
 */
package com.lannelix.facemj.rules;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.lannelix.facemj.ui.AboutActivity;
import com.lannelix.facemj.ui.MainActivity;
import com.lannelix.facemj.utils.CommonData;
import com.lannelix.facemj.utils.MD5Encoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VersionAndUtilsTest {

    @Test
    public void verCodeGivesEachVersionPartTwoDigits() {
        Context ctx = RuntimeEnvironment.getApplication();
        assertEquals(10000, MainActivity.getVerCode(ctx));   // manifest versionName "1.0.0"
        assertEquals(10000, AboutActivity.getVerCode(ctx));
        // The versionName is replaced in the shadow package manager: "2.10.4" gives 2*10000 +
        // 10*100 + 4 = 21004, with two decimal digits per part. Both activities must agree on
        // this.
        shadowOf(ctx.getPackageManager())
                .getInternalMutablePackageInfo(ctx.getPackageName()).versionName = "2.10.4";
        assertEquals(21004, MainActivity.getVerCode(ctx));
        assertEquals(21004, AboutActivity.getVerCode(ctx));
    }

    @Test
    public void gps2mIsHaversineOnEquatorialRadius() {
        // Identical points must give exactly zero metres.
        assertEquals(0.0, CommonData.gps2m(31.2, 121.5, 31.2, 121.5), 0.0);
        // One degree of latitude: 2*asin(sin(0.5 deg)) = pi/180, so d = 6378137 * pi / 180.
        assertEquals(111319.49, CommonData.gps2m(10.0, 20.0, 11.0, 20.0), 1.0);
    }

    @Test
    public void uniqIdFallsBackToSerialWithoutPhoneStateRight() {
        Context ctx = RuntimeEnvironment.getApplication();
        // Without the read-phone-state permission, the device id falls back to Build.SERIAL.
        shadowOf(ctx.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
        assertEquals(Build.SERIAL, CommonData.getDeviceUniqID(ctx));
    }

    @Test
    public void daysByYearMonthHonoursLeapYears() {
        // February has 29 days in 2024 and 28 in 2023.
        assertEquals(29, CommonData.getDaysByYearMonth(2024, 2));
        assertEquals(28, CommonData.getDaysByYearMonth(2023, 2));
        assertEquals(31, CommonData.getDaysByYearMonth(2023, 12));
    }

    @Test
    public void calTimeDiffReturnsMilliseconds() {
        // 08:15 to 09:45 is 90 minutes, that is 5,400,000 milliseconds.
        assertEquals(90 * 60 * 1000L, CommonData.CalTimeDiff("2024-03-10 08:15", "2024-03-10 09:45"));
    }

    @Test
    public void badDatesGiveZeroDiffAndMinusOneWeekday() {
        // An unparseable start time gives 0, and a date in another layout gives the string "-1".
        assertEquals(0L, CommonData.CalTimeDiff("yesterday", "2024-03-10 09:45"));
        assertEquals("-1", CommonData.getDayOfWeekByDate("10/03/2024"));
    }

    @Test
    public void md5IsLowercaseHexWithZeroPaddedBytes() {
        // The output is 32 lowercase hex digits, so each digest byte is written as two digits.
        assertEquals("e10adc3949ba59abbe56e057f20f883e", MD5Encoder.encode("123456"));
        // First digest byte is 0x02: its leading zero must stay.
        assertEquals("02e74f10e0327ad868d138f2b4fdd6f0", MD5Encoder.encode("27"));
    }
}
