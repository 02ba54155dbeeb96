/*
 * Drives Home's favourites tab through the app's own start-up and checks what the tab shows and
 * stores. Favourites are 6-digit recipe codes joined into one string with no separator. They are
 * kept under "numbers" in the prefs file myfavoritesnew and, for a signed-in user, under
 * Favorites/<uid> in the database. startOnTab and tabView are shared with ShopListTabTest.
 * onlyFavouriteOpened feeds one code string through Home so the locale tests can see which code
 * each locale keeps.
 */
package com.quarerix.ovenrecipes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;

import app.recipes.Comment;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Home's favourites tab, and the rule that maps 6-digit favourite codes per locale. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTabTest {

    /**
     * Each test starts from whatever TestHost.resetServers leaves, because the tests write prefs,
     * database nodes and users.
     */
    @Before
    public void setUp() throws Exception {
        TestHost.resetServers();
    }

    /**
     * Starts the app as the host would, then selects the tab at index tab (1 is favourites and 2
     * the shopping list in these tests), idling before any check.
     */
    static HomeActivity startOnTab(int tab) {
        HomeActivity home = HomeScreenRunner.startApp();
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(tab).select();
        TestHost.idle();
        return home;
    }

    /**
     * When no attached fragment matches, this fails with an AssertionError naming the type rather
     * than returning null.
     */
    static View tabView(HomeActivity home, Class<? extends Fragment> type) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Writes prefs file's "numbers" as the app stores it, or reads it back (value null). */
    static String prefs(String file, String value) {
        // commit finishes the write before returning, so the app started next reads the new value.
        android.content.SharedPreferences p = RuntimeEnvironment.getApplication().getSharedPreferences(file, Context.MODE_PRIVATE);
        if (value != null) {
            p.edit().putString("numbers", value).commit();
        }
        return p.getString("numbers", null);
    }

    /**
     * A position that is not laid out has no holder, so the chained call throws.
     */
    private static View row(View tab, int position) {
        return ((RecyclerView) tab.findViewById(R.id.recycleView)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View tab, int position, int id) {
        return ((TextView) row(tab, position).findViewById(id)).getText().toString();
    }

    /**
     * BUTTON_NEGATIVE cancels and BUTTON_POSITIVE clears the list, as the tests below expect after
     * the message check.
     */
    private static void deleteAll(View tab, int button) {
        tab.findViewById(R.id.buttonDellAll).performClick();
        TestHost.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Delete all favourite recipes?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(button).performClick();
        TestHost.idle();
    }

    @Test
    public void favouritesShowStarsAndDeleteAllAsksFirst() {
        // Two codes with no separator: 500003 and 500010.
        prefs("myfavoritesnew", "500003500010");
        // Stars 5 and 4 under posts/user-posts/500003 give the average 4.5 and the count (2)
        // asserted below.
        DatabaseReference reviews = FirebaseDatabase.getInstance().getReference().child("posts").child("user-posts").child("500003");
        reviews.child("u1").setValue(new Comment("u1", "Ann", "Good", 5, "").toMap());
        reviews.child("u2").setValue(new Comment("u2", "Bob", "Fine", 4, "").toMap());
        HomeActivity home = startOnTab(1);
        View tab = tabView(home, FavoritesFragment.class);
        assertEquals("Baked Salmon with Lemon", text(tab, 0, R.id.textTitle));
        assertEquals("(2)", text(tab, 0, R.id.textKol));
        assertEquals("4.5 of 5 stars", row(tab, 0).findViewById(R.id.ratingBar).getContentDescription().toString());
        // 500010 has no reviews.
        assertEquals("(0)", text(tab, 1, R.id.textKol));

        // Cancelling must leave both the shown rows and the stored codes as they were.
        deleteAll(tab, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Baked Salmon with Lemon", text(tab, 0, R.id.textTitle));
        assertEquals("500003500010", prefs("myfavoritesnew", null));

        deleteAll(tab, DialogInterface.BUTTON_POSITIVE);
        // Clearing swaps the list for the empty state and stores "" rather than removing the key.
        assertEquals(View.INVISIBLE, tab.findViewById(R.id.bottom).getVisibility());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.top).getVisibility());
        assertEquals("", prefs("myfavoritesnew", null));

        tab.findViewById(R.id.findButton).performClick();
        assertEquals(FindActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signedInFavouritesFollowTheDatabase() {
        // Creating the account signs it in, which gives the uid that names the node.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("cook@example.com", "secret1");
        DatabaseReference cloud = FirebaseDatabase.getInstance().getReference().child("Favorites")
                .child(FirebaseAuth.getInstance().getCurrentUser().getUid());
        cloud.setValue("500007");
        // The tab shows the database's code and copies it into the prefs.
        View tab = tabView(startOnTab(1), FavoritesFragment.class);
        assertEquals("Cod Baked with Tomatoes", text(tab, 0, R.id.textTitle));
        assertEquals("500007", prefs("myfavoritesnew", null));

        cloud.setValue("500007500011"); // the server adds one kept on another phone
        TestHost.idle();
        // The new row appears without reopening the tab, so the tab follows the node while it is
        // shown.
        assertEquals("Baked Stuffed Mushrooms", text(tab, 1, R.id.textTitle));

        deleteAll(tab, DialogInterface.BUTTON_POSITIVE);
        assertEquals("", prefs("myfavoritesnew", null));
        assertEquals("", TestHost.readNode(cloud));
    }

    @Test
    public void anEmptyDatabaseNodeTakesThePhonesFavouritesAndResumesKeepOneListener() throws Exception {
        // The phone has a code while the user's database node is still empty.
        prefs("myfavoritesnew", "500007");
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("cook@example.com", "secret1");
        String node = "Favorites/" + FirebaseAuth.getInstance().getCurrentUser().getUid();
        ActivityController<HomeActivity> home = HomeScreenRunner.launch();
        ((TabLayout) home.get().findViewById(R.id.tabs)).getTabAt(1).select();
        TestHost.idle();
        assertEquals("Cod Baked with Tomatoes", text(tabView(home.get(), FavoritesFragment.class), 0, R.id.textTitle));
        assertEquals("500007", prefs("myfavoritesnew", null));
        // The empty node is filled from the phone, rather than the phone being cleared to match
        // the node.
        assertEquals("500007", TestHost.dbValue(node));

        TestHost.leaveAndReturnTwice(home);
        // Two leave-and-return cycles must not stack listeners on the node.
        assertEquals(1, TestHost.watchers(node));
    }

    /** Keeps codes, checks that one favourite shows, taps it and returns the recipe opened. */
    private static Recipes onlyFavouriteOpened(String codes) {
        prefs("myfavoritesnew", codes);
        HomeActivity home = startOnTab(1);
        View tab = tabView(home, FavoritesFragment.class);
        // One row plus the two footers proves that only one of the two codes was kept.
        assertEquals(1 + 2, ((RecyclerView) tab.findViewById(R.id.recycleView)).getAdapter().getItemCount()); // 2 footers
        row(tab, 0).findViewById(R.id.relative).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(RecipeActivity.class.getName(), open.getComponent().getClassName());
        // numRecipe carries a list whose first element is the tapped Recipes.
        return (Recipes) ((ArrayList<?>) open.getSerializableExtra("numRecipe")).get(0);
    }

    @Test
    public void englishCodesStartWithFive() {
        // The default English locale keeps only codes starting with 5: of 000003 and 500010 only
        // 500010 shows, and its number stays 500010.
        Recipes opened = onlyFavouriteOpened("000003500010");
        assertEquals("Herb-Crusted Lamb Leg", opened.title);
        assertEquals(500010, opened.number);
    }

    @Test
    @Config(qualifiers = "ru")
    public void russianGroupCodesStartWithZero() {
        // Under the ru qualifier the same string keeps 000003 instead, and its number as an int is
        // 3.
        Recipes opened = onlyFavouriteOpened("000003500010");
        assertEquals("Лосось с лимоном", opened.title);
        assertEquals(3, opened.number);
    }
}
