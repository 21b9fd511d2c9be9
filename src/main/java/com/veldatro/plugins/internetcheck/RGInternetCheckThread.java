package com.veldatro.plugins.internetcheck;

import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/*
    DESCRIPTION: This piece of code gets the url list array, time interval and timeout in millis.
    On the basis of that it regularly checks the internet state and reports it to RGInternetConnectionUtil.
*/

class RGInternetCheckThread {
    //To keep track of internet state
    private static boolean isInternetAvailable = false;
    /**
     * This is the last reported state. It is compared with each new result to decide whether to
     * notify RGInternetConnectionUtil.
     */
    private static boolean lastInternetStatus = false;

    //Used to keeping all variable values
    private static RGInternetCheckThread _instance;
    private volatile boolean isThreadRunning;

    //Url string array
    private String[] urlArray;

    //To increment time interval of pinging if internet state is found stable
    private long updateTimeInterval;
    private long updateTimeIncrement;

    //Config
    private long updateIntervalInMillis;
    private long updateIntervalInMillisIfNotReachable;
    private int timeoutInMillis;
    private List<Integer> invalidStatusCodeList;

    //Private constructor to prevent creation of new instance from outside
    private RGInternetCheckThread() {
        Log.d("Log", "Called");
    }

    //Used to create instance
    private static void createInstance() {
        if (_instance == null) {
            _instance = new RGInternetCheckThread();
        }
    }

    //To check if this class is already running
    public static boolean isAlreadyRunning() {
        return _instance != null && _instance.isThreadRunning;
    }

    //Public function which return current internet state
    public static boolean isInternetConnected() {
        return isInternetAvailable;
    }

    //To start class if not already running
    public static void start(RGInternetCheckConfig rgInternetCheckConfig) {
        // Both the connectivity state and the instance are static, so only one polling loop is
        // intended per process.
        if (isAlreadyRunning()) {
            RGInternetConnectionUtil.printLog("RGInternetCheckThread.start()->>Already Running");
            return;
        }
        // The instance must exist first, because updateConfigData does nothing while _instance is
        // null.
        createInstance();
        updateConfigData(rgInternetCheckConfig);
        _instance.startThread();
    }

    //Call this function to stop the thread
    public static void stop() {
        try {
            if (_instance != null) {
                // The running loop keeps its own reference to this instance and exits after its
                // current sleep. isInternetAvailable keeps its last value after stop.
                _instance.isThreadRunning = false;
                _instance = null;
                return;
            }
            RGInternetConnectionUtil.printLog("RGInternetCheckThread.stop()->>instance is null");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Use to update config
    public static void updateConfigData(RGInternetCheckConfig rgInternetCheckConfig) {
        RGInternetConnectionUtil.printLog("RGInternetCheckThread()->>updateConfigData: " + rgInternetCheckConfig.toString());
        if (_instance != null) {
            _instance.urlArray = rgInternetCheckConfig.getUrlArray();
            // Seconds become milliseconds in int arithmetic before widening, e.g. the 5 s minimum
            // gives 5000.
            _instance.updateIntervalInMillis = rgInternetCheckConfig.getUpdateIntervalInSec() * 1000;
            _instance.updateIntervalInMillisIfNotReachable = rgInternetCheckConfig.getUpdateIntervalInSecIfNotReachable() * 1000;
            _instance.timeoutInMillis = rgInternetCheckConfig.getTimeOutInSec() * 1000;
            _instance.invalidStatusCodeList = rgInternetCheckConfig.invalidStatusCodeList;
            // A new config restarts the interval growth from the base interval.
            _instance.updateTimeInterval = 0;
            _instance.updateTimeIncrement = 0;
        }
    }

    //Used to create thread to keep polling
    private Runnable getRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                while (isThreadRunning) {
                    try {
                        //Function checking for internet connection
                        checkInternetInThread();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // checkInternetInThread returns at once, so isInternetAvailable here is the
                    // result of an earlier check. While connected with a base of 5000, the
                    // interval grows 5000, 5500 … 20000, then 20500, and the increment then drops
                    // back to 0.
                    updateTimeInterval = isInternetAvailable ? (updateIntervalInMillis + updateTimeIncrement) : updateIntervalInMillisIfNotReachable;
                    updateTimeIncrement = (isInternetAvailable && (updateTimeInterval <= 20 * 1000)) ? (updateTimeIncrement + 500) : 0;
                    try {
                        RGInternetConnectionUtil.printLog("RGInternetCheckThread()->>updateTimeIntervals: " + updateTimeInterval + ", isConnected: " + isInternetAvailable);
                        Thread.sleep(updateTimeInterval);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                isThreadRunning = false;
            }
        };
    }

    //Used to start thread
    private void startThread() {
        try {
            // Set before the thread runs, so a stop or a second start right after this sees it.
            isThreadRunning = true;
            new Thread(getRunnable()).start();
        } catch (
                Exception e) {
            e.printStackTrace();
        }
    }

    //Function used to check internet
    private void checkInternetInThread() {
        // Each call starts a new thread. With four URLs and a 15 s minimum connect and read
        // timeout, one check can outlast the 5 s minimum poll, so checks may overlap.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //Check if it the url array is not null
                if (urlArray != null) {
                    boolean isConnected = false;
                    try {
                        //Loop through the urls for ping checking
                        for (int i = 0; i < urlArray.length; i++) {
                            try {
                                //Pinging url
                                isConnected = isInternetConnected(urlArray[i], timeoutInMillis);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (isConnected) {
                                //Succeeded, breaking loop
                                break;
                            }
                        }
                        isInternetAvailable = isConnected; //Store is connected in public variable
                        // A true result is reported only on a change, but every false result is
                        // reported, so listeners get repeated offline updates.
                        if (lastInternetStatus != isInternetAvailable || !isInternetAvailable) {
                            lastInternetStatus = isConnected;
                            RGInternetConnectionUtil.updateInternetStatus(isInternetAvailable);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    //Using http url connection to ping
    private boolean isInternetConnected(String url, int timeOutMillis) {
        HttpURLConnection httpConn = null;
        try {
            long tStart = System.currentTimeMillis();
            // This setting is static and affects every HttpURLConnection in the process. A 3xx is
            // therefore returned as-is and counts as reachable unless it is listed.
            HttpURLConnection.setFollowRedirects(false);
            httpConn = (HttpURLConnection) new URL(url).openConnection();
            httpConn.setConnectTimeout(timeOutMillis);
            httpConn.setReadTimeout(timeOutMillis);
            // HEAD avoids downloading a body. Only the status code is needed.
            httpConn.setRequestMethod("HEAD");
            httpConn.connect();
            // Any code not in the list counts as connected, e.g. 204 or 500 with the default list,
            // while 404 does not.
            boolean isStatusCodeInvalid = isHttpCodeInvalid(httpConn.getResponseCode());
            long tEnd = System.currentTimeMillis();
            long tDelta = tEnd - tStart;
            float elapsedSeconds = tDelta / 1000.0f;
            RGInternetConnectionUtil.printLog("RGInternetCheckThread.isInternetConnected()->>TimeTakenInSec: " + elapsedSeconds + ", StatusCode: " + httpConn.getResponseCode() + ", Url: " + url);
            return !isStatusCodeInvalid;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } catch (Error e) {
            e.printStackTrace();
            return false;
        } finally {
            if (httpConn != null) {
                httpConn.disconnect();
            }
        }
    }

    //To check if the response code is in the invalid status code list from config
    private boolean isHttpCodeInvalid(int responseCode) {
        if (invalidStatusCodeList != null) {
            return invalidStatusCodeList.contains(responseCode);
        } else {
            return false; //when list is null
        }
    }

}
