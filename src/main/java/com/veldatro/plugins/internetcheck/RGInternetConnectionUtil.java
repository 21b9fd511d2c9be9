package com.veldatro.plugins.internetcheck;

import android.content.Context;

import com.veldatro.plugins.utilities.RGPluginsLog;
import com.veldatro.plugins.utilities.UnityController;

/**
 * The game's way into the internet check: starts and stops RGInternetCheckThread and reports each
 * status it finds to the game object and function given at start.
 */
public class RGInternetConnectionUtil {

    //Config of the last start, whose names receive the status
    private static RGInternetCheckConfig configData;

    //Starts the check with the given JSON config (defaults for what it lacks) and saves the JSON
    public static void startInternetCheck(Context context, String jsonValueStr, String gameObjectName, String functionName) {
        RGInternetCheckConfig config = RGInternetCheckConfig.getConfigData(context, jsonValueStr);
        RGInternetCheckConfig.updateConfigDataInPref(context, jsonValueStr);
        start(config, gameObjectName, functionName);
    }

    //Starts the check with the last saved JSON config (defaults when none was saved)
    public static void startInternetCheck(Context context, String gameObjectName, String functionName) {
        start(RGInternetCheckConfig.getLastSavedConfigData(context), gameObjectName, functionName);
    }

    private static void start(RGInternetCheckConfig config, String gameObjectName, String functionName) {
        config.gameObjectName = gameObjectName;
        config.functionName = functionName;
        configData = config;
        if (RGInternetCheckThread.isAlreadyRunning()) {
            RGInternetCheckThread.updateConfigData(config);
        } else {
            RGInternetCheckThread.start(config);
        }
    }

    public static void stopInternetCheck() {
        RGInternetCheckThread.stop();
    }

    public static boolean isInternetConnected() {
        return RGInternetCheckThread.isInternetConnected();
    }

    static void printLog(String message) {
        RGPluginsLog.d(message);
    }

    static void updateInternetStatus(boolean isConnected) {
        RGInternetCheckConfig config = configData;
        if (config != null) {
            UnityController.sendMessageToUnity(config.gameObjectName, config.functionName, String.valueOf(isConnected));
        }
    }
}
