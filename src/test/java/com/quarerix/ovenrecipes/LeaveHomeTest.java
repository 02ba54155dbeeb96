/*
 * Checks Home's back handling. A first back press only shows a toast, and a second press within
 * the two-second window finishes Home. Once AppRate decides to ask, a second press shows its
 * rating dialog instead. setUp resets two static fields by reflection so that one test's presses
 * and AppRate instance do not reach the next.
 */
package com.quarerix.ovenrecipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

import hotchemi.android.rate.AppRate;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Leaving Home with back, and the rate-this-app prompt that counts launches. */
@RunWith(RobolectricTestRunner.class)
public class LeaveHomeTest {

    @Before
    public void setUp() throws Exception {
        TestHost.resetServers();
        // Statics that a fresh app process starts without, but that the test JVM keeps between tests.
        Field last = HomeActivity.class.getDeclaredField("lastBackPressTime");
        last.setAccessible(true);
        // With 0 as the last press time, the first press of each test falls far outside the
        // window.
        last.set(null, 0L);
        Field rate = AppRate.class.getDeclaredField("singleton");
        rate.setAccessible(true);
        rate.set(null, null);
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() throws Exception {
        HomeActivity home = HomeScreenRunner.startApp();
        home.onBackPressed();
        assertFalse(home.isFinishing());
        assertEquals("Tap back again to exit", ShadowToast.getTextOfLatestToast());

        Thread.sleep(2100); // Home reads the wall clock (System.currentTimeMillis), not the looper's
        home.onBackPressed();
        // 2.1 seconds is past the window, so this press counts as a first press again.
        assertFalse(home.isFinishing());

        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void seventhLaunchAsksForARatingInsteadOfExiting() {
        // AppRate's own prefs (hotchemi.android.rate.PreferenceHelper): installed 4 days ago, 5 launches
        SharedPreferences rate = RuntimeEnvironment.getApplication()
                .getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE);
        rate.edit().putLong("android_rate_install_date", new Date().getTime() - TimeUnit.DAYS.toMillis(4))
                .putInt("android_rate_launch_times", 5).commit();

        HomeScreenRunner.startApp();
        HomeActivity home = HomeScreenRunner.startApp();
        // Each start counts one launch: 5 stored plus two starts gives 7.
        assertEquals(7, rate.getInt("android_rate_launch_times", 0));

        home.onBackPressed();
        home.onBackPressed();
        // Two quick presses would otherwise exit, but at this count Home stays open and shows the
        // rating prompt.
        assertFalse(home.isFinishing());
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        assertEquals("Rate now", prompt.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }
}
