/*
 * Turns JSON response text into strings, JsonResult values, or filled model objects. Every method
 * reads the top-level "Code" first. All but getCode treat "0" as success and only then read
 * "Result", whose shape differs per method: an object, an array, or a scalar. A JSONException is
 * printed and the method returns its default ("" or false, or a JsonResult holding whatever was
 * set before the error). The list-filling methods clear the caller's list and add one model per
 * "Result" element.
 */
package com.lannelix.facemj.utils;

import com.lannelix.facemj.model.CallRecord;
import com.lannelix.facemj.model.EmployeeInfo;
import com.lannelix.facemj.model.JsonResult;
import com.lannelix.facemj.model.LoginInfo;
import com.lannelix.facemj.model.TerminalInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParse {

    /**
     * Joins every "FaceID" in "Result.Face" with commas and adds no trailing comma, so IDs A, B
     * and C give "A,B,C". "Face" is read only when "Count" is above 0, and the loop itself follows
     * the array length rather than Count.
     */
    public static String getFaceID(String json) {
        String faceID = "";

        try {
            JSONObject jsonObj = new JSONObject(json);
            String Code = jsonObj.getString("Code");
            if (Code.equals("0")) {
                JSONObject jsonResult = jsonObj.getJSONObject("Result");
                int count = jsonResult.getInt("Count");
                if (count > 0) {
                    JSONArray jsonArray = jsonResult.getJSONArray("Face");
                    for(int i = 0;i < jsonArray.length();i++)
                    {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String string = jsonObject.getString("FaceID");
                        if (i != jsonArray.length() -1) {
                            faceID += string + ",";
                        }
                        else
                        {
                            faceID += string;
                        }

                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return faceID;
    }

    /**
     * Reads "PersonID" from the "Result" object. Returns "" for any non-zero Code.
     */
    public static String getPersonID(String json) {
        String personID = "";

        try {
            JSONObject jsonObj = new JSONObject(json);
            String Code = jsonObj.getString("Code");
            if (Code.equals("0")) {
                JSONObject jsonResult = jsonObj.getJSONObject("Result");
                personID = jsonResult.getString("PersonID");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return personID;
    }
    /**
     * On success mDesc holds the new PersonID; otherwise it holds ErrorDesc, so mCode decides
     * which meaning applies.
     */
    public static JsonResult parsePersonCreate(String json) {
        JsonResult jsonResult = new JsonResult(-1, "", "");

        try {
            JSONObject jsonObj = new JSONObject(json);
            // A non-numeric Code throws NumberFormatException out of the method, because only
            // JSONException is caught.
            jsonResult.mCode = Integer.parseInt(jsonObj.getString("Code"));
            if (jsonResult.mCode != 0)
            {
                jsonResult.mDesc = jsonObj.getString("ErrorDesc");
            }
            else {
                JSONObject jsonResult2 = jsonObj.getJSONObject("Result");
                jsonResult.mDesc = jsonResult2.getString("PersonID");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonResult;
    }

    /**
     * "Result" is an array here. Only the first element's PersonID is used, and an empty array
     * gives "".
     */
    public static String getPersonIDByName(String json) {
        String personID = "";

        try {
            JSONObject jsonObj = new JSONObject(json);
            String Code = jsonObj.getString("Code");
            if (Code.equals("0")) {
                JSONArray jsonArray = jsonObj.getJSONArray("Result");
                if (jsonArray.length() > 0)
                {
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    personID = jsonObject.getString("PersonID");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return personID;
    }

    /**
     * Returns Code as raw text without checking for success. It returns "" when the body is not
     * valid JSON or has no Code.
     */
    public static String getCode(String json) {
        String code = "";
        try {
            JSONObject jsonObj = new JSONObject(json);
            code = jsonObj.getString("Code");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return code;
    }

    /**
     * Fills mDesc on failure and mResult on success. As in parsePersonCreate, a non-numeric Code
     * escapes as NumberFormatException.
     */
    public static JsonResult getResult(String json) {
        JsonResult jsonResult = new JsonResult(-1, "", "");
        try {
            JSONObject jsonObj = new JSONObject(json);
            jsonResult.mCode = Integer.parseInt(jsonObj.getString("Code"));
            if (jsonResult.mCode != 0) {
                jsonResult.mDesc = jsonObj.getString("ErrorDesc");
            }
            else
            {
                jsonResult.mResult = jsonObj.getString("Result");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonResult;
    }

    /**
     * Returns true only when Code is "0" and every element parsed. A null list returns false
     * before any parsing. An error partway through the array leaves the list holding the elements
     * added before it.
     */
    public static boolean getLoginInfo(String json, ArrayList<LoginInfo> arrayList) {
        if (arrayList == null) {
            return false;
        }

        boolean ret = false;
        try {
            arrayList.clear();
            JSONObject jsonObj = new JSONObject(json);
            String code = jsonObj.getString("Code");

            if (code.equals("0")) {
                JSONArray jsonArray = jsonObj.getJSONArray("Result");
                for(int i = 0;i < jsonArray.length();i++)
                {
                    LoginInfo loginInfo = new LoginInfo();
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    loginInfo.AppID = jsonObject.getString("AppID");
                    loginInfo.AppToken = jsonObject.getString("AppToken");
                    loginInfo.Token =jsonObject.getString("Token");
                    loginInfo.EmployeeID =jsonObject.getString("EmployeeID");
                    // AccountCode is read with getInt, unlike the other fields, which are read as
                    // strings.
                    loginInfo.AccountCode = jsonObject.getInt("AccountCode");
                    loginInfo.DivisionName = jsonObject.getString("DivisionName");
                    arrayList.add(loginInfo);
                }

                ret = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Follows the same clear, check and append pattern as getLoginInfo, copying three fields per
     * terminal.
     */
    public static boolean getTerminalInfo(String json, ArrayList<TerminalInfo> arrayList) {
        if (arrayList == null) {
            return false;
        }

        boolean ret = false;
        try {
            arrayList.clear();
            JSONObject jsonObj = new JSONObject(json);
            String code = jsonObj.getString("Code");

            if (code.equals("0")) {
                JSONArray jsonArray = jsonObj.getJSONArray("Result");
                for(int i = 0;i < jsonArray.length();i++)
                {
                    TerminalInfo terminalInfo = new TerminalInfo();
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    terminalInfo.TerminalID = jsonObject.getString("TerminalID");
                    terminalInfo.TerminalName = jsonObject.getString("TerminalName");
                    terminalInfo.CallerID = jsonObject.getString("CallerID");

                    arrayList.add(terminalInfo);
                }

                ret = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Follows the same clear, check and append pattern. The "CommunicaitonTime" key is read
     * exactly as spelled here, so changing the spelling stops it matching the response.
     */
    public static boolean getCallRecord(String json, ArrayList<CallRecord> arrayList) {
        if (arrayList == null) {
            return false;
        }

        boolean ret = false;
        try {
            arrayList.clear();
            JSONObject jsonObj = new JSONObject(json);
            String code = jsonObj.getString("Code");

            if (code.equals("0")) {
                JSONArray jsonArray = jsonObj.getJSONArray("Result");
                for(int i = 0;i < jsonArray.length();i++)
                {
                    CallRecord callRecord = new CallRecord();
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    callRecord.TerminalName = jsonObject.getString("TerminalName");
                    callRecord.Direction = jsonObject.getInt("CallDirection");
                    callRecord.CallStatus = jsonObject.getInt("CallStatus");
                    callRecord.CommunicationTime = jsonObject.getInt("CommunicaitonTime");
                    callRecord.CallTime = jsonObject.getString("CallTime");
                    arrayList.add(callRecord);
                }

                ret = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * On success, copies four fields from the "Result" object. On a non-zero Code, stores that
     * code and ErrorDesc in info and returns false. Fields from an earlier successful call are not
     * cleared in either case.
     */
    public static boolean getPersonInfo(String json, EmployeeInfo info) {
        if (info == null) {
            return false;
        }

        boolean ret = false;
        try {
            JSONObject jsonObj = new JSONObject(json);
            String code = jsonObj.getString("Code");

            if (code.equals("0")) {
                JSONObject jsonObject = jsonObj.getJSONObject("Result");
                info.mEmployeeID = jsonObject.getString("ID");
                info.mEmployeeName = jsonObject.getString("Name");
                info.mImageUrl = jsonObject.getString("Photo");
                info.mRoomNumber = jsonObject.getString("RoomNumber");

                ret = true;
            }
            else
            {
                // mCode is set before ErrorDesc is read, so it keeps the code even if ErrorDesc is
                // missing and the read throws.
                info.mCode = code;
                info.mErrorDesc = jsonObj.getString("ErrorDesc");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Same flow as getPersonInfo, but only ID and Name are copied on success.
     */
    public static boolean getOperatorInfo(String json, EmployeeInfo info) {
        if (info == null) {
            return false;
        }

        boolean ret = false;
        try {
            JSONObject jsonObj = new JSONObject(json);
            String code = jsonObj.getString("Code");

            if (code.equals("0")) {
                JSONObject jsonObject = jsonObj.getJSONObject("Result");
                info.mEmployeeID = jsonObject.getString("ID");
                info.mEmployeeName = jsonObject.getString("Name");

                ret = true;
            }
            else
            {
                info.mCode = code;
                info.mErrorDesc = jsonObj.getString("ErrorDesc");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }
}
