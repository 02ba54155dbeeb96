/*
 * Runs the app's home screen, and onCreate builds it in order: ad banners, the shared recipe list,
 * the toolbar, a three-page pager with custom tabs, the navigation drawer, the rating prompt and
 * sign-in. Premium status comes from a non-empty string in the "premium" preferences or a reward
 * timestamp under one day old, and it decides whether banners load and when tabs show them. The
 * AdMob banner is tried first, and if it fails it is destroyed and the MAX banner is loaded
 * instead. Drawer clicks check connectivity before acting. onStart and onStop attach and detach
 * the Firebase listener that rewrites the drawer's sign-in item and profile header.
 */
package com.quarerix.ovenrecipes;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.bumptech.glide.Glide;
import com.facebook.login.LoginManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.mikepenz.materialdrawer.util.AbstractDrawerImageLoader;
import com.mikepenz.materialdrawer.util.DrawerImageLoader;
import com.safedk.android.utils.Logger;

import de.hdodenhof.circleimageview.CircleImageView;
import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;

import app.recipes.RecipeLoader;
import recipes.ShopFragment;

import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mikepenz.materialdrawer.model.SecondaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IProfile;

public class HomeActivity extends AppCompatActivity {

    /**
     * AdMob banner, found in onCreate. It is set to null once its load fails, so every later use
     * checks for null first.
     */
    private AdView adView;
    /**
     * MAX banner, also found in onCreate. It is set to null when the AdMob banner loads, and it is
     * looked up again when AdMob fails, so each use checks for null.
     */
    private MaxAdView maxAdView;
    /**
     * Pixel height of the AdMob banner's configured size, set in loadAds only for non-premium
     * users, so it stays 0 for premium users.
     */
    public static int adHeight;

    /**
     * Filled in onCreate from the application's ArrayStore or a RecipeLoader, and indexed by id in
     * openRecipe.
     */
    public static ArrayList<Recipes> recipes;

    /**
     * Static, so it survives a recreated activity within the same process. It starts at 0, so the
     * first back press always lands outside the two-second window.
     */
    private static long lastBackPressTime;
    Drawer drawerResult;
    AccountHeader accountHeader;
    private ProfileDrawerItem accountProfile;
    private TabLayout tabLayout;
    Activity activity;
    SharedPreferences prefs;
    /**
     * Reassigned on every isPremium call; its "numbers" entry is treated as a flag where any
     * non-empty string means premium.
     */
    SharedPreferences premiumPrefs;
    /**
     * Reassigned on every hasRecentReward call; its "numbers" entry holds a millisecond timestamp
     * stored as text.
     */
    SharedPreferences rewardPrefs;
    String noAdsKey = "no_ads_app";
    public final String premiumPrefsName = "premium";
    public final String numbersKey = "numbers";
    public final String rewardPrefsName = "reward";
    /**
     * Same key text as numbersKey, but it is read from the separate "reward" preference file.
     */
    public final String numbersKeyCopy = "numbers";

    /**
     * Set in onCreate, so getAppContext returns null before the first onCreate has run.
     */
    private static Context appContext;
    String language;

    String signInLabel;
    PrimaryDrawerItem signInItem;
    Toolbar toolbar;
    GoogleSignInOptions signInOptions;
    GoogleApiClient apiClient;
    private FirebaseAuth firebaseAuth;
    private FirebaseAuth.AuthStateListener authListener;
    private FirebaseAnalytics analytics;
    /**
     * Written only by the auth listener; drawer position 1 reads it to choose between signing out
     * and opening registration.
     */
    boolean isSignedIn;
    TextView nameView;
    CircleImageView avatarView;
    /**
     * Default value for both getString reads, so an absent entry reads as a zero-length string.
     */
    String emptyText = "";


    /**
     * Returns the application context stored in onCreate. The drawer image loader, loadAds and
     * several toasts use it instead of the activity.
     */
    public static Context getAppContext() {
        return HomeActivity.appContext;
    }

    /**
     * Needs tabLayout.setupWithViewPager to have run first, because getTabAt only returns tabs 0
     * to 2 once the pager's three pages exist. Tab 0 starts in the selected purple and the others
     * in grey, and the listener keeps that colouring in step with the selection.
     */
    private void setupTabs() {

        TextView tabOne = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        tabOne.setText(getText(R.string.textHome));
        tabOne.setTextColor(getResources().getColor(R.color.purple));
        tabLayout.getTabAt(0).setCustomView(tabOne);

        TextView tabTwo = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        tabTwo.setText(getText(R.string.textFavorite));
        tabTwo.setTextColor(getResources().getColor(R.color.text54));
        tabLayout.getTabAt(1).setCustomView(tabTwo);

        TextView tabThree = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        tabThree.setText(getText(R.string.textShop));
        tabThree.setTextColor(getResources().getColor(R.color.text54));
        tabLayout.getTabAt(2).setCustomView(tabThree);


        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // View.findViewById also matches the view it is called on, so this finds the
                // inflated TextView itself when the tab layout's root carries the id tab.
                TextView text = (TextView) tab.getCustomView().findViewById(R.id.tab);
                text.setTextColor(getResources().getColor(R.color.purple));

                // Case numbers follow the fragment order in setupViewPager. Case 0 hides both
                // banners, and 1 and 2 show them only for non-premium users. INVISIBLE keeps the
                // banner's space in the layout, unlike the GONE used when AdMob fails.
                switch (tab.getPosition()) {
                    case 0:
                    {
                        if (adView != null) {
                            adView.setVisibility(View.INVISIBLE);
                        }

                        if (maxAdView != null) {
                            maxAdView.setVisibility(View.INVISIBLE);
                        }

                        break;
                    }

                    case 1:
                    {
                        if (!isPremium() == true) {
                            if (adView != null) {
                                adView.setVisibility(View.VISIBLE);
                            }

                            if (maxAdView != null) {
                                maxAdView.setVisibility(View.VISIBLE);
                            }
                        }

                        break;
                    }

                    case 2:
                    {
                        if (!isPremium() == true) {
                            if (adView != null) {
                                adView.setVisibility(View.VISIBLE);
                            }

                            if (maxAdView != null) {
                                maxAdView.setVisibility(View.VISIBLE);
                            }
                        }

                        break;
                    }

                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

                // Puts the grey back on the tab that lost selection, so only one tab is purple at
                // a time.
                TextView text = (TextView) tab.getCustomView().findViewById(R.id.tab);
                text.setTextColor(getResources().getColor(R.color.text54));

            }

        });

    }

    /**
     * The order of addFragment calls fixes the page indices that setupTabs labels and the tab
     * listener switches on. The "ONE"/"TWO"/"THREE" titles are covered by the custom tab views.
     */
    private void setupViewPager(ViewPager pager) {
        FragmentTabAdapter adapter = new FragmentTabAdapter(getSupportFragmentManager());
        adapter.addFragment(new HomeFragment(), "ONE");
        adapter.addFragment(new FavoritesFragment(), "TWO");
        adapter.addFragment(new ShopFragment(), "THREE");
        pager.setAdapter(adapter);
    }

    /**
     * Reads the reward timestamp text and treats a value of 0 or 1 characters as no reward.
     * Otherwise it parses the value as epoch milliseconds and returns true when it is less than
     * 86,400,000 ms old. For example, stored 1,000,000,000,000 and now 1,000,050,000,000 gives a
     * delta of 50,000,000, so the result is true. A timestamp in the future gives a negative
     * delta, which also returns true. Text that is not a number makes Long.parseLong throw
     * NumberFormatException, which is not caught here.
     */
    public boolean hasRecentReward() {

        long currentTime = System.currentTimeMillis();
        boolean numbersFlag = false;
        String numbers = "";

        rewardPrefs = getSharedPreferences(rewardPrefsName, MODE_PRIVATE);

        if (rewardPrefs.contains(numbersKeyCopy)){
            numbers = rewardPrefs.getString(numbersKeyCopy, emptyText);
        }

        if (numbers.length() > 1) {
            long timeNumber = Long.parseLong(numbers.toString());
            long delta = currentTime - timeNumber;
            if (delta < TimeUnit.DAYS.toMillis(1)) {
                numbersFlag = true;
            } else {
                numbersFlag = false;
            }
        } else {
            numbersFlag = false;
        }

        return numbersFlag;
    }

    public void setupDrawer () {

        // Registers Glide as the global image loader for the drawer library, which is how the
        // profile photo URI set by the auth listener gets drawn.
        DrawerImageLoader.init(new AbstractDrawerImageLoader() {

            @Override
            public void set(ImageView imageView, Uri uri, Drawable placeholder) {
                Glide.with(getAppContext()).load(uri).placeholder(placeholder).into(imageView);
            }

            @Override
            public void cancel(ImageView imageView) {
            }

        });

        accountHeader = null;

        // Starts as an empty profile; the auth listener later fills it in or clears it again and
        // pushes it with updateProfile.
        accountProfile = new ProfileDrawerItem().withName("")
                .withEmail("")
                .withIcon("").withIdentifier(1);

        // Both selection lists are turned off, so the single profile cannot be switched from the
        // header, and onProfileChanged returning false leaves the header's default handling in
        // place.
        accountHeader = new AccountHeaderBuilder()
                .withActivity(this)
                .withHeaderBackground(R.color.md_white_1000)
                .addProfiles(accountProfile)
                .withSelectionListEnabledForSingleProfile(false)
                .withSelectionListEnabled(false)
                .withTextColor(getResources().getColor(R.color.text70))
                .withOnAccountHeaderListener(new AccountHeader.OnAccountHeaderListener() {
                    @Override
                    public boolean onProfileChanged(View view, IProfile profile, boolean currentProfile) {
                        return false;
                    }
                }).build();

        // Kept in a field because the auth listener changes its name and icon and passes it to
        // drawerResult.updateItem.
        signInItem = new PrimaryDrawerItem()
                .withName(R.string.textSignIn)
                .withTextColor(getResources().getColor(R.color.text70))
                .withIcon(R.drawable.icon_signin)
                .withTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        // Every action item is made non-selectable, so tapping one runs its action without leaving
        // a highlighted row behind.
        signInItem.withSelectable(false);

        PrimaryDrawerItem shareApp = new PrimaryDrawerItem()
                .withName(R.string.shareApp)
                .withTypeface(Typeface.create("sans-serif", Typeface.NORMAL))
                .withIcon(R.drawable.icon_shareapp)
                .withTextColor(getResources().getColor(R.color.text70));
        shareApp.withSelectable(false);

        SecondaryDrawerItem rateApp = new SecondaryDrawerItem()
                .withName(R.string.rate_app)
                .withTypeface(Typeface.create("sans-serif", Typeface.NORMAL))
                .withIcon(R.drawable.icon_rateapp)
                .withTextColor(getResources().getColor(R.color.text70));
        rateApp.withSelectable(false);

        PrimaryDrawerItem other_app = new PrimaryDrawerItem()
                .withName(R.string.other_app)
                .withTypeface(Typeface.create("sans-serif", Typeface.NORMAL))
                .withIcon(R.drawable.icon_ourcookbook)
                .withTextColor(getResources().getColor(R.color.text70));
        other_app.withSelectable(false);

        PrimaryDrawerItem writeToUs = new PrimaryDrawerItem()
                .withName(R.string.writeToUs)
                .withTypeface(Typeface.create("sans-serif", Typeface.NORMAL))
                .withIcon(R.drawable.icon_contact)
                .withTextColor(getResources().getColor(R.color.text70));
        writeToUs.withSelectable(false);


        // Create Drawer object and assign it to a view.
        drawerResult = new DrawerBuilder()
                .withActivity(this)
                .withSliderBackgroundColor(Color.WHITE)
                .withDisplayBelowStatusBar(false)
                .withTranslucentStatusBar(false)
                .withAccountHeader(accountHeader)
                .addDrawerItems(signInItem, new DividerDrawerItem().withIdentifier(6),
                        shareApp, new DividerDrawerItem(),
                        rateApp, new DividerDrawerItem(),
                        other_app, new DividerDrawerItem(),
                        writeToUs)
                .withOnDrawerListener(new Drawer.OnDrawerListener() {
                    @Override
                    public void onDrawerSlide(View drawerView, float slideOffset) {

                    }

                    @Override
                    public void onDrawerOpened(View drawerView) {

                    }

                    @Override
                    public void onDrawerClosed(View drawerView) {
                    }
                })
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {

                        // Counting the account header as position 0, the items alternate with
                        // dividers, so 1 is signInItem, 3 shareApp, 5 rateApp, 7 other_app and 9
                        // writeToUs. Inserting or removing an item or divider shifts these
                        // numbers.
                        if (position == 1) {

                            // Check if the user is already signed in
                            if (isSignedIn) {

                                // getActiveNetworkInfo returns null when there is no active
                                // network, so each network-dependent branch goes on only when the
                                // result is non-null and connected; otherwise it shows
                                // noInternetConnection.
                                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
                                NetworkInfo activeNetwork = null;

                                if (connectivityManager != null) {
                                    activeNetwork = connectivityManager.getActiveNetworkInfo();
                                }

                                // Checking that our app has access to the network.
                                if (activeNetwork != null && activeNetwork.isConnected()) {

                                    signOut();

                                } else {

                                    Toast.makeText(getAppContext(), getText(R.string.noInternetConnection), Toast.LENGTH_LONG).show();

                                }

                            } else {

                                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
                                NetworkInfo activeNetwork = null;

                                if (connectivityManager != null) {
                                    activeNetwork = connectivityManager.getActiveNetworkInfo();
                                }

                                // Checking that our app has access to the network.
                                if (activeNetwork != null && activeNetwork.isConnected()) {

                                    Intent intent = new Intent(HomeActivity.this, RegistrationActivity.class);
                                    startActivitySafely(HomeActivity.this, intent);

                                } else {

                                    Toast.makeText(getAppContext(), getText(R.string.noInternetConnection), Toast.LENGTH_LONG).show();

                                }

                            }

                        }

                        // Sharing does not check connectivity, because it only hands text to
                        // another app.
                        if (position == 3) {

                            shareApp();

                        }

                        if (position == 5) {

                            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
                            NetworkInfo activeNetwork = null;

                            if (connectivityManager != null) {
                                activeNetwork = connectivityManager.getActiveNetworkInfo();
                            }

                            // Checking that our app has access to the network.
                            if (activeNetwork != null && activeNetwork.isConnected()) {

                                // Opens the store app's page first. startActivitySafely lets
                                // ActivityNotFoundException through when nothing handles the
                                // market scheme, and the catch then opens the web page instead.
                                final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object

                                try {

                                    startActivitySafely(HomeActivity.this, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));

                                } catch (android.content.ActivityNotFoundException anfe) {

                                    startActivitySafely(HomeActivity.this, new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));

                                }

                            } else {

                                Toast toast = Toast.makeText(getAppContext(), getText(R.string.noInternetConnection), Toast.LENGTH_LONG);
                                // Toast.getView returns null for plain text toasts on newer
                                // Android versions, so the centering is applied only when a
                                // message view exists.
                                TextView v = toast.getView() == null ? null : (TextView) toast.getView().findViewById(android.R.id.message);

                                if (v != null) v.setGravity(Gravity.CENTER);

                                toast.show();

                            }

                        }

                        if (position == 7) {

                            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
                            NetworkInfo activeNetwork = null;

                            if (connectivityManager != null) {
                                activeNetwork = connectivityManager.getActiveNetworkInfo();
                            }

                            // Checking that our app has access to the network.
                            if (activeNetwork != null && activeNetwork.isConnected()) {

                                try {

                                    // Searches the store for the publisher's apps, with the same
                                    // fallback from store app to web URL as the rate branch.
                                    startActivitySafely(HomeActivity.this, new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + "Example Studio")));

                                } catch (android.content.ActivityNotFoundException anfe) {

                                    startActivitySafely(HomeActivity.this, new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=pub:" + "Example Studio")));

                                }
                            } else {

                                Toast toast = Toast.makeText(getAppContext(), getText(R.string.noInternetConnection), Toast.LENGTH_LONG);
                                TextView v = toast.getView() == null ? null : (TextView) toast.getView().findViewById(android.R.id.message);

                                if( v != null) v.setGravity(Gravity.CENTER);

                                toast.show();

                            }

                        }

                        if (position == 9) {

                            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
                            NetworkInfo activeNetwork = null;

                            if (connectivityManager != null) {
                                activeNetwork = connectivityManager.getActiveNetworkInfo();
                            }

                            // Checking that our app has access to the network.
                            if (activeNetwork != null && activeNetwork.isConnected()) {

                                sendEmail();

                            } else {

                                Toast toast = Toast.makeText(getAppContext(), getText(R.string.noInternetConnection), Toast.LENGTH_LONG);
                                TextView v = toast.getView() == null ? null : (TextView) toast.getView().findViewById(android.R.id.message);

                                if( v != null) v.setGravity(Gravity.CENTER);

                                toast.show();

                            }

                        }

                        // Returning false leaves the drawer's default click handling in place
                        // after each action.
                        return false;
                    }

                })
                .build();

        // Clears any initial selection, so no item appears highlighted when the drawer first
        // opens.
        drawerResult.setSelection(-1);

    }

    /**
     * Puts the same invitation and store link into the chooser both as plain text and as HTML with
     * the invitation in bold, and uses the app name as the subject.
     */
    public void shareApp() {

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        String invitationMessage = getText(R.string.invitation_message) + "\n\n";

        String shareBody = "http://play.google.com/store/apps/details?id=" + getPackageName();
        sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, invitationMessage + shareBody);

        String sendIntentHtml = "<p><b>" + invitationMessage + "</b></p>";
        String shareBodyHtml = "<a> http://play.google.com/store/apps/details?id=" + getPackageName() + "</a>";
        sendIntent.putExtra(Intent.EXTRA_HTML_TEXT, Html.fromHtml(sendIntentHtml + shareBodyHtml));
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getText(R.string.app_name_second));

        try {

            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.ITEM_ID, "share_app");
            params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "app");

            // Logged before the chooser opens, so a share counts even if the user cancels; if the
            // launch throws ActivityNotFoundException, textShareError is shown instead.
            analytics.logEvent("share_app", params);
            startActivitySafely(this, Intent.createChooser(sendIntent, getText(R.string.invitation_title)));

        } catch (ActivityNotFoundException e) {

            Toast toast = Toast.makeText(getApplicationContext(), getText(R.string.textShareError), Toast.LENGTH_SHORT);
            TextView v = toast.getView() == null ? null : (TextView) toast.getView().findViewById(android.R.id.message);

            if (v != null) v.setGravity(Gravity.CENTER);

            toast.show();

        }

    }

    /**
     * Needs adView and maxAdView already found, which onCreate does just before calling this.
     * Premium users get both banners hidden and nothing loaded. Otherwise only AdMob is requested,
     * and MAX loads only from onAdFailedToLoad. Either banner stays INVISIBLE until tab 1 or 2 is
     * selected.
     */
    public void loadAds() {

        if (isPremium() == true)

        {
            adView.setVisibility(View.INVISIBLE);
            maxAdView.setVisibility(View.INVISIBLE);

        } else {
            AdRequest adRequest = new AdRequest.Builder().build();

            adView.loadAd(adRequest);
            // Taken from the banner's configured size right after the request is made, not from a
            // loaded ad, so it is set even if the load later fails. It relies on appContext, which
            // onCreate assigns before calling loadAds.
            adHeight = adView.getAdSize().getHeightInPixels(HomeActivity.getAppContext());

            adView.setAdListener(new AdListener() {
                @Override
                public void onAdClicked() {

                }

                @Override
                public void onAdClosed() {

                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {

                    // Fall back to the AppLovin banner
                    adView.pause();
                    // Nulling adView after destroy makes the tab listener, onPause, onResume and
                    // onDestroy skip it from then on.
                    adView.setVisibility(View.GONE);
                    adView.destroy();
                    adView = null;

                    // Looked up again because onAdLoaded may already have set the field to null.
                    maxAdView = findViewById(R.id.maxBanner);
                    maxAdView.loadAd();

                }

                @Override
                public void onAdImpression() {

                }

                @Override
                public void onAdLoaded() {

                    // Once AdMob has loaded, the MAX banner is hidden and dropped so tab selection
                    // and the lifecycle methods only drive the AdMob banner.
                    if (maxAdView != null) {
                        maxAdView.setVisibility(View.INVISIBLE);
                        maxAdView = null;
                    }

                }

                @Override
                public void onAdOpened() {

                }
            });
        }
    }

    /**
     * Passes the category number to RecipesListActivity as the "numCategory" extra.
     */
    public void openRecipesList(int number) {

        Intent intent = new Intent(this, RecipesListActivity.class);
        intent.putExtra("numCategory", number);
        startActivitySafely(this, intent);

    }

    /**
     * Parses the id, so non-digit text throws NumberFormatException. For locales outside the five
     * listed it subtracts the offset, so "500012" on an English locale becomes index 12, while
     * "12" on "ru" stays 12. An index beyond the list throws IndexOutOfBoundsException. The single
     * recipe is wrapped in an ArrayList and sent through the Serializable putExtra overload.
     */
    public void openRecipe(String number) {

        Intent intent = new Intent(this, RecipeActivity.class);
        ArrayList<Recipes> numRecipe = new ArrayList<Recipes>();

        int id = Integer.parseInt(number);

        String lang = getResources().getConfiguration().locale.getLanguage();

        // Other languages use ids offset by 500000
        if (!(lang.equals("uk") || lang.equals("ru") || lang.equals("kk") || lang.equals("az") || lang.equals("be"))) {

            id = id - 500000;

        }

        numRecipe.add(recipes.get(id));

        intent.putExtra("numRecipe", numRecipe);
        startActivitySafely(this, intent);

    }

    /**
     * Same target as openSearchClick, but with no View parameter, so it can be called from code.
     */
    public void openFind() {

        Intent intent = new Intent(this, FindActivity.class);
        startActivitySafely(this, intent);

    }

    /**
     * Once the app has been installed for at least 3 days and launched at least 7 times, the
     * library lets its dialog appear; "later" postpones it by 2 days. monitor() records this
     * launch. The dialog itself is shown only from onBackPressed, and button clicks are just
     * logged with their button number.
     */
    public void setupRatingPrompt() {

        AppRate
                .with(HomeActivity.this)
                .setInstallDays(3)
                .setLaunchTimes(7)
                .setRemindInterval(2)
                .setShowLaterButton(true)
                .setDebug(false)
                .setCancelable(false)
                .setTextRateNow(R.string.rateNow)
                .setTextLater(R.string.rateLater)
                .setTextNever(R.string.rateNever)
                .setOnClickButtonListener(new OnClickButtonListener() {
                    @Override
                    public void onClickButton(int numberSpecific) {
                        Log.d(HomeActivity.class.getName(), Integer.toString(numberSpecific));
                    }

                })
                .monitor();

    }

    /**
     * Premium is true for any non-empty stored string, or, when that is empty, for a reward under
     * one day old. For example, an empty premium entry and a reward from two hours ago set numbers
     * to "1", so the result is true. Both preference files are read again on every call, so the
     * tab listener sees changes without a restart.
     */
    public boolean isPremium() {

        boolean numbersFlag = false;
        String numbers = "";

        premiumPrefs = getSharedPreferences(premiumPrefsName, MODE_PRIVATE);

        if (premiumPrefs.contains(numbersKey)){

            numbers = premiumPrefs.getString(numbersKey, emptyText);

        }

        if (numbers.length() < 1 ) {

            hasRecentReward();

            if (hasRecentReward() == true) {
                numbers = "1";
            }

        }

        if (numbers.length()!= 0) {
            numbersFlag = true;
        } else {
            numbersFlag = false;
        }

        return numbersFlag;
    }

    /**
     * Uses ACTION_SENDTO with a mailto: URI so that email apps handle it, with the app name as the
     * subject; the catch shows a fixed toast if no handler is found.
     */
    public void sendEmail() {

        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setType("text/plain");
        intent.setData(Uri.parse("mailto:"));

        String emailAddress = "feedback@mail.example";
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddress});

        intent.putExtra(Intent.EXTRA_SUBJECT, getText(R.string.app_name_second));

        try {

            startActivitySafely(this, Intent.createChooser(intent, getText(R.string.sendMail)));

        } catch (android.content.ActivityNotFoundException ex) {

            Toast.makeText(HomeActivity.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();

        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // When request 1001 finishes with RESULT_OK, the result is recorded by writing "1" under
        // numbersKey through prefs.
        if (requestCode == 1001) {

            if(resultCode == activity.RESULT_OK) {

                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(numbersKey, "1");
                editor.apply();

            }

        }

    }

    /**
     * A second press within 2000 ms of the previous one takes the exit path. For example, a press
     * at 10,000 shows tap_agan, and a press at 11,500 passes because 12,000 is greater than
     * 11,500. The timestamp is updated on every press, including presses that only show the toast.
     */
    @Override
    public void onBackPressed() {

        long currentTime = System.currentTimeMillis();
        if (lastBackPressTime + 2000 > currentTime) {
            // Even on a quick second press, super.onBackPressed() runs only when
            // AppRate.showRateDialogIfMeetsConditions(this) returns false.
            if (!AppRate.showRateDialogIfMeetsConditions(this)) {
                super.onBackPressed();
            }
        } else {
            Toast.makeText(getBaseContext(), getText(R.string.tap_agan), Toast.LENGTH_SHORT).show();
        }
        lastBackPressTime = currentTime;
    }

    /**
     * The order of steps here matters. Both ad SDKs start before any banner is used, appContext is
     * set before loadAds needs it, the pager exists before the tabs are styled, and setupDrawer
     * runs before the header lookup and before setupSignIn, whose listener updates the drawer's
     * items.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        activity = this;

        MobileAds.initialize(this);
        MobileAds.setAppVolume(0.5f);

        AppLovinSdk.getInstance(activity).setMediationProvider("max");
        AppLovinSdk.initializeSdk(activity, new AppLovinSdk.SdkInitializationListener() {

            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration)
            {
            }
        });

        this.activity = this;

        appContext = getApplicationContext();

        analytics = FirebaseAnalytics.getInstance(this);
        adView = findViewById(R.id.adView);
        maxAdView = findViewById(R.id.maxBanner);

        adView.setVisibility(View.INVISIBLE);
        maxAdView.setVisibility(View.INVISIBLE);
        loadAds();

        Configuration config = getResources().getConfiguration();
        String lang = config.locale.getLanguage();
        language = lang;

        // The application object is cast to ArrayStore, so recipes loaded once there are shared
        // with this activity instead of being loaded again.
        ArrayStore arrayStore = (ArrayStore)getApplicationContext();

        if ( arrayStore != null ) {

            recipes = arrayStore.recipes;

        } else {

            RecipeLoader recipeLoader = new RecipeLoader(appContext);
            recipes = recipeLoader.loadRecipes();

        }

        setupToolbar();

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        setupViewPager(viewPager);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        setupTabs();

        setupDrawer();

        // The name and avatar views come from the header that setupDrawer built, so they can only
        // be looked up after that call.
        View view = drawerResult.getHeader();
        nameView = (TextView) view.findViewById(R.id.textName);
        avatarView = (CircleImageView) view.findViewById(R.id.imageUser);

        hasRecentReward();

        setupRatingPrompt();

        setupSignIn();
    }

    /**
     * Destroys whichever banner is still referenced; the other may already be null after the
     * fallback in loadAds.
     */
    @Override
    protected void onDestroy() {

        if (maxAdView != null)
        {
            maxAdView.destroy();
        }

        if (adView != null)
        {
            adView.destroy();
        }

        super.onDestroy();
    }

    /**
     * Stops MAX auto-refresh and pauses AdMob while the screen is hidden; onResume reverses both.
     */
    @Override
    protected void onPause()
    {
        if (maxAdView != null)
        {
            maxAdView.stopAutoRefresh();
        }

        if (adView != null) {

            adView.pause();

        }

        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        if (maxAdView != null)
        {
            maxAdView.startAutoRefresh();
        }

        if (adView != null) {

            adView.resume();

        }

    }

    /**
     * Keeps fragments and titles in two parallel lists, so index i of each belongs to page i.
     * addFragment must be called before the adapter is set on the pager, and the raw lists are why
     * getItem and getPageTitle cast.
     */
    class FragmentTabAdapter extends FragmentPagerAdapter {
        private final List fragments = new ArrayList();
        private final List titles = new ArrayList();

        public FragmentTabAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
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

    /**
     * The View parameter lets a layout's onClick attribute call this directly.
     */
    public void openSearchClick(View v) {

        Intent openSearch = new Intent(this, FindActivity.class);
        startActivitySafely(this, openSearch);

    }

    /**
     * Returns without doing anything for a null intent. Otherwise Context.startActivity throws
     * ActivityNotFoundException when no app handles the intent, and callers catch that to try a
     * fallback or show a toast. Every launch in this activity goes through here, after the fixed
     * log line.
     */
    public static void startActivitySafely(Context context, Intent intent) {

        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");

        if (intent == null) {
            return;
        }

        context.startActivity(intent);

    }

    /**
     * Builds the Google sign-in options, which request an ID token for the web client id and the
     * email, and the API client that onStart connects. The auth listener is only created here and
     * is registered in onStart.
     */
    public void setupSignIn() {

        signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        apiClient = new GoogleApiClient.Builder(this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, signInOptions)
                .build();

        firebaseAuth = FirebaseAuth.getInstance();
        firebaseAuth.getCurrentUser();

        authListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(FirebaseAuth firebaseAuth) {

                FirebaseUser user = firebaseAuth.getCurrentUser();

                if (user != null) {

                    isSignedIn = true;

                    signInLabel = String.valueOf(getText(R.string.textSignOut));

                    signInItem = signInItem.withName(R.string.textSignOut);
                    signInItem = signInItem.withTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
                    signInItem = signInItem.withIcon(R.drawable.icon_signout);
                    drawerResult.updateItem(signInItem);

                    accountProfile.withName(user.getDisplayName()).withEmail(user.getEmail());

                    // String.valueOf turns a null photo URL into "null", which is 4 characters, so
                    // users without a photo get the bundled avatar instead of a URI Glide would
                    // fail to load.
                    if (String.valueOf(user.getPhotoUrl()).length() < 5 ) {
                        accountProfile.withIcon(getResources().getDrawable(R.drawable.avatar_for_recipe));
                    } else {
                        String uri = String.valueOf(user.getPhotoUrl());
                        accountProfile.withIcon(uri);
                    }

                    accountHeader.updateProfile(accountProfile);
                    
                } else {

                    isSignedIn = false;

                    signInLabel = String.valueOf(getText(R.string.textSignIn));

                    // Clearing the profile fields and pushing the profile blanks the header when
                    // the user signs out.
                    accountProfile.withName("").withEmail("").withIcon("").withIcon("");
                    accountHeader.updateProfile(accountProfile);

                    signInItem = signInItem.withName(R.string.textSignIn);
                    signInItem = signInItem.withTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
                    signInItem = signInItem.withIcon(R.drawable.icon_signin);
                    drawerResult.updateItem(signInItem);

                }

            }
        };

    }

    /**
     * The click listener reads drawerResult only when the icon is tapped, so it works even though
     * setupDrawer runs after this in onCreate.
     */
    public void setupToolbar () {

        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.toolbar.setTitle(getString(R.string.app_name_second));
        this.toolbar.setTitleTextColor(getResources().getColor(R.color.text70));
        this.toolbar.setNavigationIcon(R.drawable.ic_menu_grey600_24dp);
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerResult.openDrawer();
            }

        });

    }

    /**
     * Signs out of Firebase, the Facebook login and Google sign-in in turn. Firebase's sign-out
     * triggers the auth listener, which restores the sign-in item and clears the profile; the
     * Google result callback does nothing with the status.
     */
    public void signOut() {

        FirebaseAuth.getInstance().signOut();

        LoginManager.getInstance().logOut();

        Auth.GoogleSignInApi.signOut(apiClient).setResultCallback(
                new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status result) {
                        onSignOutResult(result);
                    }

                    public void onSignOutResult(Status status) {
                    }
                });

    }

    /**
     * Depends on setupSignIn having built apiClient and authListener in onCreate. Adding the
     * listener also delivers the current auth state, which updates the drawer each time the
     * activity starts.
     */
    @Override
    protected void onStart() {

        super.onStart();

        apiClient.connect();

        firebaseAuth.addAuthStateListener(authListener);

    }

    /**
     * Undoes onStart, so the listener never touches the drawer while the activity is stopped.
     */
    @Override
    protected void onStop() {

        super.onStop();

        if (authListener != null) {

            firebaseAuth.removeAuthStateListener(authListener);

        }

        apiClient.disconnect();

    }

}
