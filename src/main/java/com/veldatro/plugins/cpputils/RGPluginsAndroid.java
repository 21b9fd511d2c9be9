/*
 * Java entry points for the native rgplugins library. initializeRGPlugins loads the library and
 * sets the context for Util, so it has to run before any other native call here. The analytics and
 * game balancing setup methods then forward either values from the caller or ones read from
 * RGPluginsConfig. getGameBalancingFileData takes a balancing file from a path given by native
 * code or from the app assets, and decrypts it when needed.
 */
package com.veldatro.plugins.cpputils;

import android.content.Context;

import com.veldatro.plugins.utilities.CryptographyUtils;
import com.veldatro.plugins.utilities.RGPluginsLog;
import com.veldatro.plugins.utilities.Util;

public class RGPluginsAndroid {
	
	
	private native static String getVariableValue(String key);
	private native static void initializeRGPluginsManager(String advertiser_id);
	private native static void initializeRGA(String rga_game_id, String check_url, String default_url);
	private native static String sendRGAEventNative(String event_category, String event_option);
	private native static void initializeGameBalancingPlugin(String game_id,String game_variable_api_url,String game_balancing_default_json_data);
	
	private native static String getBalancingFilePath(String file_name);

	public static void initializeRGPlugins(Context context) {
		
		System.loadLibrary("rgplugins");
		
		Util.setContext(context);
		// GetInstance returns null when the config asset is missing, so every overload that reads
		// RGPluginsConfig needs that asset to be present.
		initializeRGPluginsManager(RGPluginsConfig.GetInstance(context).getGameIdAndroid());
		
	}
	
	public static void initializeRGPlugins(Context context,String advertising_id) {
		
		System.loadLibrary("rgplugins");
		
		Util.setContext(context);
		
		initializeRGPluginsManager(advertising_id);
		
	}
	
	public static void initializeRGAalytics(Context context) {
		
		initializeRGA(RGPluginsConfig.GetInstance(context).getGameIdAndroid(), RGPluginsConfig.GetInstance(context).getRgaCheckUrl(), RGPluginsConfig.getDefaultUrlToSendRGA());
	   
	}
	
	public static void initializeRGAalytics(Context context,String game_id) {
		
		initializeRGA(game_id, RGPluginsConfig.GetInstance(context).getRgaCheckUrl(), RGPluginsConfig.getDefaultUrlToSendRGA());
	   
	}
	
	public static void initializeRGAalytics(Context context,String game_id,String check_url) {
		
		initializeRGA(game_id, check_url, RGPluginsConfig.getDefaultUrlToSendRGA());
	   
	}
	
	public static void initializeRGAalytics(Context context,String game_id,String check_url,String default_url) {
	
		initializeRGA(game_id, check_url, default_url);
	}
	
	public static void initializeGameBalancing(Context context)
	{
		initializeGameBalancing(context, RGPluginsConfig.GetInstance(context).getGameIdAndroid(), RGPluginsConfig.GetInstance(context).getGameVariableApiUrl());
	}
	
	public static void initializeGameBalancing(Context context,String game_id)
	{
		initializeGameBalancing(context, game_id, RGPluginsConfig.GetInstance(context).getGameVariableApiUrl());
	}
	
	public static void initializeGameBalancing(Context context,String game_id,String game_variable_api_url)
	{
		String game_data_json = Util.readFileFromAsset(context, "rgplugins_data/rg_game_balancing_config.txt");
		// A missing or empty default asset is sent as an empty string, so the native side always
		// receives a non-null value.
		if(game_data_json == null || game_data_json.isEmpty())
		{
			RGPluginsLog.importantLog("RG_Utils: ","Game Balancing default json data file not found");
			game_data_json = "";
		}
		initializeGameBalancingPlugin(game_id,game_variable_api_url,game_data_json);
	}
	
	
	public static void sendRGAEvent(String event_category,String event_action,String label,String screen_name,String method)
	{
		sendRGAEventNative(event_category,event_action);
	}

	public static String getGameVariableValue(String variable_name) 
	{
		return getVariableValue(variable_name);
	}

	public static String getGameBalancingFileData(Context context, String file_name,boolean isFileEncrypted) 
	{
		String file_data = null;
		String file_path = getBalancingFilePath(file_name);
		// When native code gives no path, the packaged asset is read instead; for file_name
		// levels.json that is rgplugins_data/game_balancing/levels.json.
		if(file_path ==null || file_path.isEmpty())
		{
			file_path = "rgplugins_data/game_balancing/" + file_name;
			file_data = Util.readFileFromAsset(context, file_path);
			if(!isFileEncrypted)
			{
				return file_data;
			}
		}
		else
		{
			// A file reached through the native path is always decrypted below, whatever
			// isFileEncrypted says; only asset files follow the flag.
			file_data = Util.readFile(file_path);
		}
		file_data = CryptographyUtils.decryptDataPKCS5Padding(file_data, "BALANCING_KEY_PLACEHOLDER",
				"BALANCING_IV_PLACEHOLDER");
		return file_data;
	}
   
}
