/*
 * Keeps a shopping list in memory, in a private file and, for a signed-in user, in the database.
 * onResume refills shopList from the file and shows it at once. It then reads the database copy
 * once and, if one exists, replaces the list with its lines. Tapping a row removes that item, and
 * saveShopList writes the whole list back to both places.
 */
package recipes;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Home's shopping-list tab: the lines of "shoplist.txt" as IngredientsFragment writes them, or,
 * for a signed-in user, of Ingredients/<uid>. A tap marks an item bought: it leaves the list, and
 * the file and the cloud copy are saved without it.
 */
public class ShopFragment extends Fragment {

    /**
     * The adapter's backing list is cleared and refilled in place, never replaced, so the adapter
     * keeps showing it.
     */
    ArrayList<String> shopList = new ArrayList<>();
    ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, shopList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter shows shopList in order, so the tapped position is the item's index.
                shopList.remove(position);
                // Saves the list without the item, so the next onResume does not bring it back.
                saveShopList();
                adapter.notifyDataSetChanged();
            }
        });
        return listView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared first so that repeated resumes don't add the file's lines twice.
        shopList.clear();
        try {
            // openFileInput throws FileNotFoundException, an IOException, when no file exists yet,
            // so the list stays empty.
            BufferedReader reader = new BufferedReader(new InputStreamReader(getActivity().openFileInput("shoplist.txt")));
            String s;
            while ((s = reader.readLine()) != null) {
                shopList.add(s);
            }
            reader.close();
        } catch (IOException e) {
            // no list yet
        }
        // Shows the local copy right away, before the asynchronous database answer arrives.
        adapter.notifyDataSetChanged();
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            // A single-value read gets the current value once and does not keep listening.
            cloudList(user).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    // The cloud copy, when there is one, is the list (two characters or fewer: empty).
                    if (snapshot.getValue() != null) {
                        String text = snapshot.getValue().toString();
                        shopList.clear();
                        if (text.length() > 2) {
                            // For "milk\neggs\n", split gives ["milk", "eggs"], because Java's
                            // split drops trailing empty strings.
                            shopList.addAll(Arrays.asList(text.split("\n")));
                        }
                        // Reached only when the node has a value; a missing node keeps the file's
                        // list.
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onCancelled(DatabaseError error) {
                }
            });
        }
    }

    DatabaseReference cloudList(FirebaseUser user) {
        return FirebaseDatabase.getInstance().getReference().child("Ingredients").child(user.getUid());
    }

    /** Writes one line an item, each ending in "\n", to the file and, signed in, to the cloud. */
    void saveShopList() {
        StringBuilder text = new StringBuilder();
        for (String item : shopList) {
            text.append(item).append("\n");
        }
        // MODE_PRIVATE overwrites the whole file, and try-with-resources closes the writer.
        try (OutputStreamWriter writer = new OutputStreamWriter(getActivity().openFileOutput("shoplist.txt", Context.MODE_PRIVATE))) {
            writer.write(text.toString());
        } catch (IOException e) {
            // A failed file write is only logged; the database write below still runs.
            e.printStackTrace();
        }
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            // An empty list writes the empty string, which the length check in onResume reads back
            // as no items.
            cloudList(user).setValue(text.toString());
        }
    }
}
