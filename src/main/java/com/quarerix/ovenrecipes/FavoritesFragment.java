/*
 * Shows the user's saved recipes as a grid. The grid is built from a string of six-character
 * recipe codes kept in shared preferences and, for a signed-in user, mirrored at Favorites/<uid>
 * in Firebase Realtime Database. onResume lays out the grid and then either listens to that remote
 * node or reads the preferences. Both paths run refreshRecipes, which turns the code string into
 * title/number maps and rebuilds the adapter. Ratings and vote counts sit in lists kept parallel
 * to items by index; they start at zero and are filled later by one-shot queries, each of which
 * redraws the grid.
 */
package com.quarerix.ovenrecipes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.hedgehog.ratingbar.RatingBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import common.FilterDialogFragment;
import app.recipes.RecipeLoader;
import app.recipes.SpacingItemDecoration;

public class FavoritesFragment extends Fragment {

    View rootView;
    RecyclerView recyclerView;

    Context context;

    private RecyclerView.Adapter adapter;
    /**
     * Rows to show, each a HashMap holding TITLE and NUMBER. refreshRecipes replaces it with a new
     * list, and the current adapter holds the same list object.
     */
    private ArrayList items;
    
    private Button deleteAllButton;

    RelativeLayout topLayout;
    RelativeLayout bottomLayout;

    String language;

    FirebaseAuth auth;
    DatabaseReference favoritesRef;
    ValueEventListener favoritesListener;
    DatabaseReference databaseRef;

    SharedPreferences favoritesPrefs;
    public final String favoritesPrefName = "myfavoritesnew";
    /**
     * Same key string as numbersPrefKey; both preference files store their code string under
     * "numbers".
     */
    public final String numbersKey = "numbers";

    SharedPreferences madePrefs;
    public final String madePrefName = "mymade";
    public final String numbersPrefKey = "numbers";

    /**
     * Codes joined with no separator, so "500012000007" holds the two codes "500012" and "000007".
     * Stays empty until loaded from preferences or the database.
     */
    String favoriteNumbers = "";
    String madeNumbers = "";

    /**
     * Pads with zeros to six characters; five checks are enough for inputs of one to six
     * characters. Outside the listed locales, the first zero then becomes 5 unless the value
     * already starts with 5. For example, "42" becomes "000042" and then "500042", but stays
     * "000042" under "ru". "123456" has no zero and passes through unchanged.
     */
    public String formatNumber (String theNumber) {
        String newNumber = theNumber;
        if(newNumber.length() < 6) {
            newNumber = "0" + newNumber;
        }if(newNumber.length() < 6) {
            newNumber = "0" + newNumber;
        }if(newNumber.length() < 6) {
            newNumber = "0" + newNumber;
        }if(newNumber.length() < 6) {
            newNumber = "0" + newNumber;
        }if(newNumber.length() < 6) {
            newNumber = "0" + newNumber;
        }
        // Outside these locales the first "0" of the number is replaced by "5"
        if(newNumber.startsWith("5") || language.equals("uk") || language.equals("ru")
                || language.equals("kk") || language.equals("az") || language.equals("be")){}else {
            newNumber = newNumber.replaceFirst("0", "5");
        }
        return newNumber;
    }

    /**
     * Uses two columns in portrait and three in landscape, matching the footer counts in
     * getItemCount. Needs recyclerView and context from onCreateView, so it is called from
     * onResume.
     */
    void setupGrid () {
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.addItemDecoration(new SpacingItemDecoration(0));
        }else{
            GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.addItemDecoration(new SpacingItemDecoration(0));
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
            // Applies 48dp margins on both sides, so at density 2 that is 96 pixels each side.
            // bindRecipe subtracts these 96dp in total when sizing landscape images.
            params.setMargins((int) (metrics.density * 48), 0, (int) (metrics.density * 48), 0);
            recyclerView.setLayoutParams(params);
        }
    }

    /**
     * Builds the URL from two string resources followed by images/img<formatted number>.jpg. Glide
     * shows a placeholder until the image arrives, bypasses the memory cache but keeps every
     * version on disk, and center-crops the result to 256 by 256 pixels.
     */
    public void loadImage (final String theNumber, final ImageView imageView) {
        String newNumber = formatNumber(theNumber);

        String theImageURL = "" + getText(R.string.url_for_recipes) +
                getText(R.string.path_to_database) + "images/img" + newNumber + ".jpg";

        Glide.with(context).load(theImageURL).placeholder(R.drawable.empty_image)
                .centerCrop().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL).override(256, 256)
                .into(imageView);
    }

    /**
     * Lists items followed by transparent footer cells. View type 1 marks a footer; every other
     * position is a recipe card.
     */
    public class RecipeAdapter extends RecyclerView.Adapter {
        private ArrayList items;

        public RecipeAdapter(ArrayList items) {
            this.items = items;
        }

        @Override
        public RecipeViewHolder onCreateViewHolder(
                ViewGroup parent, int viewType) {

            View convertView;
            if (viewType == 1) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.transparent_footer, parent, false);
                LinearLayout transparentLayout = (LinearLayout) convertView.findViewById(R.id.layout);
                // A footer keeps its layout height unless HomeActivity.adHeight is positive; then
                // its height becomes that value plus 6 pixels.
                if(HomeActivity.adHeight > 0) {
                    transparentLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, HomeActivity.adHeight + 6));
                }
            }else {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_for_recipes_list, parent, false);
            }
            return new RecipeViewHolder(convertView, viewType);
        }

        @Override
        public void onBindViewHolder(
                RecyclerView.ViewHolder holder, int position) {

            RecipeViewHolder viewHolder = (RecipeViewHolder) holder;
            bindRecipe(viewHolder, position);
        }

        public class RecipeViewHolder extends RecyclerView.ViewHolder {

            ImageView recipeImage;
            RelativeLayout itemLayout;
            TextView titleText;
            TextView countText;
            RatingBar ratingBar;

            public RecipeViewHolder(View convertView, int viewType) {
                super(convertView);

                // View type 1 is the transparent footer, which has none of these views
                if (viewType != 1) {
                    ratingBar = (RatingBar) convertView.findViewById(R.id.ratingBar);
                    countText = (TextView) convertView.findViewById(R.id.textKol);
                    recipeImage = (ImageView) convertView.findViewById(R.id.imageRecipe);
                    titleText = (TextView) convertView.findViewById(R.id.textTitle);
                    itemLayout = (RelativeLayout) convertView.findViewById(R.id.relative);
                }
            }
        }

        @Override
        public int getItemCount() {
            // The extra cells fill exactly one grid row with footers: 2 in portrait and 3 in
            // landscape. With no items the count is 2 in either orientation, so only footers show.
            // For example, 5 items in landscape give 8 cells, and positions 5 to 7 are footers.
            if(items == null){
                return 0;
            }
            if (items.size() == 0){
                return 2;
            }
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                return items.size() + 2;
            }
            return items.size() + 3;
        }

        @Override
        public int getItemViewType(int position) {
            // Positions items.size() through items.size()+2 are footers. Earlier positions get the
            // base class type, which is 0.
            if (position == items.size()) {
                return 1;
            }else if (position == items.size() + 1) {
                return 1;
            }else if (position == items.size() + 2) {
                return 1;
            } else {
                return super.getItemViewType(position);
            }
        }

        public void bindRecipe (RecipeViewHolder viewHolder, final int position) {

            // Footer positions fail this check and are left unbound, which matters because their
            // holder fields are null.
            if(position < items.size()) {
                loadImage(String.valueOf(((HashMap) items.get(position)).get("NUMBER")), viewHolder.recipeImage);
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                    // Portrait cells take half the screen width, with height at two thirds of
                    // that. The division runs first, so 1080 pixels gives 540 wide, then 540/3*2 =
                    // 360 high.
                    int imageWidth = metrics.widthPixels / 2;
                    int imageHeight = imageWidth / 3 * 2;
                    viewHolder.recipeImage.setLayoutParams(new RelativeLayout.LayoutParams
                            (imageWidth, imageHeight));
                }else{
                    // Removes the two 48dp margins from setupGrid, splits the rest in three, and
                    // takes 8dp off each cell. At 1920 pixels and density 3 this gives
                    // (1920-288)/3-24 = 520 wide and 520/3*2 = 346 high.
                    int imageWidth = (int) ((metrics.widthPixels - 96*metrics.density)/3 - 8*metrics.density);
                    int  imageHeight = imageWidth / 3 * 2;
                    viewHolder.recipeImage.setLayoutParams(new RelativeLayout.LayoutParams
                            (imageWidth, imageHeight));
                }
                viewHolder.titleText.setText((String) ((HashMap) items.get(position)).get("TITLE"));

                // ratings and voteCounts need an entry at every item position. refreshRecipes adds
                // a zero for each item, and the database callbacks overwrite those entries later.
                viewHolder.ratingBar.setStar((Float) ratings.get(position));
                viewHolder.countText.setText("(" +  voteCounts.get(position) + ")");

                viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the fragment's current items at click time and checks the bound
                        // again, because onActivityResult can clear the list after this cell was
                        // bound. The number is formatted the same way as for images.
                        if (position < FavoritesFragment.this.items.size()) {
                            String theNumber = String.valueOf(((HashMap) FavoritesFragment.this.items.get(position)).get("NUMBER"));
                            ((HomeActivity)getActivity()).openRecipe(formatNumber(theNumber));
                        }
                    }
                });
            }
        }
    }

    /**
     * Chooses the favorites or made code string, splits it into six-character codes, and maps each
     * code to an entry in the static HomeActivity.recipes. Each kept item gets zero rating and
     * vote entries at the same index. It then sets the delete-all button's visibility and installs
     * a fresh adapter.
     */
    public void refreshRecipes(){
        String theNumbers;
        if(useFavorites){
            theNumbers = favoriteNumbers;
        }else{
            theNumbers = madeNumbers;
        }
        int num = 0;
        numberCodes.clear();
        ratings.clear();
        voteCounts.clear();
        String numberCode;
        items = new ArrayList<>();
        items.clear();
        char[] dst = new char[6];
        if(theNumbers != null) {
            // Reads only whole six-character chunks, so a string of 14 characters gives two codes
            // and the last two characters are ignored.
            while ((theNumbers.length() / 6) > num) {
                theNumbers.getChars(6 * num, 6 * num + 6, dst, 0);
                numberCode = new String(dst);
                numberCodes.add(numberCode);
                num += 1;
            }
        }
        // Loads the static recipe list the first time it is needed, so later calls and other
        // screens reuse it.
        if (HomeActivity.recipes == null) {
            RecipeLoader loader = new RecipeLoader(context);
            HomeActivity.recipes = loader.loadRecipes();
        }
        for (int i=0; i<numberCodes.size(); i++){
            // Leading zeros are accepted, so "000007" parses to 7. A chunk that is not all digits
            // throws NumberFormatException.
            int recipeIndex = Integer.parseInt((String) numberCodes.get(i));
            // Numbers from the threshold on are recipes for the locales outside the list
            if(recipeIndex >= threshold & !(language.equals("uk") | language.equals("ru") | language.equals("kk") | language.equals("az") | language.equals("be"))){
                recipeIndex = recipeIndex - threshold;
                HashMap<String, String> item = new HashMap<String, String>();
                // If the index is past the cached list, recipes are reloaded once into
                // HomeActivity.recipes and tested again. A code that is still out of range is
                // dropped with no rating or vote entry, which keeps the three lists aligned.
                if (HomeActivity.recipes.size() > recipeIndex || (HomeActivity.recipes = new RecipeLoader(context).loadRecipes()).size() > recipeIndex) {
                    item.put("TITLE", String.valueOf(HomeActivity.recipes.get(recipeIndex).title));
                    item.put(numberKey, String.valueOf(HomeActivity.recipes.get(recipeIndex).number));
                    items.add(item);
                    voteCounts.add(0);
                    ratings.add(0f);
                }
            }
            // In the listed locales, a code below threshold is used directly as the index, so
            // "000007" maps to 7 and "500012" is dropped. The first branch only runs outside these
            // locales, so no code is added twice.
            if(recipeIndex < threshold & (language.equals("uk") | language.equals("ru") | language.equals("kk") | language.equals("az") | language.equals("be"))){
                HashMap<String, String> item = new HashMap<String, String>();
                if (HomeActivity.recipes.size() > recipeIndex || (HomeActivity.recipes = new RecipeLoader(context).loadRecipes()).size() > recipeIndex) {
                    item.put("TITLE", String.valueOf(HomeActivity.recipes.get(recipeIndex).title));
                    item.put(numberKey, String.valueOf(HomeActivity.recipes.get(recipeIndex).number));
                    items.add(item);
                    voteCounts.add(0);
                    ratings.add(0f);
                }
            }
        }
        if(items.size() > 0) {
            deleteAllButton.setVisibility(View.VISIBLE);
        }else {
            deleteAllButton.setVisibility(View.INVISIBLE);
        }
        setupAdapter();
    }

    /**
     * Creates a new adapter on every refresh, wrapping the current items list.
     */
    public void setupAdapter() {
        recyclerView.setHasFixedSize(true);
        adapter = new RecipeAdapter (items);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Leaves a string untouched when its key is absent, so an earlier value survives. Reads the
     * literal "numbers", which equals both key fields.
     */
    public void loadNumbersFromPrefs () {
        if (favoritesPrefs.contains("numbers")) {
            favoriteNumbers = favoritesPrefs.getString("numbers", "");
        }
        if (madePrefs.contains("numbers")) {
            madeNumbers = madePrefs.getString("numbers", "");
        }
    }

    /**
     * Does nothing when no user is signed in or the fragment is detached. The listener is stored
     * in favoritesListener so onPause can remove it.
     */
    public void loadFavoritesFromDatabase () {
        FirebaseUser currentUser = auth.getCurrentUser();
        databaseRef = FirebaseDatabase.getInstance().getReference();
        if (currentUser != null) {
            Activity activity = getActivity();
            if (isAdded() && activity != null) {
                favoritesRef = databaseRef.child("Favorites").child(currentUser.getUid());
                // keepSynced keeps a local copy of this node, so the listener can still be served
                // from cache while offline.
                favoritesRef.keepSynced(true);
                favoritesListener = favoritesRef.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        // Writes the remote string to preferences first, so the following
                        // loadNumbersFromPrefs reads the same value back; that call also reloads
                        // the made list.
                        if (snapshot.getValue() != null) {
                            favoriteNumbers = snapshot.getValue().toString();
                            SharedPreferences.Editor editor = favoritesPrefs.edit();
                            editor.putString("numbers", favoriteNumbers);
                            editor.apply();

                            loadNumbersFromPrefs();
                            refreshRecipes();
                            final DatabaseReference databaseRef = FirebaseDatabase.getInstance().getReference();
                            // Exactly one of the two layouts shows: topLayout when the list is
                            // empty, bottomLayout otherwise.
                            if (items.size() > 0) {
                                topLayout.setVisibility(View.INVISIBLE);
                                bottomLayout.setVisibility(View.VISIBLE);
                            }else {
                                topLayout.setVisibility(View.VISIBLE);
                                bottomLayout.setVisibility(View.INVISIBLE);
                            }
                            // Must run after refreshRecipes, because voteCounts.set and
                            // ratings.set replace entries that refreshRecipes created for each
                            // index.
                            for (int i=0; i < items.size(); i++) {
                                final int position = i;
                                Activity activity = getActivity();
                                if (isAdded() && activity != null) {
                                    final String number = formatNumber((String) ((HashMap) items.get(i)).get("NUMBER"));
                                    Query query = databaseRef.child(String.valueOf(getText(R.string.name_database_posts)))
                                            .child("user-posts").child(number);
                                    voteCounts.set(position, 0);
                                    ratings.set(position, 0f);
                                    query.addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot theSnapshot) {
                                            int count = (int) theSnapshot.getChildrenCount();
                                            if (count > 0) {
                                                float sum = 0f;
                                                // The average counts every child as a vote, even one
                                                // without starCount. Three posts with 5, 4 and no
                                                // stars give a sum of 9, a count of 3 and a rating
                                                // of 3.0. Whole numbers arrive from the database as
                                                // Long, hence the cast.
                                                Object[] arrayOfObjects = ((Map) theSnapshot.getValue()).values().toArray();
                                                for (int i = 0; i < count; i++) {
                                                    if (((HashMap) arrayOfObjects[i]).get("starCount") != null) {
                                                        sum += (long) ((HashMap) arrayOfObjects[i]).get("starCount");
                                                    }
                                                }
                                                voteCounts.set(position, count);
                                                ratings.set(position, sum / count);
                                            }
                                            // Each callback redraws the list, so ratings show
                                            // whatever order the callbacks arrive in.
                                            adapter.notifyDataSetChanged();

                                        }

                                        @Override
                                        public void onCancelled(DatabaseError databaseError) {
                                        }
                                    });
                                }
                            }
                        }else {
                            // An empty remote node takes the favorites kept on this phone.
                            loadNumbersFromPrefs();
                            // Writes the phone's favorites string to the remote node. Because the
                            // listener watches this same node, it fires again with that value and
                            // then takes the branch above.
                            favoritesRef.setValue(favoriteNumbers);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }
        }
    }

    private boolean isSelectionMode = false;

    /**
     * Chooses which string refreshRecipes reads: favoriteNumbers while true, madeNumbers
     * otherwise.
     */
    boolean useFavorites = true;

    /**
     * Key under which refreshRecipes stores each recipe number. It matches the literal "NUMBER"
     * that other methods read.
     */
    public String numberKey = "NUMBER";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_favorite, null);

        // This two-letter language code drives the locale branches in formatNumber and
        // refreshRecipes.
        language = getResources().getConfiguration().locale.getLanguage();

        auth = FirebaseAuth.getInstance();
        favoritesPrefs = getActivity().getSharedPreferences(favoritesPrefName, Context.MODE_PRIVATE);
        madePrefs = getActivity().getSharedPreferences(madePrefName, Context.MODE_PRIVATE);
        
        deleteAllButton = (Button) rootView.findViewById(R.id.buttonDellAll);
        deleteAllButton.setVisibility(View.INVISIBLE);
        
        topLayout = rootView.findViewById(R.id.top);
        bottomLayout = rootView.findViewById(R.id.bottom);
        // Both layouts stay hidden until the first load decides which one fits.
        topLayout.setVisibility(View.INVISIBLE);
        bottomLayout.setVisibility(View.INVISIBLE);

        RelativeLayout findRecipesButton = rootView.findViewById(R.id.findButton);
        findRecipesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity)getActivity()).openFind();
            }
        });

        deleteAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Bundle args = new Bundle();
                // Opens the dialog with param1 set to "all". Its result returns to
                // onActivityResult with request code 1.
                args.putString("param1", "all");
                FragmentManager fragmentManager  = getFragmentManager();
                FilterDialogFragment filterDialogFragment = new FilterDialogFragment();
                filterDialogFragment.setArguments(args);
                filterDialogFragment.setTargetFragment(FavoritesFragment.this, 1);
                filterDialogFragment.show(fragmentManager, "dialog");
            }
        });

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycleView);

        // Glide and RecipeLoader use this application context, so it has to be set before onResume
        // runs.
        context = HomeActivity.getAppContext();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the column count follows the current orientation.
        setupGrid();
        // For a signed-in user, the database listener does the refresh and rating work. Otherwise
        // the same steps run directly from preferences.
        if (auth.getCurrentUser() != null) {
            loadFavoritesFromDatabase();
        }else{
            loadNumbersFromPrefs();
            refreshRecipes();
            final DatabaseReference databaseRef = FirebaseDatabase.getInstance().getReference();
            if (items.size() > 0) {
                topLayout.setVisibility(View.INVISIBLE);
                bottomLayout.setVisibility(View.VISIBLE);
            }else {
                topLayout.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.INVISIBLE);
            }
            for (int i=0; i < items.size(); i++) {
                final int position = i;
                // Uses the same formatted number as the image URL to find this recipe's user-posts
                // node.
                final String number = formatNumber((String) ((HashMap) items.get(i)).get("NUMBER"));
                Query query = databaseRef.child(String.valueOf(getText(R.string.name_database_posts)))
                        .child("user-posts").child(number);
                // Shows zero until this recipe's callback arrives. A recipe with no posts keeps
                // zero, yet still triggers a redraw.
                voteCounts.set(position, 0);
                ratings.set(position, 0f);
                query.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot theSnapshot) {
                        int count = (int) theSnapshot.getChildrenCount();
                        if (count > 0) {
                            float sum = 0f;
                            Object[] arrayOfObjects = ((Map) theSnapshot.getValue()).values().toArray();
                            // Uses the same averaging as the signed-in path: children without
                            // starCount add nothing to the sum but still count toward the divisor.
                            for (int i=0; i<count; i++) {
                                if(((HashMap) arrayOfObjects[i]).get("starCount") != null) {
                                    sum = sum + (long) ((HashMap) arrayOfObjects[i]).get("starCount");
                                }
                            }
                            voteCounts.set(position, count);
                            ratings.set(position, sum / count);
                        }
                        adapter.notifyDataSetChanged();

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
            }
        }   
    }

    /** The database listener added on resume is removed here, so resumes never stack listeners. */
    @Override
    public void onPause() {
        super.onPause();
        if (favoritesRef != null) {
            favoritesRef.removeEventListener(favoritesListener);
        }
    }

    /**
     * The six-character codes split out of the chosen string, one per chunk, kept in string order.
     */
    ArrayList numberCodes = new ArrayList();
    /**
     * Float averages and Integer counts, parallel to items by index, which bindRecipe reads by
     * position.
     */
    ArrayList ratings = new ArrayList();
    ArrayList voteCounts = new ArrayList();

    /**
     * Codes at or above this value belong to the locales outside the list; refreshRecipes
     * subtracts it to get a recipe index.
     */
    int threshold = 500000;

    private boolean isFirstLoad = false;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Activity activity = getActivity();
        if(resultCode == Activity.RESULT_OK && intent.getStringExtra("what_click") == "delete"){
            // Clears only the favorites: in preferences, in memory and, when a database listener
            // was attached, at the remote node. The made list is left alone. The adapter wraps
            // this same items object, so clearing it and notifying empties the grid.
            SharedPreferences.Editor favoritesEditor = favoritesPrefs.edit();
            favoritesEditor.putString(numbersKey, "");
            favoritesEditor.apply();
            items.clear();
            favoriteNumbers = "";
            if (favoritesRef != null) {
                favoritesRef.setValue("");
            }
            adapter.notifyDataSetChanged();
            topLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.INVISIBLE);
        }
    }
}
