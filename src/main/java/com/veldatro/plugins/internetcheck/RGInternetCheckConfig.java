/*
 * Turns a JSON string into internet-check settings, or falls back to built-in defaults when the
 * string is empty or does not parse. Every object handed out passes through checkConfigData first,
 * which clamps the timings and fills in any missing URLs or status codes. setConfigData saves the
 * cleaned settings, together with the caller's object and function names, in shared preferences,
 * and getLastSavedConfigData reads them back. The getters and getUrlArray feed
 * RGInternetCheckThread, which pings the URLs in array order.
 */
package com.veldatro.plugins.internetcheck;

import android.content.Context;
import android.webkit.URLUtil;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.veldatro.plugins.utilities.RGPluginsLog;
import com.veldatro.plugins.utilities.Util;

import java.util.Arrays;
import java.util.List;

class RGInternetCheckConfig {
    public String functionName;
    public String gameObjectName;
    public List<Integer> invalidStatusCodeList;
    public boolean isRequestForRetry;
    private String googleFirstUrlToPing;
    private String googleSecondUrlToPing;
    private String inHouseFirstUrlToPing;
    private String inHouseSecondUrlToPing;
    private int updateIntervalInSec;
    private int updateIntervalInSecIfNotReachable;
    private int timeOutInSec;
    private int goodTimeInSec;
    private int averageTimeInSec;
    private int internetNotReachableCount;
    private boolean shouldAvoidGoogleCheck;

    /**
     * Only reached for the default path: a fresh object has all fields null, zero or false, which
     * fall below every threshold in checkConfigData, so each setting gets its default.
     */
    private RGInternetCheckConfig(Context context) {
        checkConfigData(context);
    }

    //Inside json value string might be empty or null, so in that case it will return the default config data
    public static RGInternetCheckConfig getConfigData(Context context, String jsonValueStr) {
        RGInternetCheckConfig configData = null;
        Gson gson = new Gson();
        if (jsonValueStr != null && !jsonValueStr.isEmpty()) {
            // A JSON literal "null" or malformed JSON gives null here and falls through to the
            // defaults.
            try {
                configData = gson.fromJson(jsonValueStr, RGInternetCheckConfig.class);
            } catch (JsonParseException e) {
                RGPluginsLog.e(e);
            }
        }

        if (configData == null) {
            //Null check if there is parsing error
            RGPluginsLog.d("RGInternetConnectionUtil()->> Error in parsing json, returning default config data");
            configData = new RGInternetCheckConfig(context);
        }
        // Gson builds objects without running the Context constructor, so parsed configs are only
        // sanitized here. Calling it again on a default object changes nothing, because every
        // value is already in range.
        configData.checkConfigData(context);
        return configData;
    }

    public static RGInternetCheckConfig getLastSavedConfigData(Context context) {
        // Whatever the stored string is, getConfigData handles it, so a missing or empty entry
        // still yields defaults.
        return getConfigData(context, Util.getStringFromPref(context, "rg_internet_util_config_data"));
    }

    public static void setConfigData(Context context, String jsonValueStr, String gameObjectName, String functionName) {
        // The names are set after parsing, so values with the same keys inside jsonValueStr are
        // overwritten.
        RGInternetCheckConfig configData = getConfigData(context, jsonValueStr);
        configData.gameObjectName = gameObjectName;
        configData.functionName = functionName;
        // saved with the names, so getLastSavedConfigData gives them back
        updateConfigDataInPref(context, new Gson().toJson(configData));
    }

    //Update pref with latest internet config data
    public static void updateConfigDataInPref(Context context, String jsonValueStr) {
        // The string is parsed only as a check, and the original text is what gets stored. Text
        // that parses to null, such as "null", is rejected and only logged, and any existing saved
        // entry is kept.
        if (jsonValueStr != null && !jsonValueStr.isEmpty()) {
            Gson gson = new Gson();
            RGInternetCheckConfig configData = null;
            try {
                configData = gson.fromJson(jsonValueStr, RGInternetCheckConfig.class);
            } catch (JsonParseException e) {
                RGPluginsLog.e(e);
            }
            if (configData != null) {
                //Updating in pref
                Util.putStringInSharedPref(context, "rg_internet_util_config_data", jsonValueStr);
                return;
            }
        }
        RGPluginsLog.d("RGInternetConnectionUtil()->>updateConfigDataInPref, Error in saving data");
    }

    //Used to check valid url and sanity of data
    void checkConfigData(Context context) {

        //Url check
        if (googleFirstUrlToPing == null || !URLUtil.isValidUrl(googleFirstUrlToPing)) {
            googleFirstUrlToPing = "https://clients1.google.com/generate_204"; //generate_204 is used to return 204 response
        }

        if (googleSecondUrlToPing == null || !URLUtil.isValidUrl(googleSecondUrlToPing)) {
            googleSecondUrlToPing = "https://connectivitycheck.gstatic.com/generate_204"; //generate_204 is used to return 204 response
        }

        if (inHouseFirstUrlToPing == null || !URLUtil.isValidUrl(inHouseFirstUrlToPing)) {
            inHouseFirstUrlToPing = "https://clients1.pingcheck.example/date.txt";
        }

        if (inHouseSecondUrlToPing == null || !URLUtil.isValidUrl(inHouseSecondUrlToPing)) {
            inHouseSecondUrlToPing = "https://clients2.pingcheck.example/date.txt";
        }

        //Time check
        if (updateIntervalInSec < 5)
            updateIntervalInSec = 5;
        // Values outside 2 to 10 are reset to 5 rather than clamped to the nearest bound, so 12
        // becomes 5, not 10.
        if (updateIntervalInSecIfNotReachable < 2 || updateIntervalInSecIfNotReachable > 10)
            updateIntervalInSecIfNotReachable = 5;
        if (timeOutInSec < 15)
            timeOutInSec = 15;

        //Good, average time
        if (goodTimeInSec < 4)
            goodTimeInSec = 3;
        // A value of 0 becomes 7, and 9 stays 9; there is no upper bound on this setting or on the
        // two before it.
        if (averageTimeInSec < 7)
            averageTimeInSec = 7;
        //internet not reachable count
        if (internetNotReachableCount <= 0)
            internetNotReachableCount = 0;

        // Only null is replaced: an empty list from JSON stays empty, so no status code counts as
        // invalid.
        if (invalidStatusCodeList == null) {
            Integer[] integers = {400, 401, 404, 408, 410, 444, 451, 502, 504};
            // Arrays.asList returns a fixed-size list, so calling add or remove on the default
            // list throws UnsupportedOperationException.
            invalidStatusCodeList = Arrays.asList(integers);
        }
    }

    public int getAverageTimeInSec() {
        return averageTimeInSec;
    }

    public String getFunctionName() {
        return functionName;
    }

    public String getGameObjectName() {
        return gameObjectName;
    }

    public int getGoodTimeInSec() {
        return goodTimeInSec;
    }

    public String getGoogleFirstUrlToPing() {
        return googleFirstUrlToPing;
    }

    public String getGoogleSecondUrlToPing() {
        return googleSecondUrlToPing;
    }

    public String getInhouseFirstUrlToPing() {
        return inHouseFirstUrlToPing;
    }

    public String getInhouseSecondUrlToPing() {
        return inHouseSecondUrlToPing;
    }

    public int getInternetNotReachableCount() {
        return internetNotReachableCount;
    }

    public int getTimeOutInSec() {
        return timeOutInSec;
    }

    public int getUpdateIntervalInSec() {
        return updateIntervalInSec;
    }

    public int getUpdateIntervalInSecIfNotReachable() {
        return updateIntervalInSecIfNotReachable;
    }

    /**
     * With the Google check on, the array is [googleFirst, googleSecond, inHouseFirst,
     * inHouseSecond], and i ends at 3. With it off, the array is [inHouseFirst, inHouseSecond].
     * The ping thread tries entries in this order and stops at the first success, so Google URLs
     * are tried first when included.
     */
    public String[] getUrlArray() {
        String[] urlArray;
        int i = 0;
        if (!isShouldAvoidGoogleCheck()) {
            urlArray = new String[4];
            urlArray[i] = getGoogleFirstUrlToPing();
            i++;
            urlArray[i] = getGoogleSecondUrlToPing();
            i++;
        } else {
            urlArray = new String[2];
        }
        urlArray[i] = getInhouseFirstUrlToPing();
        i++;
        urlArray[i] = getInhouseSecondUrlToPing();


        return urlArray;
    }

    /**
     * Returns true only for codes in the list. With the default list, 404 is invalid and 500 is
     * not, so a 500 reply still counts as reachable.
     */
    public boolean isHttpCodeInvalid(int responseCode) {
        if (invalidStatusCodeList != null) {
            return invalidStatusCodeList.contains(responseCode);
        } else {
            return false; //when list is null
        }
    }

    public boolean isShouldAvoidGoogleCheck() {
        return shouldAvoidGoogleCheck;
    }

    @Override
    public String toString() {
        // Used by RGInternetCheckThread to log the config it applies, so every field is printed,
        // including the caller's object and function names.
        return "RGInternetCheckConfig{" +
                "googleFirstUrlToPing='" + googleFirstUrlToPing + '\'' +
                ", googleSecondUrlToPing='" + googleSecondUrlToPing + '\'' +
                ", inHouseFirstUrlToPing='" + inHouseFirstUrlToPing + '\'' +
                ", inHouseSecondUrlToPing='" + inHouseSecondUrlToPing + '\'' +
                ", updateIntervalInSec=" + updateIntervalInSec +
                ", updateIntervalInSecIfNotReachable=" + updateIntervalInSecIfNotReachable +
                ", timeOutInSec=" + timeOutInSec +
                ", goodTimeInSec=" + goodTimeInSec +
                ", averageTimeInSec=" + averageTimeInSec +
                ", internetNotReachableCount=" + internetNotReachableCount +
                ", shouldAvoidGoogleCheck=" + shouldAvoidGoogleCheck +
                ", invalidStatusCodeList=" + invalidStatusCodeList +
                ", isRequestForRetry=" + isRequestForRetry +
                ", gameObjectName='" + gameObjectName + '\'' +
                ", functionName='" + functionName + '\'' +
                '}';
    }

}
