/*
 * Robolectric tests of the recipe screen's favourite button. Favourites are one string of
 * six-digit codes under "numbers" in the "myfavoritesnew" prefs and, for a signed-in user, under
 * Favorites/<uid> in the database. The button's state is read as the drawable resource its icon
 * was created from.
 */
package com.quarerix.ovenrecipes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.ImageButton;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The favourite button on a recipe, kept in prefs and, when signed in, in the database. */
@RunWith(RobolectricTestRunner.class)
public class FavouriteToggleTest {

    @Before
    public void setUp() throws Exception {
        TestHost.resetServers();
    }

    static String savedFavourites() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("myfavoritesnew", Context.MODE_PRIVATE)
                .getString("numbers", null);
    }

    static int icon(ImageButton button) {
        // Returns the resource id the button's current drawable was created from.
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void toggleKeepsSixDigitCodesInPrefs() {
        // commit writes the one seeded favourite synchronously, before the screen opens.
        RuntimeEnvironment.getApplication().getSharedPreferences("myfavoritesnew", Context.MODE_PRIVATE)
                .edit().putString("numbers", "500010").commit();
        RecipeActivity recipe = RecipeScreenTest.openFromHome("500003");
        ImageButton favour = recipe.findViewById(R.id.buttonFavor);
        assertEquals(R.drawable.favor_inactive_for_recipe, icon(favour));

        favour.performClick();
        // Toggling on appends the code: "500010" + "500003" = "500010500003".
        assertEquals("500010500003", savedFavourites());
        assertEquals(R.drawable.favor_active_for_recipe, icon(favour));

        favour.performClick();
        // Toggling off removes only that code, leaving "500010".
        assertEquals("500010", savedFavourites());
        assertEquals(R.drawable.favor_inactive_for_recipe, icon(favour));
    }

    @Test
    public void signedInToggleWritesFavouritesNode() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("cook@example.com", "secret1");
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // The database already holds one favourite before the screen opens.
        FirebaseDatabase.getInstance().getReference().child("Favorites").child(uid).setValue("500010");
        RecipeActivity recipe = RecipeScreenTest.openFromHome("500003");

        recipe.findViewById(R.id.buttonFavor).performClick();
        // Lets the database write finish before the checks.
        TestHost.idle();

        // The new code is appended to the database's existing value, and prefs end up with the
        // same string.
        assertEquals("500010500003", TestHost.dbValue("Favorites/" + uid));
        assertEquals("500010500003", savedFavourites());
    }
}
