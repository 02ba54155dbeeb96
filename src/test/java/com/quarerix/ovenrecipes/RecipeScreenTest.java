/*
 * Opens the recipe screen the way the app does, either from a Home tile through openRecipe or from
 * a VIEW link that the manifest routes to RecipeActivity. It then checks the title, stars, tabs,
 * share, search, directions and database listeners. open returns the ActivityController so tests
 * can drive pause, stop and destroy, while openFromHome returns just the activity. Other test
 * classes reuse open, review, selectTab and text.
 */
package com.quarerix.ovenrecipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.recipes.DirectionsFragment;

/** The recipe screen as Home opens it, and as a link opens it. */
@RunWith(RobolectricTestRunner.class)
public class RecipeScreenTest {

    @Before
    public void setUp() throws Exception {
        TestHost.resetServers();
    }

    /** Starts the app and opens a recipe the way a tile on Home does. */
    static RecipeActivity openFromHome(String number) {
        return open(HomeScreenRunner.startApp(), number).get();
    }

    /** Opens a recipe from Home as a tile does, returning the screen's lifecycle. */
    static ActivityController<RecipeActivity> open(HomeActivity home, String number) {
        // Robolectric records the started intent rather than launching it, so the test builds
        // RecipeActivity from that intent, and setup runs create, start and resume.
        home.openRecipe(number);
        Intent intent = shadowOf(home).getNextStartedActivity();
        ActivityController<RecipeActivity> recipe = Robolectric.buildActivity(RecipeActivity.class, intent).setup();
        TestHost.idle();
        return recipe;
    }

    /**
     * Builds a review in the shape stored under posts/user-posts/<code>/<key>, with uid and author
     * both set to author.
     */
    static Map<String, Object> review(String author, String body, int stars) {
        Map<String, Object> r = new HashMap<>();
        r.put("uid", author);
        r.put("author", author);
        r.put("body", body);
        r.put("starCount", stars);
        return r;
    }

    static void selectTab(RecipeActivity recipe, int index) {
        ((TabLayout) recipe.findViewById(R.id.tabs)).getTabAt(index).select();
        TestHost.idle();
    }

    /**
     * Throws ClassCastException if the view is not a TextView.
     */
    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void homeOpensRecipeWithTitleStarsTabsAndZoom() {
        // Stars 5 and 4 average to 4.5 over a count of 2.
        FirebaseDatabase.getInstance().getReference().child("posts/user-posts/500003/a").setValue(review("Ann", "Lovely", 5));
        FirebaseDatabase.getInstance().getReference().child("posts/user-posts/500003/b").setValue(review("Ben", "Good", 4));

        RecipeActivity recipe = openFromHome("500003");

        assertEquals("Baked Salmon with Lemon", text(recipe.findViewById(R.id.recipeTitle)));
        assertEquals("4.5 of 5 stars", recipe.findViewById(R.id.ratingBar).getContentDescription().toString());
        assertEquals("(2)", text(recipe.findViewById(R.id.textKol)));
        TabLayout tabs = recipe.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Ingredients", text(tabs.getTabAt(0).getCustomView()));
        assertEquals("Directions", text(tabs.getTabAt(1).getCustomView()));
        assertEquals("Reviews", text(tabs.getTabAt(2).getCustomView()));

        View card = recipe.findViewById(R.id.cardBig);
        // The zoomed card starts hidden; tapping the image shows it, and tapping the large image
        // hides it again.
        assertEquals(View.INVISIBLE, card.getVisibility());
        recipe.findViewById(R.id.recipeImage).performClick();
        assertEquals(View.VISIBLE, card.getVisibility());
        recipe.findViewById(R.id.imageBig).performClick();
        assertEquals(View.INVISIBLE, card.getVisibility());
    }

    @Test
    public void shareSendsTheRecipeAsText() {
        RecipeActivity recipe = openFromHome("500003");
        ArrayList<View> found = new ArrayList<>();
        // Finds the share action by a content description equal to the textShare string, so no
        // view id is needed; get(0) throws if nothing matches.
        recipe.getWindow().getDecorView().findViewsWithText(found, recipe.getText(R.string.textShare),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();

        Intent chooser = shadowOf(recipe).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual ACTION_SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String body = send.getStringExtra(Intent.EXTRA_TEXT);
        // The body starts with the title, then holds the ingredient lines and the direction steps,
        // each ending in a newline.
        assertTrue(body, body.startsWith("Baked Salmon with Lemon\n"));
        assertTrue(body, body.contains("4 salmon fillets\n1 lemon, sliced\n"));
        assertTrue(body, body.contains("Bake at 200°C for 15 min.\n"));
    }

    @Test
    public void menuSearchOpensFind() {
        RecipeActivity recipe = openFromHome("500003");
        Toolbar toolbar = recipe.findViewById(R.id.toolbar);
        // Invokes the search item by its id, as a tap on it would.
        toolbar.getMenu().performIdentifierAction(R.id.action_search, 0);

        Intent next = shadowOf(recipe).getNextStartedActivity();
        assertEquals(FindActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void viewLinkOpensRecipeByNumber() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://recipes-app.example/recipe?num=5"));
        // resolveActivity reads the manifest's intent filters: the /recipe link goes to
        // RecipeActivity, while the privacy page on the same host resolves to nothing.
        assertEquals(RecipeActivity.class.getName(), RuntimeEnvironment.getApplication()
                .getPackageManager().resolveActivity(link, 0).activityInfo.name);
        assertNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://recipes-app.example/privacy.html")), 0));

        RecipeActivity recipe = Robolectric.buildActivity(RecipeActivity.class, link).setup().get();
        TestHost.idle();

        // num=5 in the link selects Roasted Root Vegetables.
        assertEquals("Roasted Root Vegetables", text(recipe.findViewById(R.id.recipeTitle)));
    }

    @Test
    public void signedInScreenKeepsOneFavouritesListenerAndDropsItsListenersWhenLeft() throws Exception {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("cook@example.com", "secret1");
        String favourites = "Favorites/" + FirebaseAuth.getInstance().getCurrentUser().getUid();
        String reviews = "posts/user-posts/500003";
        HomeActivity home = HomeScreenRunner.startApp();
        // These counts are taken with Home alone, so the checks below measure only what the recipe
        // screen adds.
        int favouritesAtHome = TestHost.watchers(favourites);
        int reviewsAtHome = TestHost.watchers(reviews);
        ActivityController<RecipeActivity> screen = open(home, "500003");

        TestHost.leaveAndReturnTwice(screen);
        // After leaving and returning twice, the screen adds exactly one listener to each node
        // rather than one per resume.
        assertEquals(favouritesAtHome + 1, TestHost.watchers(favourites));
        assertEquals(reviewsAtHome + 1, TestHost.watchers(reviews));

        screen.pause().stop().destroy();
        // Destroying the screen returns both counts to Home's own.
        assertEquals(favouritesAtHome, TestHost.watchers(favourites));
        assertEquals(reviewsAtHome, TestHost.watchers(reviews));
    }

    @Test
    public void directionsTabListsTheSteps() {
        RecipeActivity recipe = openFromHome("500003");
        selectTab(recipe, 1);

        ListView steps = null;
        // Keeps the last DirectionsFragment found; if none is attached, steps stays null and the
        // assertion below throws.
        for (Fragment f : recipe.getSupportFragmentManager().getFragments()) {
            if (f instanceof DirectionsFragment) {
                steps = (ListView) f.getView();
            }
        }
        // getChildAt reads laid-out rows, so steps 0 and 2 must be visible rows here.
        assertEquals(3, steps.getCount());
        assertEquals("Place salmon on a lined tray and season.", text(steps.getChildAt(0)));
        assertEquals("Bake at 200°C for 15 min.", text(steps.getChildAt(2)));
    }
}
