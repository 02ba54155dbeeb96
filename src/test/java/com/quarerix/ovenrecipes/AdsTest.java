/*
 * Robolectric tests of banners, the interstitial and the premium rules that hide them. Every test
 * starts from reset servers and opens each screen by building the activity from the intent the
 * previous screen recorded. Banners are judged by view visibility, and interstitials by log lines.
 * Premium state is set only through the "premium" and "reward" prefs.
 */
package com.quarerix.ovenrecipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.quarerix.ovenrecipes.FavouritesTabTest.prefs;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.material.tabs.TabLayout;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Banners and the interstitial, and the premium / 24-hour reward rule behind them. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so every test begins from freshly reset servers.
        TestHost.resetServers();
    }

    /** Taps the first recipe of Home's first category row and opens the screen it asks for. */
    private static RecipeActivity openRecipe(HomeActivity home) {
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(0).select();
        // Lets the tab switch and row binding finish before the row's view holder is looked up.
        TestHost.idle();
        RecyclerView rows = FavouritesTabTest.tabView(home, HomeFragment.class).findViewById(R.id.recycleView);
        // Adapter position 0 is the first category row, and layout1 is its first tile.
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layout1).performClick();
        // Robolectric records started activities without running them, so the recipe screen is
        // built from the recorded intent and taken through setup.
        RecipeActivity recipe = Robolectric.buildActivity(RecipeActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        TestHost.idle();
        return recipe;
    }

    private static boolean bannerShown(Activity screen) {
        // Either banner view counts, because the fallback banner may be the one that is visible.
        return screen.findViewById(R.id.adView).getVisibility() == View.VISIBLE
                || screen.findViewById(R.id.maxBanner).getVisibility() == View.VISIBLE;
    }

    private static boolean interstitialShown() {
        // An interstitial counts as shown if any log line under either ad tag starts with "show".
        // Callers clear the log first so that earlier lines don't count.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.startsWith("show")
                    && (item.tag.equals("InterstitialAd") || item.tag.equals("MaxInterstitialAd"))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void usersWhoAreNotPremiumSeeBannersAndAnInterstitialOnLeavingARecipe() {
        HomeActivity home = FavouritesTabTest.startOnTab(1); // Home's banner shows off its first tab
        assertEquals(View.VISIBLE, home.findViewById(R.id.adView).getVisibility());
        RecipeActivity recipe = openRecipe(home);
        assertTrue(bannerShown(recipe));
        // Clears the log so that only what leaving the recipe triggers is checked.
        ShadowLog.clear();
        recipe.onBackPressed();
        assertTrue(interstitialShown());
        // The back press still finishes the screen after the ad.
        assertTrue(recipe.isFinishing());
    }

    @Test
    public void searchBannerThatFailsAfterALoadHandsOverToMax() throws Exception {
        HomeActivity home = HomeScreenRunner.startApp();
        home.openFind();
        FindActivity find = Robolectric.buildActivity(FindActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        TestHost.idle();
        AdView banner = find.findViewById(R.id.adView);
        assertEquals(View.VISIBLE, banner.getVisibility());
        Field listener = AdView.class.getDeclaredField("listener"); // the stand-in's loads never fail
        listener.setAccessible(true);
        ((AdListener) listener.get(banner)).onAdFailedToLoad(new LoadAdError()); // a later refresh fails
        TestHost.idle();
        // The failed AdMob banner is hidden, and the MAX banner takes its place.
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(View.VISIBLE, find.findViewById(R.id.maxBanner).getVisibility());
    }

    @Test
    public void premiumUsersSeeNoAds() {
        prefs("premium", "1"); // as the purchase flow stores it
        HomeActivity home = FavouritesTabTest.startOnTab(1); // Home's banner shows off its first tab
        // A premium user sees no banner on Home or on the recipe screen, and leaving the recipe
        // shows no interstitial.
        assertEquals(false, bannerShown(home));
        RecipeActivity recipe = openRecipe(home);
        assertEquals(false, bannerShown(recipe));
        ShadowLog.clear();
        recipe.onBackPressed();
        assertEquals(false, interstitialShown());
        assertTrue(recipe.isFinishing());
    }

    @Test
    public void aRewardCountsAsPremiumForOneDayOnEveryScreen() {
        HomeActivity home = HomeScreenRunner.startApp();
        home.openFind();
        home.openRecipesList(0);
        // These screens are built without setup: only the instances are needed, to call isPremium
        // on them.
        FindActivity find = Robolectric.buildActivity(FindActivity.class, shadowOf(home).getNextStartedActivity()).get();
        RecipesListActivity list = Robolectric.buildActivity(RecipesListActivity.class, shadowOf(home).getNextStartedActivity()).get();
        RecipeActivity recipe = openRecipe(home);
        // reward age in minutes -> Home's hasRecentReward, then isPremium on Home, Recipe, Search, List
        for (long age : new long[] {0, 24 * 60 - 1, 24 * 60 + 1, -1}) {
            // Age -1 stores the empty string, meaning no reward at all. Other ages store a
            // timestamp that many minutes in the past.
            prefs("reward", age < 0 ? "" : String.valueOf(System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(age)));
            // The expected value is five copies of one boolean. Ages 0 and 1439 give
            // "true,true,true,true,true", while 1441 and -1 give all "false".
            assertEquals("age " + age, String.join(",", Collections.nCopies(5, String.valueOf(age >= 0 && age < 24 * 60))),
                    home.hasRecentReward() + "," + home.isPremium() + "," + recipe.isPremium() + "," + find.isPremium() + "," + list.isPremium());
        }
        // Set after the loop left an empty reward, so premium alone makes every screen premium.
        prefs("premium", "1");
        assertTrue(home.isPremium() && recipe.isPremium() && find.isPremium() && list.isPremium());
    }
}
