/*
 * Checks Home's shopping-list tab. Without a user it lists the lines of shoplist.txt; with a user
 * it lists the text of Ingredients/<uid>. Tapping an item as bought removes it and saves what is
 * left. Items are stored one per line, each ending in a newline.
 */
package com.quarerix.ovenrecipes;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import recipes.ShopFragment;

/** Home's shopping-list tab: shoplist.txt, and Ingredients/<uid> when signed in. */
@RunWith(RobolectricTestRunner.class)
public class ShopListTabTest {

    /**
     * The same file the Ingredients tab writes, in the app's files directory.
     */
    private final Path file = RuntimeEnvironment.getApplication().getFilesDir().toPath().resolve("shoplist.txt");

    @Before
    public void setUp() throws Exception {
        TestHost.resetServers();
    }

    /**
     * Reads items from the adapter rather than the child views, so items outside the screen count
     * too.
     */
    private static List<String> shown(ListView list) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            items.add((String) list.getAdapter().getItem(i));
        }
        return items;
    }

    /** Opens the tab, checks what it lists, and taps the first item as bought. */
    private ListView openAndTapFirst(List<String> expected) {
        ListView list = (ListView) FavouritesTabTest.tabView(FavouritesTabTest.startOnTab(2), ShopFragment.class);
        assertEquals(expected, shown(list));
        // Clicks the first row at position 0, as a tap on it would.
        list.performItemClick(list.getChildAt(0), 0, 0);
        TestHost.idle();
        return list;
    }

    private String saved() throws Exception {
        return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
    }

    @Test
    public void listComesFromTheFileAndATapSavesItBack() throws Exception {
        Files.write(file, "Flour\nSugar\nEggs\n".getBytes(StandardCharsets.UTF_8)); // as the Ingredients tab writes it
        ListView list = openAndTapFirst(Arrays.asList("Flour", "Sugar", "Eggs"));
        assertEquals(Arrays.asList("Sugar", "Eggs"), shown(list));
        // The file is rewritten with the remaining items, each ending in a newline.
        assertEquals("Sugar\nEggs\n", saved());
    }

    @Test
    public void signedInListComesFromTheCloudAndATapSavesBoth() throws Exception {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("cook@example.com", "secret1");
        DatabaseReference cloud = FirebaseDatabase.getInstance().getReference().child("Ingredients")
                .child(FirebaseAuth.getInstance().getCurrentUser().getUid());
        cloud.setValue("Milk\nButter\n");
        Files.write(file, "Flour\n".getBytes(StandardCharsets.UTF_8));
        // With a user signed in, the cloud list is shown instead of the file's Flour.
        ListView list = openAndTapFirst(Arrays.asList("Milk", "Butter"));
        assertEquals(Arrays.asList("Butter"), shown(list));
        assertEquals("Butter\n", TestHost.readNode(cloud));
        // The tap writes the rest to both the node and the file, replacing Flour.
        assertEquals("Butter\n", saved());
    }
}
