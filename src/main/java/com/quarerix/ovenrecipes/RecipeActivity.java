/*
 * Shows a single recipe. onCreate takes it from the launching intent or, for a link, loads all
 * recipes and picks one by the "num" query index. It then fills the title, the image and three
 * tabbed pages of ingredients, directions and reviews. Reviews and their average rating come live
 * from Firebase Realtime Database under the recipe's six-digit id. Favorites are kept in shared
 * preferences as a string of six-digit ids joined together and, for a signed-in user, mirrored
 * under Favorites/<uid>. Premium users and users inside a one-day reward window see no ads; others
 * get a Google Mobile Ads banner first, and MAX ads take over if that banner fails.
 */
package com.quarerix.ovenrecipes;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.database.ValueEventListener;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.hedgehog.ratingbar.RatingBar;
import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.recipes.DirectionsFragment;
import app.recipes.IngredientsFragment;
import app.recipes.RecipeLoader;
import app.recipes.ReviewsFragment;

public class RecipeActivity extends AppCompatActivity {

    /**
     * Only element 0 is read; it holds the recipe shown, whether it was passed in the intent under
     * "numRecipe" or picked from a link.
     */
    ArrayList<Recipes> recipes;
    private TabLayout tabLayout;
    CardView cardBig;
    String recipeName;
    /**
     * Tracks whether the enlarged image card is showing; both image click handlers flip it on
     * every tap.
     */
    boolean isZoomed;
    ImageButton favorButton;
    int currentIndex;
    /**
     * Recipe number left-padded with zeros to six characters by padRecipeId; it is the database
     * key for reviews and the unit stored in the favorites string.
     */
    String recipeId;
    /**
     * 1 when recipeId is among the favorites, else 0; onClickIzbr reads it to choose between
     * adding and removing.
     */
    int isFavorite;
    private FirebaseAnalytics analytics;
    InterstitialAd admobInterstitial;
    private FirebaseAuth auth;
    /**
     * Count of consecutive MAX interstitial load failures, reset to 0 on a successful load; it
     * sets the backoff delay.
     */
    private int retryAttempt;

    private MaxInterstitialAd maxInterstitial;
    private MaxAdView maxBanner;

    /**
     * Favorite recipe ids joined with no separator, six characters each, e.g. "000042000107" for
     * recipes 42 and 107.
     */
    String favorites = "";
    SharedPreferences favoritesPrefs;
    SharedPreferences premiumPrefs;
    /**
     * Keys of the per-review maps that loadReviews puts into reviews.
     */
    String iconKey = "ICON";
    String textKey = "TEXT";
    int spare;
    DatabaseReference recipeRef;
    ValueEventListener reviewsListener;
    DatabaseReference favoritesRef;
    ValueEventListener favoritesListener;
    /**
     * Lines of the recipe text split on newlines; setupViewPager hands them to the tab fragments,
     * and onClickShare reads them again.
     */
    private ArrayList ingredients = new ArrayList();
    private ArrayList directions = new ArrayList();
    ArrayList reviews = new ArrayList();
    String placeholder = "";
    ViewPager viewPager;
    String language;
    private DatabaseReference database;
    String idKey = "ID";
    String nameKey = "NAME";
    private AdView adView;
    String starsKey = "STARS";
    /**
     * Application context saved in onCreate, so Glide loads and banner-height lookups can use it
     * without the activity instance; it is null until the first onCreate runs.
     */
    private static Context appContext;

    public RecipeActivity() {
        isFavorite = 0;
        spare = 0;
        isZoomed = false;
    }

    /**
     * Builds three pages in fixed order: ingredients, directions, reviews. Each fragment gets its
     * data through an arguments bundle, and the reviews page also gets recipeId, so recipeId and
     * the lists must be ready before this runs.
     */
    private void setupViewPager(ViewPager viewPager) {
        FragmentTabAdapter adapter = new FragmentTabAdapter(getSupportFragmentManager());
        IngredientsFragment ingredientsFragment = new IngredientsFragment();
        Bundle ingredientsArgs = new Bundle();
        ingredientsArgs.putStringArrayList("inglist", ingredients);
        ingredientsFragment.setArguments(ingredientsArgs);
        adapter.addFragment(ingredientsFragment, "ONE");
        DirectionsFragment directionsFragment = new DirectionsFragment();
        Bundle directionsArgs = new Bundle();
        directionsArgs.putStringArrayList("dirlist", directions);
        directionsFragment.setArguments(directionsArgs);
        adapter.addFragment(directionsFragment, "TWO");
        ReviewsFragment reviewsFragment = new ReviewsFragment();
        Bundle reviewsArgs = new Bundle();
        reviewsArgs.putSerializable("rewiews", reviews);
        reviewsArgs.putString("numRecipe", recipeId);
        reviewsFragment.setArguments(reviewsArgs);
        adapter.addFragment(reviewsFragment, "THREE");
        viewPager.setAdapter(adapter);
    }

    /**
     * Pager adapter backed by two parallel lists, so position n maps to the n-th added fragment
     * and title; pages must be added before setAdapter is called.
     */
    class FragmentTabAdapter extends FragmentPagerAdapter {
        private final List fragments = new ArrayList();
        private final List titles = new ArrayList();

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        public FragmentTabAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return (Fragment) fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return (CharSequence) titles.get(position);
        }
    }

    public static Context getAppContext() {
        return RecipeActivity.appContext;
    }

    /**
     * Requests one AdMob interstitial. On success it is stored for onBackPressed to show; on
     * failure the field is cleared so nothing stale is shown.
     */
    private void loadAdmobInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, this.getString(R.string.interstitial), adRequest, new InterstitialAdLoadCallback() {
            public void onAdLoaded(InterstitialAd interstitialAd) {
                super.onAdLoaded(interstitialAd);
                RecipeActivity.this.admobInterstitial = interstitialAd;
            }

            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                RecipeActivity.this.admobInterstitial = null;
            }
        });
    }


    /**
     * Replaces each of the three tab views with an inflated text view. Tab 0 starts purple as the
     * selected tab and the others start in the dimmer text54 colour. It needs the tabs that
     * setupWithViewPager creates from the three pages, since getTabAt returns null for a missing
     * tab.
     */
    private void setupTabs() {
        TextView tv1 = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab_recipe, null);
        tv1.setText(this.getText(R.string.textProducts));
        tv1.setTextColor(getResources().getColor(R.color.purple));
        this.tabLayout.getTabAt(0).setCustomView(tv1);
        TextView tv2 = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab_recipe, null);
        tv2.setText(this.getText(R.string.textWhatToDo));
        tv2.setTextColor(getResources().getColor(R.color.text54));
        this.tabLayout.getTabAt(1).setCustomView(tv2);
        TextView tv3 = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab_recipe, null);
        tv3.setText(this.getText(R.string.textFeeds));
        tv3.setTextColor(getResources().getColor(R.color.text54));
        this.tabLayout.getTabAt(2).setCustomView(tv3);
        // Keeps the colouring in step with selection: the newly selected tab turns purple and the
        // one left behind goes back to text54.
        this.tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override

            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override

            public void onTabSelected(TabLayout.Tab tab) {
                ((TextView) tab
                        .getCustomView().findViewById(R.id.tab))
                        .setTextColor(RecipeActivity.this.getResources().getColor(R.color.purple));
            }

            @Override

            public void onTabUnselected(TabLayout.Tab tab) {
                ((TextView) tab
                        .getCustomView().findViewById(R.id.tab))
                        .setTextColor(RecipeActivity.this.getResources().getColor(R.color.text54));
            }
        });
    }

    /**
     * Reads a millisecond timestamp saved as text under "numbers" in the "reward" preferences and
     * reports whether less than one day has passed since it. A timestamp 3 hours old gives true
     * and one 25 hours old gives false; a missing or one-character value gives false.
     */
    public boolean hasActiveReward() {
        long mills = System.currentTimeMillis();
        boolean result = false;
        SharedPreferences prefs = getSharedPreferences("reward", Context.MODE_PRIVATE);
        String loadS = "";
        if (prefs.contains("numbers") == true) {
            loadS = prefs.getString("numbers", "");
        }
        if (loadS.length() > 1) {
            // The one-day limit, 86,400,000 ms, is computed in int arithmetic and fits below
            // Integer.MAX_VALUE before being compared with the long difference.
            if ((mills - Long.parseLong(loadS)) < (1000 * 60 * 60 * 24 * 1)) {
                result = true;
            }
        }
        return result;
    }


    /**
     * Adds one leading zero per check, up to five, while the id is shorter than six characters, so
     * "42" becomes "000042"; an id already six or more characters long is returned unchanged.
     */
    public String padRecipeId(String id) {
        if (id.length() < 6) {
            id = "0" + id;
        }
        if (id.length() < 6) {
            id = "0" + id;
        }
        if (id.length() < 6) {
            id = "0" + id;
        }
        if (id.length() < 6) {
            id = "0" + id;
        }
        if (id.length() < 6) {
            id = "0" + id;
        }
        return id;
    }


    /**
     * Creates the MAX interstitial and keeps one loaded. After it is hidden or fails to display, a
     * new ad is requested at once; after a failed load, it retries with backoff.
     */
    void loadMaxInterstitial() {
        maxInterstitial = new MaxInterstitialAd(this.getString(R.string.appLovinInterstitial), this);
        maxInterstitial.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                retryAttempt = 0;
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                // Interstitial ad failed to load
                // Retry with exponentially higher delays up to a maximum delay (in this case 64 seconds)
                retryAttempt++;
                // Waits 2 to the power of the attempt count, with the count capped at 6, in
                // seconds: attempt 1 waits 2 s, attempt 3 waits 8 s, and attempt 6 or later waits
                // 64 s.
                long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttempt)));

                // The Handler is bound to the looper of the thread running this callback, so the
                // retry runs on that thread after the delay.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        maxInterstitial.loadAd();
                    }
                }, delayMillis);
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
            }

            @Override
            public void onAdClicked(MaxAd ad) {
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                // Interstitial ad is hidden. Pre-load the next ad.
                maxInterstitial.loadAd();
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                // Interstitial ad failed to display. Load the next ad
                maxInterstitial.loadAd();
            }
        });
        // Load the first ad.
        maxInterstitial.loadAd();
    }

    /**
     * Builds the URL from two string resources, the folder images/ and the file name img<six-digit
     * id>.jpg, then loads it with Glide. The empty_image placeholder shows until the image
     * arrives; the memory cache is skipped while the disk cache keeps both source and resized
     * copies.
     */
    public void loadRecipeImage(String recipeNum, ImageView imgView) {
        String urlBase = "";
        String iconNumber = this.padRecipeId(recipeNum);
        urlBase = urlBase + this.getText(R.string.url_for_recipes)
                + this.getText(R.string.path_to_database) + "images/img"
                + iconNumber + ".jpg";
        Glide.with(getAppContext())
                .load(urlBase)
                .placeholder(R.drawable.empty_image)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .centerCrop()
                .into(imgView);
    }


    /**
     * Fills the header and the lists from recipes.get(0). Direction and ingredient text are split
     * on newlines into one entry per line, the title is set, the header and enlarged images are
     * sized to the screen and loaded, and the tap-to-zoom handlers are wired.
     */
    public void populateRecipe() {
        ingredients.clear();
        int i;
        currentIndex = 0;
        recipeName = recipes.get(0).title;
        String directionLines[] = recipes.get(0).direction.split("\n");
        for (i = 0; i < directionLines.length; i++) {
            directions.add(directionLines[i]);
        }
        String ingredientLines[] = recipes.get(0).ingredients.split("\n");
        for (i = 0; i < ingredientLines.length; i++) {
            ingredients.add(ingredientLines[i]);
        }
        TextView title = (TextView) findViewById(R.id.recipeTitle);
        ImageView imageRecipe = (ImageView) findViewById(R.id.recipeImage);
        title.setText(recipeName);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        // In portrait the header image takes half the screen height less 88 dp; a 1920 px screen
        // at density 3 gives 960 - 264 = 696 px. In landscape height stays full, and the card
        // branch below halves it itself.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            height = height / 2;
            height = (int) (height - metrics.density * 88);
            imageRecipe.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height));
        }
        ImageView imgBig = (ImageView) findViewById(R.id.imageBig);
        loadRecipeImage(this.recipeId, imgBig);
        loadRecipeImage(this.recipeId, imageRecipe);

        cardBig = (CardView) findViewById(R.id.cardBig);
        RelativeLayout.LayoutParams layoutParams = null;
        // The enlarged card is square and centred in its parent: half the screen width in
        // portrait, or half the screen height less 32 dp in landscape, e.g. 1080 px high at
        // density 3 gives 540 - 96 = 444 px.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutParams = new RelativeLayout.LayoutParams(width / 2, width / 2);
        } else {
            layoutParams = new RelativeLayout.LayoutParams((int) (height / 2 - metrics.density * 32), (int) (height / 2 - metrics.density * 32));
        }
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        cardBig.setLayoutParams(layoutParams);

        // Tapping the header shows the card and scales it to 1.9x over 200 ms; tapping the
        // enlarged image scales it back and hides it. Each tap flips isZoomed, so the two handlers
        // stay in step when taps alternate.
        imageRecipe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isZoomed == false) {
                    cardBig.setVisibility(View.VISIBLE);
                    cardBig.animate().scaleX(1.9f).scaleY(1.9f).setDuration(200);
                }
                isZoomed ^= true;
            }
        });
        imgBig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isZoomed == true) {
                    cardBig.animate().scaleX(1.0f).scaleY(1.0f).setDuration(200);
                }
                isZoomed ^= true;
                // The card turns invisible at once while it scales back, leaving it at scale 1 for
                // the next zoom.
                cardBig.setVisibility(View.INVISIBLE);
            }
        });
    }


    /**
     * Starts RegistrationActivity through startActivityLogged.
     */
    public void openRegistration() {
        startActivityLogged(this, new Intent(this, RegistrationActivity.class));
    }


    /**
     * Hides both banners and returns for premium users; otherwise loads the AdMob banner. When the
     * banner loads, an AdMob interstitial is requested and the pager (portrait) or mainLayout
     * (landscape) gets a bottom margin of the banner height plus 8 px so the content sits above
     * the ad. If the banner fails, the MAX interstitial and MAX banner take over, with the margin
     * taken from the banner_height dimension instead.
     */
    public void setupAds() {
        if (isPremium() == true) {
            adView.setVisibility(View.INVISIBLE);
            maxBanner.setVisibility(View.INVISIBLE);
            return;
        }
        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                loadAdmobInterstitial();
                adView.setVisibility(View.VISIBLE);
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    if (viewPager != null) {
                        try {
                            // The cast holds only while the pager sits in a CoordinatorLayout; any
                            // exception leaves the layout as it was.
                            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) viewPager.getLayoutParams();
                            float margin = adView.getAdSize().getHeightInPixels(getAppContext()) + 8;
                            params.setMargins(
                                    0,
                                    0,
                                    0,
                                    (int) margin);
                            viewPager.setLayoutParams(params);
                        } catch (Exception ex) {
                        }
                    }
                } else {
                    LinearLayout middleLayout = null;
                    middleLayout = (LinearLayout) findViewById(R.id.mainLayout);
                    if (middleLayout != null) {
                        float margin = adView.getAdSize().getHeightInPixels(getAppContext()) + 8;
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) middleLayout.getLayoutParams();
                        params.setMargins(0, 0, 0, (int) margin);
                        middleLayout.setLayoutParams(params);
                    }
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                // The AdMob banner and interstitial are dropped for this screen. From here
                // onBackPressed can show only the MAX interstitial, and the lifecycle methods skip
                // the null adView.
                adView.pause();
                adView.setVisibility(View.GONE);
                adView.destroy();
                adView = null;
                admobInterstitial = null;
                loadMaxInterstitial();
                maxBanner.setVisibility(View.VISIBLE);
                maxBanner = findViewById(R.id.maxBanner);
                maxBanner.loadAd();
                maxBanner.setListener(new MaxAdViewAdListener() {
                    @Override
                    public void onAdExpanded(MaxAd ad) {
                    }

                    @Override
                    public void onAdCollapsed(MaxAd ad) {
                    }

                    @Override
                    public void onAdLoaded(MaxAd ad) {
                        maxBanner.setVisibility(View.VISIBLE);
                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                            if (viewPager != null) {
                                try {
                                    CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) viewPager.getLayoutParams();
                                    // The margin is the banner_height dimension in pixels plus 8,
                                    // matching the AdMob case.
                                    float margin = getAppContext().getResources().getDimensionPixelSize(R.dimen.banner_height) + 8;
                                    params.setMargins(0, 0, 0, (int) margin);
                                    viewPager.setLayoutParams(params);
                                } catch (Exception ex) {
                                }
                            }
                        } else {
                            float margin = getAppContext().getResources().getDimensionPixelSize(R.dimen.banner_height) + 8;
                            LinearLayout middleLayout = null;
                            middleLayout = (LinearLayout) findViewById(R.id.mainLayout);
                            if (middleLayout != null) {
                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) middleLayout.getLayoutParams();
                                params.setMargins(0, 0, 0, (int) margin);
                                middleLayout.setLayoutParams(params);
                            }
                        }
                    }

                    @Override
                    public void onAdLoadFailed(String adUnitId, MaxError error) {
                    }

                    @Override
                    public void onAdDisplayed(MaxAd ad) {
                    }

                    @Override
                    public void onAdHidden(MaxAd ad) {
                    }

                    @Override

                    public void onAdClicked(MaxAd adView) {
                    }

                    @Override
                    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                    }
                });

            }
        });
    }


    /**
     * Starts FindActivity; the first options-menu item calls it.
     */
    public void openFind() {
        startActivityLogged(this, new Intent(this, FindActivity.class));
    }


    /**
     * A user counts as premium when the "premium" preferences hold a non-empty "numbers" value or,
     * failing that, while hasActiveReward reports a reward less than a day old. The loaded
     * preferences are kept in premiumPrefs as a side effect.
     */
    public boolean isPremium() {
        premiumPrefs = getSharedPreferences("premium", Context.MODE_PRIVATE);
        String loadS = "";
        if (premiumPrefs.contains("numbers") == true) {
            loadS = premiumPrefs.getString("numbers", "");
        }
        if (loadS.length() == 0) {
            if (hasActiveReward() == true) {
                loadS = "1";
            }
            ;
        }
        ;
        if (loadS.length() == 0) {
            return false;
        }
        return true;
    }


    /**
     * Reloads favorites from preferences and resets the button to inactive, then scans the string
     * in six-character chunks and makes it active if one equals recipeId. Because length / 6
     * rounds down, a trailing piece shorter than six characters is ignored; a 14-character string
     * checks two chunks.
     */
    public void refreshFavorite() {
        favoritesPrefs = getSharedPreferences("myfavoritesnew", Context.MODE_PRIVATE);
        // If the key is absent, favorites keeps its current value, which starts as the empty
        // string.
        if (favoritesPrefs.contains("numbers") == true) {
            favorites = favoritesPrefs.getString("numbers", "");
        }
        isFavorite = 0;
        favorButton.setImageDrawable(getResources().getDrawable(R.drawable.favor_inactive_for_recipe));
        if (favorites == null)
            return;
        for (int i = 0; i < favorites.length() / 6; i++) {
            if (favorites.substring(i * 6, i * 6 + 6).equals(this.recipeId) == true) {
                favorButton.setImageDrawable(getResources().getDrawable(R.drawable.favor_active_for_recipe));
                isFavorite = 1;
            }
        }
    }


    /**
     * Logs a recipe_screen analytics event, sets up the database root and auth that onStart uses
     * later, and listens on <posts database name>/user-posts/<recipeId>. The analytics instance
     * set here is also what onClickIzbr and onClickShare log through, so this must run first.
     */
    public void loadReviews() {
        analytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("full_text", "recipe screen");
        analytics.logEvent("recipe_screen", bundle);

        database = FirebaseDatabase.getInstance().getReference();
        recipeRef = database.child(String.valueOf(this.getText(R.string.name_database_posts))).child("user-posts").child(recipeId);
        auth = FirebaseAuth.getInstance();
        reviewsListener = recipeRef.addValueEventListener(new ValueEventListener() {
            @Override

            public void onCancelled(DatabaseError databaseError) {

            }

            @Override

            public void onDataChange(DataSnapshot dataSnapshot) {
                // Each change rebuilds reviews from scratch rather than merging, so the list
                // always matches the current snapshot.
                reviews.clear();
                float sum = 0;
                RatingBar ratBar = (RatingBar) findViewById(R.id.ratingBar);
                TextView txt = (TextView) findViewById(R.id.textKol);
                // The display is reset first, so a recipe whose reviews were all removed shows (0)
                // and no stars.
                txt.setText("(0)");
                ratBar.setStar(0);
                int i;
                int count = (int) dataSnapshot.getChildrenCount();
                if (count > 0) {
                    // Each child is read as a map of review fields (body, photoUser, uid, author,
                    // starCount), which are copied as text into a new map under the keys above.
                    Object[] values = ((Map) dataSnapshot.getValue()).values().toArray();
                    for (i = 0; i < count; i++) {
                        if (((HashMap) values[i]).get("starCount") != null) {
                            sum = sum + (long) (((HashMap) values[i]).get("starCount"));
                        }
                        HashMap rv = new HashMap();
                        rv.put(textKey, String.valueOf(((HashMap) values[i]).get("body")));
                        rv.put(iconKey, String.valueOf(((HashMap) values[i]).get("photoUser")));
                        rv.put(idKey, String.valueOf(((HashMap) values[i]).get("uid")));
                        rv.put(nameKey, String.valueOf(((HashMap) values[i]).get("author")));
                        rv.put(starsKey, String.valueOf(((HashMap) values[i]).get("starCount")));
                        reviews.add(rv);
                    }
                    txt.setText("(" + String.valueOf(count) + ")");
                    // The average is the star sum divided by the child count; stars 5, 4 and 3
                    // give 12 / 3 = 4.0.
                    ratBar.setStar((float) (sum / count));
                }
            }
        });
    }

    /**
     * Uses the toolbar as the action bar with an empty title and a back arrow that runs
     * onBackPressed, so the arrow also goes through the interstitial display.
     */
    public void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.ic_arrow_left_grey600_24dp);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.setTitleTextColor(getResources().getColor(R.color.text70));
    }

    /**
     * Writes a fixed debug log line, then starts the activity; a null intent is ignored.
     */
    public static void startActivityLogged(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) return;
        context.startActivity(intent);
    }

    /**
     * Shows whichever interstitial is available, the AdMob one if loaded and the MAX one if ready,
     * then continues the normal back navigation.
     */
    @Override
    public void onBackPressed() {
        if (this.admobInterstitial != null)
            this.admobInterstitial.show(this);
        if (maxInterstitial != null) {
            if (maxInterstitial.isReady()) {
                maxInterstitial.showAd();
            }
        }
        super.onBackPressed();
    }


    /**
     * Toggles the current recipe in favorites. Adding appends recipeId; removing rebuilds the
     * string from every six-character chunk not equal to recipeId, which drops every copy of it,
     * and saves only if something changed. Both paths log an analytics event and, when
     * favoritesRef exists, write the whole string to the database.
     */
    public void onClickIzbr(View view) {
        SharedPreferences.Editor editor = favoritesPrefs.edit();
        if (isFavorite == 0) {
            favorButton.setImageDrawable(getResources().getDrawable(R.drawable.favor_active_for_recipe));
            isFavorite = 1;
            favorites = favorites + recipeId;
            editor.putString("numbers", favorites);
            editor.apply();
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.ITEM_ID, "WISHLIST");
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, "WISHLIST");
            analytics.logEvent(FirebaseAnalytics.Event.ADD_TO_WISHLIST, params);
            // Only onStart sets favoritesRef, and only for a signed-in user, so a guest's
            // favorites stay local.
            if (favoritesRef == null) {
                return;
            }
            favoritesRef.setValue(favorites);
        } else {
            favorButton.setImageDrawable(getResources().getDrawable(R.drawable.favor_inactive_for_recipe));
            isFavorite = 0;
            String res = "";
            for (int i = 0; i < favorites.length() / 6; i++) {
                String check = favorites.substring(i * 6, i * 6 + 6);
                if (check.equals(recipeId) == false) {
                    res = res + check;
                }
            }
            if (res.equals(favorites) == false) {
                favorites = res;
                editor.putString("numbers", favorites);
                editor.apply();
            }
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.ITEM_ID, "dell_from_wishlist");
            params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "recipe");
            analytics.logEvent("dell_from_wishlist", params);
            if (favoritesRef == null) {
                return;
            }
            favoritesRef.setValue(favorites);
        }
    }


    /**
     * Builds plain text from the name, then the ingredient and direction lines under localized
     * headings, then the store page link for this package, and offers it through a chooser. If no
     * activity can take it, a short centred toast reports the error.
     */
    public void onClickShare(View view) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String shareBody = this.recipeName + "\n";
        shareBody += this.getText(R.string.textIngr) + "\n\n";
        for (int i = 0; i < ingredients.size(); i++) {
            shareBody += ingredients.get(i) + "\n";
        }
        shareBody += "\n" + this.getText(R.string.textDirect) + "\n\n";
        for (int i = 0; i < directions.size(); i++) {
            shareBody += directions.get(i) + "\n";
        }
        shareBody += "\n" + "http://play.google.com/store/apps/details?id=" + this.getPackageName() + "\n";

        sharingIntent.putExtra(
                Intent.EXTRA_TEXT,
                shareBody
        );
        try {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.ITEM_ID, "share");
            params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Recipe");
            analytics.logEvent(FirebaseAnalytics.Event.SHARE, params);
            startActivityLogged(this, Intent.createChooser(sharingIntent, this.getText(R.string.textShare)));
        } catch (ActivityNotFoundException e) {
            Toast toast = Toast.makeText(getApplicationContext(), this.getText(R.string.textShareError), Toast.LENGTH_SHORT);
            // The toast's view can be null, so the text is centred only when its message view is
            // found.
            TextView v = toast.getView() == null ? null : toast.getView().findViewById(android.R.id.message);
            if (v != null) v.setGravity(Gravity.CENTER);
            toast.show();
        }
    }

    /**
     * Order matters here. The ad views are found and hidden before setupAds. recipeId is derived
     * before loadReviews, refreshFavorite, populateRecipe and setupViewPager use it. The pager
     * must be attached to the tabs before setupTabs looks up tabs 0 to 2.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recipe_tabs);
        Intent intent = getIntent();
        Uri data = intent.getData();
        adView = (AdView) findViewById(R.id.adView);
        maxBanner = (MaxAdView) findViewById(R.id.maxBanner);
        adView.setVisibility(View.INVISIBLE);
        maxBanner.setVisibility(View.INVISIBLE);
        setupAds();
        appContext = getApplicationContext();
        recipes = (ArrayList) getIntent().getSerializableExtra("numRecipe");
        if (recipes == null) {
            // Opened from a link: load all recipes and pick the one given by the "num" query parameter
            HomeActivity.recipes = new RecipeLoader(appContext).loadRecipes();
            try {
                // The num parameter is an index into the full recipe list, so num=3 shows
                // HomeActivity.recipes.get(3).
                int number = Integer.parseInt(data.getQueryParameter("num"));
                recipes = new ArrayList();
                recipes.add(HomeActivity.recipes.get(number));
            } catch (NumberFormatException | IndexOutOfBoundsException e) {
                // A link without a valid recipe index has nothing to show.
                finish();
                return;
            }
        }
        // The recipe's number becomes the six-digit id, e.g. 42 gives "000042".
        recipeId = padRecipeId(String.valueOf(this.recipes.get(0).number));
        language = this.getResources().getConfiguration().locale.getLanguage();
        loadReviews();
        ingredients.clear();
        favorButton = (ImageButton) findViewById(R.id.buttonFavor);
        refreshFavorite();
        populateRecipe();
        setupToolbar();
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        setupViewPager(viewPager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        setupTabs();
    }

    @Override

    public boolean onCreateOptionsMenu(Menu menu) {
        // Routes the first menu item to openFind; returning false from the click leaves the item
        // unconsumed, so normal menu handling still runs.
        getMenuInflater().inflate(R.menu.menu_list, menu);
        menu.getItem(0).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override

            public boolean onMenuItemClick(MenuItem item) {
                openFind();
                return false;
            }
        });
        return true;
    }

    /**
     * Detaches the reviews listener and destroys whichever banners are still held; adView is
     * already null if the AdMob banner failed.
     */
    @Override
    protected void onDestroy() {
        if (recipeRef != null) {
            recipeRef.removeEventListener(reviewsListener);
        }
        recipeRef = null;
        System.gc();
        if (this.maxBanner != null) {
            this.maxBanner.destroy();
        }
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Stops MAX auto-refresh and pauses the AdMob banner while the screen is in the background;
     * onResume undoes both.
     */
    @Override
    protected void onPause() {
        if (this.maxBanner != null) {
            this.maxBanner.stopAutoRefresh();
        }
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.maxBanner != null) {
            this.maxBanner.startAutoRefresh();
        }
        if (adView != null) {
            adView.resume();
        }
    }


    /**
     * For a signed-in user, keeps Favorites/<uid> synced locally and listens to it. A non-null
     * value replaces the favorites string and redraws the button with the same six-character scan
     * as refreshFavorite. It relies on the auth and database fields set by loadReviews in
     * onCreate.
     */
    @Override
    protected void onStart() {
        super.onStart();
        FirebaseUser currentUser = auth.getCurrentUser();
        String userId = "";
        if (currentUser != null)
            userId = currentUser.getUid();
        if (currentUser != null) {
            favoritesRef = database.child("Favorites").child(userId);
            favoritesRef.keepSynced(true);
            favoritesListener = favoritesRef.addValueEventListener(new ValueEventListener() {
                @Override

                public void onCancelled(DatabaseError databaseError) {
                }

                @Override


                public void onDataChange(DataSnapshot dataSnapshot) {
                    // A null value, as for a user with nothing stored there, leaves the string
                    // loaded from preferences in place.
                    if (dataSnapshot.getValue() != null) {
                        favorites = dataSnapshot.getValue().toString();
                        isFavorite = 0;
                        favorButton.setImageDrawable(getResources().getDrawable(R.drawable.favor_inactive_for_recipe));
                        if (favorites == null)
                            return;
                        for (int i = 0; i < favorites.length() / 6; i++) {
                            if (favorites.substring(i * 6, i * 6 + 6).equals(recipeId) == true) {
                                favorButton.setImageDrawable(getResources().getDrawable(R.drawable.favor_active_for_recipe));
                                isFavorite = 1;
                            }
                        }
                    }
                }
            });
        }
    }

    /** Removes the favorites listener that onStart added; the next onStart adds it again. */
    @Override
    protected void onStop() {
        if (favoritesRef != null) {
            favoritesRef.removeEventListener(favoritesListener);
        }
        super.onStop();
    }
}
