/*
 * Robolectric tests of Home's category rows, a category's grid and the search. Reviews are written
 * to the database before the app starts, and each next screen is built from the intent the
 * previous one recorded. Helpers scroll a RecyclerView so the wanted row has a view holder, read
 * TextViews by id, and map a shown title back to its Recipes through the application's recipe
 * list.
 */
package com.quarerix.ovenrecipes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import app.recipes.RecipeLoader;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Home's category rows, a category's grid and the search, with the reviews they show. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    @Before
    public void setUp() throws Exception {
        TestHost.resetServers();
    }

    /** Two reviews (5 and 4 stars) under a recipe, as the server keeps them. */
    private static void reviewsOnServer(String recipeId) {
        // Reviews for a recipe live under posts/user-posts/<recipeId>, one child per user.
        DatabaseReference posts = FirebaseDatabase.getInstance().getReference()
                .child("posts").child("user-posts").child(recipeId);
        for (int stars : new int[] {5, 4}) {
            // The children u5 and u4 are two distinct users. Their average, (5 + 4) / 2 = 4.5,
            // gives "4.5 of 5 stars", and their count shows as "(2)".
            posts.child("u" + stars).setValue(RecipeScreenTest.review("u" + stars, "Good", stars));
        }
    }

    private static View row(RecyclerView list, int position) {
        // Scrolls first because findViewHolderForAdapterPosition returns null for a position that
        // has no bound holder.
        list.scrollToPosition(position);
        TestHost.idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private static Recipes recipe(String title) {
        // Finds the recipe by exact title in the application's list and fails the test if no
        // recipe has that title.
        for (Recipes r : (List<Recipes>) ((ArrayStore) RuntimeEnvironment.getApplication()).recipes) {
            if (r.title.equals(title)) return r;
        }
        throw new AssertionError("no recipe " + title);
    }

    private static String openedRecipe(Activity from) {
        Intent open = shadowOf(from).getNextStartedActivity();
        assertEquals(RecipeActivity.class.getName(), open.getComponent().getClassName());
        // The recipe screen's intent carries a list under "numRecipe" whose first element is the
        // opened recipe.
        return ((Recipes) ((ArrayList<?>) open.getSerializableExtra("numRecipe")).get(0)).title;
    }

    private static Intent next(Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails unless the next started activity is of the expected class, then returns its intent
        // so the test can build that screen.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void homeRowsShowThreeRecipesOfEachCategoryWithTheirReviews() {
        // every fish recipe (category 1) has two reviews on the server
        for (Object r : new RecipeLoader(RuntimeEnvironment.getApplication()).loadRecipes()) {
            // Every category-1 recipe gets two reviews, so the checks below expect "(2)" on fish
            // tiles and "(0)" everywhere else.
            if (((Recipes) r).category == 1) reviewsOnServer(String.valueOf(((Recipes) r).number));
        }
        HomeActivity home = HomeScreenRunner.startApp();
        RecyclerView rows = home.findViewById(R.id.recycleView);
        // Four category rows plus one footer.
        assertEquals(4 + 1, rows.getAdapter().getItemCount()); // the rows and a footer
        String[] names = {"Meat", "Fish and seafood", "Vegetables and sides", "Baking and desserts"};
        for (int category = 0; category < 4; category++) {
            View row = row(rows, category);
            assertEquals(names[category], text(row, R.id.nameCategory));
            int[] titles = {R.id.textTitle1, R.id.textTitle2, R.id.textTitle3};
            int[] counts = {R.id.textKol1, R.id.textKol2, R.id.textKol3};
            for (int tile = 0; tile < 3; tile++) {
                // Each tile's title must belong to a recipe of that row's category.
                assertEquals(category, recipe(text(row, titles[tile])).category);
                assertEquals(category == 1 ? "(2)" : "(0)", text(row, counts[tile]));
            }
        }
        View fish = row(rows, 1);
        // The rating bar reports the 4.5 average in its content description.
        assertEquals("4.5 of 5 stars", fish.findViewById(R.id.ratingBar1).getContentDescription());

        String title = text(fish, R.id.textTitle2);
        fish.findViewById(R.id.layout2).performClick();
        // Tapping the second tile must open the recipe whose title that tile showed.
        assertEquals(title, openedRecipe(home));
    }

    @Test
    @Config(qualifiers = "ru")
    public void homeInRussianAddsAPoultryRow() {
        HomeActivity home = HomeScreenRunner.startApp();
        RecyclerView rows = home.findViewById(R.id.recycleView);
        // With the "ru" qualifier there are five category rows plus the footer, and row 4 holds
        // category 4.
        assertEquals(5 + 1, rows.getAdapter().getItemCount());
        View poultry = row(rows, 4);
        assertEquals(home.getString(R.string.textCategory5), text(poultry, R.id.nameCategory));
        for (int tile : new int[] {R.id.textTitle1, R.id.textTitle2, R.id.textTitle3}) {
            assertEquals(4, recipe(text(poultry, tile)).category);
        }
    }

    @Test
    public void moreOpensTheCategoryGridWithReviewsAndItsSearch() {
        reviewsOnServer("500003"); // Baked Salmon with Lemon, the first fish recipe
        HomeActivity home = HomeScreenRunner.startApp();
        row(home.findViewById(R.id.recycleView), 1).findViewById(R.id.buttonMore).performClick();
        Intent more = next(home, RecipesListActivity.class);
        // Category index 1 is the fish row, so the grid opens for that category.
        assertEquals(1, more.getIntExtra("numCategory", -1));

        RecipesListActivity list = Robolectric.buildActivity(RecipesListActivity.class, more).setup().get();
        TestHost.idle();
        Toolbar toolbar = list.findViewById(R.id.toolbar);
        assertEquals("Fish and seafood", toolbar.getTitle().toString());
        RecyclerView grid = list.findViewById(R.id.recycleView);
        assertEquals(15 + 2, grid.getAdapter().getItemCount()); // the 15 fish recipes and 2 footers
        View first = row(grid, 0);
        assertEquals("Baked Salmon with Lemon", text(first, R.id.textTitle));
        assertEquals("(2)", text(first, R.id.textKol));
        // The grid shows the same count and average as Home's row for the reviewed recipe.
        assertEquals("4.5 of 5 stars", first.findViewById(R.id.ratingBar).getContentDescription());
        assertEquals("Cod Baked with Tomatoes", text(row(grid, 1), R.id.textTitle));
        assertEquals("(0)", text(row(grid, 1), R.id.textKol));

        row(grid, 1).findViewById(R.id.relative).performClick();
        assertEquals("Cod Baked with Tomatoes", openedRecipe(list));
        // Triggers the toolbar's search item, which must start FindActivity.
        toolbar.getMenu().performIdentifierAction(R.id.action_search, 0);
        next(list, FindActivity.class);
    }

    private static FindActivity openSearch() {
        HomeActivity home = HomeScreenRunner.startApp();
        home.findViewById(R.id.findButton).performClick();
        FindActivity find = Robolectric.buildActivity(FindActivity.class, next(home, FindActivity.class)).setup().get();
        TestHost.idle();
        return find;
    }

    private static List<String> shown(FindActivity find) {
        RecyclerView list = find.findViewById(R.id.recipeListFind);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount() - 1; i++) { // the last row is a footer
            titles.add(text(row(list, i), R.id.recipeTitle));
        }
        return titles;
    }

    private static void type(FindActivity find, String query) {
        ((EditText) find.findViewById(androidx.appcompat.R.id.search_src_text)).setText(query);
        TestHost.idle();
    }

    @Test
    public void searchFiltersAsYouTypeRestoresWhenClearedAndOpensARecipe() {
        FindActivity find = openSearch();
        RecyclerView list = find.findViewById(R.id.recipeListFind);
        // The unfiltered search shows 70 rows plus a footer, yet a query still reaches recipes
        // beyond them, as the clafoutis case below shows.
        assertEquals(70 + 1, list.getAdapter().getItemCount());
        assertEquals("Roast Beef with Garlic", text(row(list, 0), R.id.recipeTitle));

        type(find, "clafoutis");
        assertEquals(List.of("Cherry Clafoutis"), shown(find)); // the 75th recipe
        row(list, 0).performClick();
        assertEquals("Cherry Clafoutis", openedRecipe(find));

        // The close button clears the query, so the full list of 71 rows comes back.
        find.findViewById(androidx.appcompat.R.id.search_close_btn).performClick();
        TestHost.idle();
        assertEquals(70 + 1, list.getAdapter().getItemCount());
    }

    @Test
    public void searchFindsAWordOnlyInIngredientsInAnyCase() {
        FindActivity find = openSearch();
        type(find, "DICED"); // "diced" is in three recipes' ingredients and no title
        // A match in the ingredients alone is enough; the expected titles are listed in this
        // order.
        assertEquals(List.of("Shepherd's Pie", "Stuffed Eggplant", "Beef Stuffed Zucchini Boats"), shown(find));
    }
}
