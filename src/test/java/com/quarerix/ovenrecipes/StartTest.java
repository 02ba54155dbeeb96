/*
 * Robolectric tests of the splash and of the recipe list it leaves in the application. The tests
 * point the firebase.storage.bucket property at a temporary folder and write the server's
 * updateen.json there. The splash is expected to copy the file into the app's data folder and
 * start Home after three seconds of main-looper time. It should leave the list holding the 75
 * built-in recipes followed by the update's.
 */
package com.quarerix.ovenrecipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import app.recipes.RecipeLoader;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The splash, its update download from Storage, and the recipe merge it rests on. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Rule public TemporaryFolder bucket = new TemporaryFolder();
    private File local;
    private File server;

    @Before
    public void setUp() throws Exception {
        TestHost.resetServers();
        // Set before any splash starts, and cleared in tearDown along with the local copy, so no
        // later test inherits the bucket or a downloaded file.
        System.setProperty("firebase.storage.bucket", bucket.getRoot().getPath());
        server = new File(bucket.getRoot(), "updateen.json");
        // the app's own data folder, which the splash keeps the download in
        local = new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir, "updateen.json");
    }

    @After
    public void tearDown() {
        System.clearProperty("firebase.storage.bucket");
        local.delete();
    }

    private void putOnServer(String title) throws Exception {
        // Writes a whole update holding one recipe; the title is the only part the tests vary.
        Files.writeString(server.toPath(), "{\"Recipes\":[{\"title\":\"" + title
                + "\",\"category\":1,\"ingredients\":\"cod\",\"direction\":\"bake\",\"number\":500075}]}");
    }

    @SuppressWarnings("unchecked")
    private static List<Recipes> loaded() {
        return ((ArrayStore) RuntimeEnvironment.getApplication()).recipes;
    }

    private static String lastTitle() {
        return loaded().get(loaded().size() - 1).title;
    }

    @Test
    public void splashDownloadsUpdateAndOpensHomeAfterThreeSeconds() throws Exception {
        putOnServer("Update Pie");
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.avi).getVisibility());
        // Back must not end the splash while it is loading.
        splash.onBackPressed();
        assertFalse(splash.isFinishing());

        // At 2900 ms nothing has started; the further 100 ms reaches 3000 ms, when Home must start
        // and the splash finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // the finished download is kept read-only; its recipe follows the 75 built-in ones
        assertFalse(Files.getPosixFilePermissions(local.toPath()).contains(PosixFilePermission.OWNER_WRITE));
        // 75 built-in recipes plus the update's one gives 76, with the built-ins first.
        assertEquals(76, loaded().size());
        assertEquals("Roast Beef with Garlic", loaded().get(0).title);
        assertEquals("Update Pie", lastTitle());
    }

    @Test
    public void laterStartFetchesNewerServerCopy() throws Exception {
        putOnServer("Update Pie");
        HomeScreenRunner.startApp();

        putOnServer("Newer Pie");
        // Dated one minute after the local copy, the server file counts as newer, so the second
        // start must fetch it; the size staying at 76 shows it replaced the old update rather than
        // adding to it.
        server.setLastModified(local.lastModified() + 60_000);
        HomeScreenRunner.startApp();
        assertEquals("Newer Pie", lastTitle());
        assertEquals(76, loaded().size());
    }

    @Test
    public void missingOrBrokenUpdateFileAddsNoRecipes() throws Exception {
        assertEquals(75, new RecipeLoader(RuntimeEnvironment.getApplication()).loadRecipes().size());
        // Truncated JSON must be ignored whole: the count stays at 75 and the built-in recipes
        // load as before.
        Files.writeString(local.toPath(), "{\"Recipes\":[{\"title\":\"Cut off"); // a download cut short
        List<?> recipes = new RecipeLoader(RuntimeEnvironment.getApplication()).loadRecipes();
        assertEquals(75, recipes.size());
        assertEquals("Roast Beef with Garlic", ((Recipes) recipes.get(0)).title);
    }
}
