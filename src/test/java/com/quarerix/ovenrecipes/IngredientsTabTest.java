/*
 * Checks how the Ingredients tab of recipe 500003 toggles its lines in shoplist.txt, in the app's
 * files directory. For a signed-in user it also checks the lines in Ingredients/<uid>. Each line
 * of the file is one ingredient ending in a newline, and a row's cart icon is full when the file
 * already has a line for it. The helpers scroll a row into view before reading its holder, and
 * read the cart by the drawable resource it was made from.
 */
package com.quarerix.ovenrecipes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The Ingredients tab, the shopping list and its matching rule. */
@RunWith(RobolectricTestRunner.class)
public class IngredientsTabTest {

    /**
     * The file after "add all": the five ingredients of 500003 in list order, each ending in a
     * newline.
     */
    static final String ALL = "4 salmon fillets\n1 lemon, sliced\n2 tbsp butter\n1 tbsp chopped dill\nSalt\n";

    @Before
    public void setUp() throws Exception {
        TestHost.resetServers();
    }

    /**
     * Reads the whole file as UTF-8, and throws if the app never created it.
     */
    static String shopFile() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "shoplist.txt");
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    static RecyclerView.ViewHolder row(RecipeActivity recipe, int position) {
        RecyclerView list = recipe.findViewById(R.id.recipeList);
        // Scrolling first gives the position a laid-out holder; without it the holder can be null.
        list.scrollToPosition(position);
        TestHost.idle();
        return list.findViewHolderForAdapterPosition(position);
    }

    static int cart(RecyclerView.ViewHolder row) {
        // Compares by the resource the drawable was created from, either empty_cart or full_cart.
        return shadowOf(((ImageView) row.itemView.findViewById(R.id.imageCart)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void ingredientsToggleOnTheShoppingListFile() throws Exception {
        RecipeActivity recipe = RecipeScreenTest.openFromHome("500003");
        RecyclerView.ViewHolder first = row(recipe, 0);
        assertEquals("4 salmon fillets", RecipeScreenTest.text(first.itemView.findViewById(R.id.textIngredient)));
        assertEquals(R.drawable.empty_cart, cart(first));

        first.itemView.performClick();
        assertEquals("4 salmon fillets\n", shopFile());
        assertEquals(R.drawable.full_cart, cart(first));

        // Position 5 follows the five ingredient rows and holds the add-all toggle.
        RecyclerView.ViewHolder addAll = row(recipe, 5);
        assertEquals("Add all to shopping list", RecipeScreenTest.text(addAll.itemView));
        addAll.itemView.performClick();
        TestHost.idle();
        assertEquals(ALL, shopFile());
        // Looked up again so the label is read from the row as it is bound after the click.
        addAll = row(recipe, 5);
        assertEquals("Remove all from shopping list", RecipeScreenTest.text(addAll.itemView));

        // The second tap removes every line, leaving an empty file.
        addAll.itemView.performClick();
        TestHost.idle();
        assertEquals("", shopFile());
    }

    @Test
    public void signedInToggleWritesIngredientsNode() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("cook@example.com", "secret1");
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        RecipeActivity recipe = RecipeScreenTest.openFromHome("500003");

        row(recipe, 1).itemView.performClick();
        TestHost.idle();

        // Row 1 is the lemon line, and the node holds the same newline-ended text as the file.
        assertEquals("1 lemon, sliced\n", TestHost.dbValue("Ingredients/" + uid));
    }

    @Test
    public void signedInListFollowsTheCloudOnlyWhileShown() throws Exception {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("cook@example.com", "secret1");
        String node = "Ingredients/" + FirebaseAuth.getInstance().getCurrentUser().getUid();
        ActivityController<RecipeActivity> screen = RecipeScreenTest.open(HomeScreenRunner.startApp(), "500003");
        TestHost.leaveAndReturnTwice(screen);
        assertEquals(1, TestHost.watchers(node));

        // The screen is stopped before the node is emptied elsewhere, and zero watchers afterwards
        // shows that the screen listens only while it is shown.
        screen.pause().stop();
        FirebaseDatabase.getInstance().getReference().child(node).setValue(null); // emptied on another phone
        TestHost.idle();
        assertEquals(0, TestHost.watchers(node));
    }

    @Test
    public void oneLineServesOneIngredientAndOtherRecipesLinesStay() throws Exception {
        try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("shoplist.txt", Context.MODE_PRIVATE)) {
            out.write("4 pork chops\n2 tbsp butter\n2 tbsp butter\n".getBytes(StandardCharsets.UTF_8));
        }
        RecipeActivity recipe = RecipeScreenTest.openFromHome("500003");
        // A butter line already in the file marks row 2 as in the cart before any tap.
        assertEquals(R.drawable.full_cart, cart(row(recipe, 2)));

        row(recipe, 0).itemView.performClick();

        // Pork chops and both butter lines stay, and the salmon line is added once, after the
        // first butter line rather than at the end.
        assertEquals("4 pork chops\n2 tbsp butter\n4 salmon fillets\n2 tbsp butter\n", shopFile());
    }
}
