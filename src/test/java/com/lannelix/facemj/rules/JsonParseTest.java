/*
 * Pins how JsonParse reads the server envelope of Code, Result and ErrorDesc. Code is accepted
 * either as the string "0" or as the number 0. A non-zero code keeps ErrorDesc and drops Result.
 * List parsers fill the caller's list and return true only on success; on an error code or a
 * missing field they empty the list and return false. JSON that does not parse leaves getResult's
 * code at -1.
 */
package com.lannelix.facemj.rules;

import static org.junit.Assert.*;

import com.lannelix.facemj.model.CallRecord;
import com.lannelix.facemj.model.EmployeeInfo;
import com.lannelix.facemj.model.JsonResult;
import com.lannelix.facemj.model.LoginInfo;
import com.lannelix.facemj.model.TerminalInfo;
import com.lannelix.facemj.utils.JsonParse;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonParseTest {

    /**
     * One complete login record, with AccountCode as a number and every other field as a string; a
     * later test removes DivisionName from it to show that each field is required.
     */
    private static final String LOGIN_ROW =
            "{\"AppID\":\"a1\",\"AppToken\":\"at\",\"Token\":\"t\",\"EmployeeID\":\"e7\","
                    + "\"AccountCode\":8,\"DivisionName\":\"Block B\"}";

    @Test
    public void getResultCodeZeroKeepsResultString() {
        // The string "0" becomes the int 0; on success mDesc is an empty string rather than null.
        JsonResult r = JsonParse.getResult("{\"Code\":\"0\",\"Result\":\"ok-42\"}");
        assertEquals(0, r.mCode);
        assertEquals("ok-42", r.mResult);
        assertEquals("", r.mDesc);
    }

    @Test
    public void getResultErrorCodeKeepsErrorDescAndNoResult() {
        // Result is present, but it is blanked because the code is not 0.
        JsonResult r = JsonParse.getResult("{\"Code\":\"3\",\"ErrorDesc\":\"bad token\",\"Result\":\"x\"}");
        assertEquals(3, r.mCode);
        assertEquals("bad token", r.mDesc);
        assertEquals("", r.mResult);
    }

    @Test
    public void badJsonLeavesCodeMinusOneAndGetCodeEmpty() {
        // Unparseable input leaves mCode at -1, and getCode returns an empty string rather than
        // throwing.
        assertEquals(-1, JsonParse.getResult("not json").mCode);
        assertEquals("", JsonParse.getCode("{oops"));
    }

    @Test
    public void getLoginInfoSuccessFillsList() {
        ArrayList<LoginInfo> list = new ArrayList<>();
        assertTrue(JsonParse.getLoginInfo("{\"Code\":0,\"Result\":[" + LOGIN_ROW + "]}", list));
        assertEquals(1, list.size());
        LoginInfo info = list.get(0);
        assertEquals(8, info.AccountCode);
        assertEquals("Block B", info.DivisionName);
        assertEquals("e7", info.EmployeeID);
        assertEquals("t", info.Token);
        assertEquals("a1", info.AppID);
        assertEquals("at", info.AppToken);
    }

    @Test
    public void getLoginInfoErrorCodeClearsOldList() {
        ArrayList<LoginInfo> list = new ArrayList<>();
        // The list is filled beforehand to show that getLoginInfo empties the caller's list on an
        // error code.
        list.add(new LoginInfo());
        assertFalse(JsonParse.getLoginInfo("{\"Code\":\"2\",\"ErrorDesc\":\"wrong password\"}", list));
        assertTrue(list.isEmpty());
    }

    @Test
    public void getLoginInfoMissingFieldFails() {
        ArrayList<LoginInfo> list = new ArrayList<>();
        String noDivision = LOGIN_ROW.replace(",\"DivisionName\":\"Block B\"", "");
        // One missing key fails the whole parse and leaves no partial record in the list.
        assertFalse(JsonParse.getLoginInfo("{\"Code\":0,\"Result\":[" + noDivision + "]}", list));
        assertTrue(list.isEmpty());
    }

    @Test
    public void getTerminalInfoMapsFields() {
        ArrayList<TerminalInfo> list = new ArrayList<>();
        assertTrue(JsonParse.getTerminalInfo("{\"Code\":0,\"Result\":[{\"TerminalID\":\"T1\","
                + "\"TerminalName\":\"North gate\",\"CallerID\":\"c9\"}]}", list));
        assertEquals(1, list.size());
        assertEquals("T1", list.get(0).TerminalID);
        assertEquals("North gate", list.get(0).TerminalName);
        assertEquals("c9", list.get(0).CallerID);
    }

    @Test
    public void getCallRecordReadsMisspelledCommunicationKey() {
        ArrayList<CallRecord> list = new ArrayList<>();
        // The payload's key is read as spelled here, CommunicaitonTime, and fills the field
        // CommunicationTime.
        assertTrue(JsonParse.getCallRecord("{\"Code\":0,\"Result\":[{\"TerminalName\":\"East door\","
                + "\"CallDirection\":1,\"CallStatus\":3,\"CommunicaitonTime\":125,"
                + "\"CallTime\":\"2024-05-01 08:30\"}]}", list));
        assertEquals(1, list.size());
        CallRecord r = list.get(0);
        assertEquals("East door", r.TerminalName);
        assertEquals(1, r.Direction);
        assertEquals(3, r.CallStatus);
        assertEquals(125, r.CommunicationTime);
        assertEquals("2024-05-01 08:30", r.CallTime);
    }

    @Test
    public void getPersonInfoErrorFillsCodeAndDesc() {
        EmployeeInfo info = new EmployeeInfo();
        // On an error, the code is stored as the string "5" along with the description, and no
        // employee id is set.
        assertFalse(JsonParse.getPersonInfo("{\"Code\":\"5\",\"ErrorDesc\":\"no person\"}", info));
        assertEquals("5", info.mCode);
        assertEquals("no person", info.mErrorDesc);
        assertNull(info.mEmployeeID);
    }

    @Test
    public void getOperatorInfoSuccessFillsIdAndName() {
        EmployeeInfo info = new EmployeeInfo();
        // Here Result is an object, not an array; its ID and Name fill the two employee fields,
        // and mCode stays null on success.
        assertTrue(JsonParse.getOperatorInfo("{\"Code\":0,\"Result\":{\"ID\":\"op1\",\"Name\":\"Bob\"}}", info));
        assertEquals("op1", info.mEmployeeID);
        assertEquals("Bob", info.mEmployeeName);
        assertNull(info.mCode);
    }
}
