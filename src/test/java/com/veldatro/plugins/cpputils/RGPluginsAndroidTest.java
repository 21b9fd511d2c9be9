/*
 * Runs the plugin's Java entry points inside a Robolectric activity. setUp initializes the plugins
 * with that activity before each test. One test reads a balancing variable after balancing is
 * initialized. The other reads a JSON file from assets, once plain and once with decryption asked
 * for.
 */
package com.veldatro.plugins.cpputils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RGPluginsAndroidTest {

	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		RGPluginsAndroid.initializeRGPlugins(activity);
	}

	@Test
	public void balancingVariableComesBackFromNativeCode() {
		// Balancing is initialized inside this test rather than in setUp, so only this test
		// depends on it; the value comes back as the string "50", not a number.
		RGPluginsAndroid.initializeGameBalancing(activity);
		assertEquals("50", RGPluginsAndroid.getGameVariableValue("level_reward_coins"));
	}

	@Test
	public void balancingFileIsReadFromAssets() {
		String data = RGPluginsAndroid.getGameBalancingFileData(activity, "level_data.json", false);
		// Passing data as the assertion message shows what was actually read if the prefix check
		// fails.
		assertTrue(data, data.startsWith("{\"levels\""));
		// the key is a placeholder, so an encrypted file stays unreadable
		assertNull(RGPluginsAndroid.getGameBalancingFileData(activity, "level_data.json", true));
	}
}
