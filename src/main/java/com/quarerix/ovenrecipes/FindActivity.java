/*
 * Searchable recipe list screen. On creation it loads the full recipe collection, shows the first
 * 70 as title-and-image rows, and filters them by title or ingredient text as the user types in
 * the toolbar search view. Each filter pass refills displayedItems and installs a fresh
 * FindAdapter over it. Tapping a row maps its recipe number back to an index in allRecipes and
 * opens RecipeActivity with that recipe. Free users get an AdMob banner, with an AppLovin MAX
 * banner as fallback, and the list ends in a spacer sized to the AdMob banner; premium or recently
 * rewarded users get no ads.
 */
package com.quarerix.ovenrecipes;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.applovin.mediation.ads.MaxAdView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import app.recipes.RecipeLoader;
import app.recipes.SpacingItemDecoration;

public class FindActivity extends AppCompatActivity {
    /**
     * Adapter over HashMaps holding TITLE and NUMBER strings; it reports one position past the
     * data as a footer spacer, so position items.size() is the footer.
     */
    public class FindAdapter extends RecyclerView.Adapter {
        private ArrayList items;
        /**
         * Binds data rows only; the footer position equals items.size(), fails the guard and is
         * left as inflated.
         */
        public void bindItem(final ResultViewHolder holder, final int position) {
            if (position < items.size()) {
                loadRecipeImage(String.valueOf(((HashMap) items.get(position)).get("NUMBER")), holder.imageView);
                holder.titleView.setText((String) ((HashMap) items.get(position)).get("TITLE"));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads displayedItems at click time; the adapter is built over that same
                        // list, and the bounds check covers the list having been cleared and
                        // refilled shorter by a later filter.
                        if (position < displayedItems.size()) {
                            String num = String.valueOf(((HashMap) displayedItems.get(position)).get("NUMBER"));
                            Intent intent;
                            intent = new Intent(FindActivity.this, RecipeActivity.class);
                            ArrayList extra;
                            extra = new ArrayList();
                            String allowedLang;
                            allowedLang = getResources().getConfiguration().locale.getLanguage();
                            int parsedNumber;
                            parsedNumber = Integer.parseInt(padNumber(num));
                            Recipes recipe;
                            // Numbers map to list indices by UI language: for uk, ru, kk, az and
                            // be the number is the index itself, otherwise numbers start at
                            // 500000, so NUMBER 500012 parses to 500012 and selects allRecipes
                            // index 12.
                            if (allowedLang.equals("uk") || allowedLang.equals("ru") || allowedLang.equals("kk") || allowedLang.equals("az") || allowedLang.equals("be")) {
                                recipe = allRecipes.get(parsedNumber);
                            } else {
                                recipe = allRecipes.get(parsedNumber - 500000);
                            }
                            // The recipe is wrapped in an ArrayList and sent as a single
                            // serializable extra under numRecipe.
                            extra.add(recipe);
                            intent.putExtra("numRecipe", extra);
                            startActivity(intent);
                        }
                    }
                });
            }
        }

        public class ResultViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;
            TextView titleView;

            public ResultViewHolder(@NonNull View itemView, int viewType) {
                super(itemView);
                // View type 1 is the footer spacer, whose layout has no title or image, so both
                // fields stay null for it.
                if (viewType != 1) {
                    titleView = itemView.findViewById(R.id.recipeTitle);
                    imageView = itemView.findViewById(R.id.recipeImage);
                }
            }
        }

        @Override
        public ResultViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v;
            if (viewType == 1) {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.transparent_footer, parent, false);
                LinearLayout layout = v.findViewById(R.id.layout);
                // While the AdMob banner exists the footer height matches the ad's height in
                // pixels; once adView has been nulled after a load failure the layout's own height
                // is kept.
                if (adView != null) {
                    v.setLayoutParams(new
                            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            adView.getAdSize().getHeightInPixels(context)));
                }
            } else {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_for_search, parent, false);
            }
            return new ResultViewHolder(v, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindItem((ResultViewHolder) holder, position);
        }

        @Override
        public int getItemViewType(int position) {
            // Only the position one past the data is the footer; every other position uses the
            // default type.
            if (position == items.size()) {
                return 1;
            } else {
                return super.getItemViewType(position);
            }
        }

        public FindAdapter(ArrayList items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            // Null data gives no rows; otherwise the count is the data size plus one footer, so an
            // empty result still shows the footer alone.
            if(items == null){
                return 0;
            }else{
                if(items.size() == 0) {
                    return 1;
                } else {
                    return items.size() + 1;
                }
            }
        }
    }
    SharedPreferences prefs;
    /**
     * Reads a millisecond timestamp stored as a string under numbers in the reward preferences and
     * reports whether less than one day has passed since it. A value stored 3,600,000 ms ago gives
     * a diff of 3,600,000, below 86,400,000, so the result is true. A missing key or a value of
     * one character or less counts as no reward.
     */
    public boolean hasRecentReward() {
        String keyWord = "numbers", num = "";
        boolean hasShown;
        hasShown = false;
        long lastseennum = System.currentTimeMillis();
        SharedPreferences prefs = getSharedPreferences("reward", Context.MODE_PRIVATE);
        if (prefs.contains(keyWord)) {
            num = prefs.getString(keyWord, "");
        }
        if (num.length() > 1) {
            long lastseen = Long.parseLong(num);
            long diff = lastseennum - lastseen;
            if (diff < TimeUnit.DAYS.toMillis(1)) {
                hasShown = true;
            }
        }
        return hasShown;
    }
    /**
     * Left-pads with zeros to six characters, adding at most five, so 42 becomes 000042, an empty
     * string becomes five zeros and strings of six or more pass unchanged.
     */
    public String padNumber(String number){
        if(number.length()<6){
            number = "0"+number;
        }
        if(number.length()<6){
            number = "0"+number;
        }
        if(number.length()<6){
            number = "0"+number;
        }
        if(number.length()<6){
            number = "0"+number;
        }
        if(number.length()<6){
            number = "0"+number;
        }
        return number;
    }
     /**
      * Refills displayedItems in place: a non-empty query keeps, in collection order, each recipe
      * whose lowercased title followed directly by its lowercased ingredients contains the
      * lowercased query, so a match may span the joint between the two. An empty query restores
      * the first 70 recipes.
      */
     public void filterRecipes(String filter){
        displayedItems.clear();
        filter = String.valueOf(filter).toLowerCase();
        if (filter.length() > 0) {
            for (int i=0; i<allRecipes.size(); i++) {
                String newString;
                newString = (String.valueOf(allRecipes.get(i).title).toLowerCase() + String.valueOf(allRecipes.get(i).ingredients).toLowerCase());
                if (newString.contains(filter)) {
                    HashMap item = new HashMap();
                    item.put(titleKey, String.valueOf(allRecipes.get(i).title));
                    item.put(numberKey, String.valueOf(allRecipes.get(i).number));
                    displayedItems.add(item);
                }
            }
        } else {
            for (int i = 0; i < 70; i++) {
                HashMap item = new HashMap();
                item.put(titleKey, String.valueOf(allRecipes.get(i).title));
                item.put(numberKey, String.valueOf(allRecipes.get(i).number));
                displayedItems.add(item);
            }
        }
        // A new adapter is installed on every call, so the notifyDataSetChanged that follows in
        // onQueryTextChange reaches this new adapter.
        setupRecyclerView();
    }
    /**
     * Only in landscape: 48 dp left and right margins and 0 top and bottom, converted by screen
     * density, so at density 2.0 the sides get 96 px; portrait keeps the layout's own margins.
     */
    void adjustListMargins() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) recipeList.getLayoutParams();
            float scale = this.getResources().getDisplayMetrics().density;
            int topSpaceDP = 0;
            int sideSpaceDP = 48;
            int topSpacePixel = (int) (topSpaceDP * scale);
            int sideSpacePixel = (int) (sideSpaceDP * scale);
            params.setMargins(sideSpacePixel, topSpacePixel, sideSpacePixel, topSpacePixel);
            recipeList.setLayoutParams(params);
        }
    }
    /**
     * Builds the URL from two string resources plus images/img, the six-digit padded number and
     * .jpg, so number 42 requests img000042.jpg. Glide shows a placeholder meanwhile, center-crops
     * to 256x256 and caches on disk but skips the memory cache.
     */
    public void loadRecipeImage(String number, ImageView imageView){
        number = padNumber(number);
        String url = "" + getText(R.string.url_for_recipes) + getText(R.string.path_to_database) +
                "images/" + "img" + number + ".jpg";
        Glide.with(this).load(url).placeholder(R.drawable.empty_image).centerCrop().skipMemoryCache(true).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL).override(256, 256).into(imageView);
    }
    /**
     * Free users get an AdMob banner first; only when it fails to load is it torn down and the MAX
     * banner shown and loaded instead. Premium users get both views hidden and nothing loaded.
     */
    public void loadAds(){
        if (!(isPremium())) {
            final AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            adView.setAdListener(new AdListener(){
                @Override
                public void onAdClosed() {}
                @Override
                public void onAdFailedToLoad(LoadAdError errorCode) {
                    adView.pause();
                    adView.setVisibility(View.GONE);
                    adView.destroy();
                    // With adView null, the lifecycle methods and the footer sizing skip it from
                    // here on.
                    adView = null;
                    maxAdView = findViewById(R.id.maxBanner);
                    maxAdView.setVisibility(View.VISIBLE);
                    maxAdView.loadAd();
                }
                @Override
                public void onAdLoaded() {
                    adView.setVisibility(View.VISIBLE);
                    // After an AdMob success the MAX reference is dropped, so onPause, onResume
                    // and onDestroy leave that unused view alone.
                    maxAdView = null;
                }
                @Override
                public void onAdClicked() {}
                @Override
                public void onAdImpression() {}
                @Override
                public void onAdOpened() {
                }
            });
        } else {
            adView.setVisibility(View.INVISIBLE);
            maxAdView.setVisibility(View.INVISIBLE);
        }
    }
    public void setupRecyclerView(){
        // recipeList is assigned in onCreate before the first call; otherwise setup is skipped.
        if(recipeList!=null){
            recipeList.setHasFixedSize(true);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            recipeList.addItemDecoration(new SpacingItemDecoration(0));
            recipeList.setLayoutManager(layoutManager);
            adjustListMargins();
            adapter = new FindAdapter(displayedItems);
            recipeList.setAdapter(adapter);
        }
    }
    /**
     * Premium when the premium preferences hold a non-empty string under numbers or, failing that,
     * when hasRecentReward reports a reward within the last day.
     */
    public boolean isPremium(){
        String numName = numbersKey;
        String onenum = "";
        prefs = getSharedPreferences(premiumPrefsName, Context.MODE_PRIVATE);
        if (prefs.contains(numName)) {
            onenum = prefs.getString(numName, "");
        }
        if (onenum.length() == 0) {
            if (hasRecentReward()) {
                onenum = "1";
            }
        }
        if(onenum.length()!=0){
            return true;
        } else {
            return false;
        }
    }
    Toolbar toolbar;
    RecyclerView recipeList;
    FindAdapter adapter;
    /**
     * Rows currently shown, each a HashMap of TITLE and NUMBER strings; adapters hold this same
     * list, so it is cleared and refilled, never replaced.
     */
    private ArrayList displayedItems;
    /**
     * Full collection from RecipeLoader; the default 70 rows and the number-to-index lookup on
     * click both depend on its order.
     */
    private ArrayList<Recipes> allRecipes;
    AdView adView;
    private MaxAdView maxAdView;
    Context context;
    public final String premiumPrefsName = "premium";
    public final String numbersKey = "numbers";
    /**
     * titleKey and numberKey must stay equal to the TITLE and NUMBER literals that FindAdapter
     * reads.
     */
    private final String titleKey = "TITLE";
    public String numberKey = "NUMBER";
    public void setupToolbar(){
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_left_grey600_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.setTitle("");
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find);
        context = this;
        adView = findViewById(R.id.adView);
        maxAdView = findViewById(R.id.maxBanner);
        // Both banners start hidden; loadAds reveals whichever one loads, or neither for premium
        // users.
        adView.setVisibility(View.INVISIBLE);
        maxAdView.setVisibility(View.INVISIBLE);
        loadAds();
        recipeList = findViewById(R.id.recipeListFind);
        setupToolbar();
        displayedItems = new ArrayList();
        RecipeLoader loader = new RecipeLoader(this);
        allRecipes = loader.loadRecipes();
        // The default list takes the first 70 recipes, so the loaded collection must hold at least
        // 70 entries.
        for(int i=0;i<70;i++) {
            HashMap item = new HashMap();
            item.put(titleKey, String.valueOf(allRecipes.get(i).title));
            item.put(numberKey, String.valueOf(allRecipes.get(i).number));
            displayedItems.add(item);
        }
        setupRecyclerView();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Asks the input method to show the keyboard so the user can type a query at once.
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.for_kcal, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = null;
        if (searchItem != null) {
            searchView = (SearchView) searchItem.getActionView();
            searchView.setQueryHint(getText(R.string.findText));
            // Opens the query field straight away instead of showing only the search icon.
            searchView.setIconified(false);
            SearchView.SearchAutoComplete searchEditText = (SearchView.SearchAutoComplete) searchView.findViewById(androidx.appcompat.R.id.search_src_text);
            searchEditText.setHintTextColor(getResources().getColor(R.color.text30));
            searchEditText.setTextColor(getResources().getColor(R.color.md_black_1000));
            ImageView cancelButton = (ImageView) searchView.findViewById(androidx.appcompat.R.id.search_close_btn);
            cancelButton.setImageResource(R.drawable.ic_close_grey600_24dp);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the query without collapsing the view; the cleared text reaches
                    // onQueryTextChange, which restores the default 70 rows.
                    EditText editText = findViewById(androidx.appcompat.R.id.search_src_text);
                    editText.setText("");
                }
            });
            searchView.setMaxWidth(Integer.MAX_VALUE);
            searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    // Collapsing the search action leaves the screen through onBackPressed, and
                    // returning false keeps the item from collapsing.
                    onBackPressed();
                    return false;
                }

                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    return false;
                }
            });
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Every keystroke refilters the whole collection on the main thread and
                    // rebuilds the adapter.
                    filterRecipes(newText);
                    adapter.notifyDataSetChanged();
                    return false;
                }
            });
        }
        if (searchView != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        }
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    protected void onDestroy() {
        // Either ad reference may already be null, depending on which banner loaded, so each one
        // is checked before release.
        if (maxAdView!= null) {
            maxAdView.destroy();
        }
        if (adView!= null) {
            adView.destroy();
        }
        super.onDestroy();
    }
    @Override
    protected void onPause() {
        // Mirrors onResume: the MAX banner stops auto refresh and the AdMob banner pauses while
        // the screen is not in front.
        if (maxAdView != null) {
            maxAdView.stopAutoRefresh();
        }
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }
    @Override
    protected void onResume() {
        super.onResume();
        if (maxAdView != null) {
            maxAdView.startAutoRefresh();
        }
        if (adView != null) {
            adView.resume();
        }
    }
}
