/*
 * Shows one recipe category as a grid of cards, each with an image, title, star rating and review
 * count, plus transparent footer rows. onCreate filters the application-wide recipe list down to
 * the category passed in the intent. fillItems turns that list into title/number maps with zeroed
 * ratings, and the adapter binds them. One single-value Realtime Database read per recipe then
 * fills the average rating and count, and each reply refreshes the grid. Banner ads show unless a
 * stored premium value or a reward newer than 24 hours exists; a failed Google banner gives way to
 * the MAX banner.
 */
package com.quarerix.ovenrecipes;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.applovin.mediation.ads.MaxAdView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.hedgehog.ratingbar.RatingBar;
import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.recipes.RecipeLoader;
import app.recipes.SpacingItemDecoration;

public class RecipesListActivity extends AppCompatActivity {
    private RecyclerView.Adapter adapter;
    /**
     * Map key for the recipe number in each items entry; bindItem, the click handler and onCreate
     * all read entries back through this key or its literal value.
     */
    public String numberKey = "NUMBER";
    private final String titleKey = "TITLE";
    /**
     * One map per card, in the same order as recipes, so a card position indexes recipes, ratings
     * and reviewCounts alike.
     */
    private ArrayList<HashMap<String, String>> items;
    RecyclerView recyclerView;
    int category;
    private FirebaseAnalytics analytics;
    Toolbar toolbar;
    Context context;
    /**
     * Kept parallel to items: fillItems appends a zero per card, and the Firebase callbacks later
     * overwrite the entry at that card's position.
     */
    ArrayList<Float> ratings = new ArrayList<>();
    ArrayList<Integer> reviewCounts = new ArrayList<>();
    //переменные
    int screenWidth;
    SharedPreferences premiumPrefs;
    public final String premiumPrefsName = "premium";
    public final String numbersPrefKey = "numbers";
    private DatabaseReference ratingsDatabaseRef;
    DatabaseReference postsDatabaseRef;
    private AdView adView;
    private MaxAdView maxAdView;
    private ArrayList<Recipes> recipes = new ArrayList<>();
    private boolean rewardChecked = false;
    private boolean premiumChecked = false;

    /**
     * Reads the millisecond timestamp stored under "numbers" in the "reward" preferences; strings
     * of length one or less count as no reward. For example, a stored time 23 hours before now is
     * under TimeUnit.DAYS.toMillis(1), so this returns true, and at 25 hours it returns false.
     */
    public boolean isRewardActive() {//есть активный реворд
        long currTime = System.currentTimeMillis();
        String rewardTimes = "";
        boolean isRewardActive = false;
        SharedPreferences rewardPrefs;
        rewardPrefs = getSharedPreferences("reward", Context.MODE_PRIVATE);
        if (rewardPrefs.contains("numbers")) {
            rewardTimes = rewardPrefs.getString("numbers", "");
        }
        if (rewardTimes.length() > 1) {
            if ((currTime - Long.parseLong(rewardTimes) < TimeUnit.DAYS.toMillis(1))) {//действует 24 часа, время с последнего назначения меньше 24 часов
                isRewardActive = true;
            }
        }
        return isRewardActive;
    }

    /**
     * Left-pads with zeros toward six characters, at most five zeros, so "42" becomes "000042" and
     * "7" becomes "000007"; a string already six or more long is returned unchanged. Image file
     * names and database post keys both use this form.
     */
    public String padNumber(String num) {
        if (num.length() < 6) {
            num = "0" + num;
        }
        if (num.length() < 6) {
            num = "0" + num;
        }
        if (num.length() < 6) {
            num = "0" + num;
        }
        if (num.length() < 6) {
            num = "0" + num;
        }
        if (num.length() < 6) {
            num = "0" + num;
        }
        return num;
    }

    /**
     * Portrait uses two columns and landscape three; each call adds another decoration, so it is
     * only called once, from setupRecyclerView.
     */
    void setupLayoutManager() {// - этим занимается список LayoutManager
        int orientation = getResources().getConfiguration().orientation; //портрет или альбом
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            GridLayoutManager layoutManager = new GridLayoutManager(context, 2, LinearLayout.VERTICAL, false);//вертикальный список, 2 столбца
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addItemDecoration(
                    new SpacingItemDecoration(     //вызываем наш класс
                            0// здесь задаем размер отступа для вертикального скролла
                    )
            );
        } else {
            GridLayoutManager layoutManager = new GridLayoutManager(context, 3, LinearLayout.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addItemDecoration(
                    new SpacingItemDecoration(     //вызываем наш класс
                            0// здесь задаем размер отступа
                    )
            );
            // The cast requires the RecyclerView's parent to be a FrameLayout. The 48dp side
            // margins set here are the same 48 + 48 that bindItem subtracts when sizing landscape
            // images.
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            FrameLayout.LayoutParams params;
            params = (FrameLayout.LayoutParams) recyclerView.getLayoutParams();
            params.setMargins((int) (48 * displayMetrics.density), 0, (int) (48 * displayMetrics.density), 0);// для горизонтального скролла укажем left и right margin
            recyclerView.setLayoutParams(params);
        }
    }

    public void loadImage(String number, ImageView iv) {// тут используем Glide  (com.bumptech.glide:glide) чтобы загрузить картинку
        number = padNumber(number);
        String urlHttp;
        // Joins two string resources with "images/img", the padded number and ".jpg", so recipe 42
        // loads ".../images/img000042.jpg".
        urlHttp = "" + getText(R.string.url_for_recipes) + getText(R.string.path_to_database) + "images/img" + number + ".jpg";
        // Skips the memory cache but keeps everything in the disk cache, and decodes at 256x256 to
        // limit the bitmap size per card; the placeholder shows until the download finishes.
        Glide.with(context)
                .load(urlHttp)
                .placeholder(R.drawable.empty_image)
                .centerCrop()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .override(256, 256)
                .into(iv);

    }

    /**
     * Only recipes whose category matches are copied, and onCreate has already filtered recipes
     * the same way, so every recipe gets a card and indices line up one to one. Appending zeros to
     * the rating lists keeps their sizes equal to items before the Firebase callbacks call set.
     */
    public void fillItems() {
        items = new ArrayList<>();
        items.clear();
        for (int i = 0; i < recipes.size(); i++) {
            HashMap<String, String> inputs = new HashMap<>();
            if (recipes.get(i).category == category) {
                inputs.put(titleKey, String.valueOf(recipes.get(i).title));//title
                String number = String.valueOf(recipes.get(i).number);
                inputs.put(numberKey, number);
                items.add(inputs);
                reviewCounts.add(0);
                ratings.add(0.0f);
            }
        }//for
    }//fillItems

    /**
     * Both banners must already be found and hidden by onCreate before this runs, because the
     * listener reads and replaces the fields.
     */
    public void setupAds() {//показываем рекламные баннеры, если нет подписки и активного реворда
        if (isPremium()) {//реклама не включена
            adView.setVisibility(View.INVISIBLE);
            maxAdView.setVisibility(View.INVISIBLE);
        } else {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // Nulling the MAX banner makes onPause, onResume and onDestroy act on the
                    // Google banner only.
                    adView.setVisibility(View.VISIBLE);
                    maxAdView = null;
                }

                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    // Destroys and nulls the Google banner and shows the MAX banner in its place;
                    // footers created after this get no extra height, because that sizing reads
                    // adView.
                    adView.pause();
                    adView.setVisibility(View.GONE);
                    adView.destroy();
                    adView = null;

                    maxAdView = findViewById(R.id.maxBanner);
                    maxAdView.setVisibility(View.VISIBLE);
                    maxAdView.loadAd();
                    // Code to be executed when an ad request fails.
                }

                @Override
                public void onAdOpened() {
                    // Code to be executed when an ad opens an overlay that
                    // covers the screen.
                }

                @Override
                public void onAdClicked() {
                    // Code to be executed when the user clicks on an ad.
                }

                @Override
                public void onAdClosed() {
                    // Code to be executed when the user is about to return
                    // to the app after tapping on an ad.
                }

                @Override
                public void onAdImpression() {
                }
            });
        }
    }

    public void openFindActivity() {
        Intent intent = new Intent(RecipesListActivity.this, FindActivity.class);
        startActivitySafely(RecipesListActivity.this, intent);
    }

    /**
     * Must run after fillItems and after context is set: the adapter holds the items list, and
     * setupLayoutManager builds the grid with context.
     */
    public void setupRecyclerView() {
        recyclerView = findViewById(R.id.recycleView);//activity_recipes_list
        setupLayoutManager();
        recyclerView.setHasFixedSize(true);
        adapter = new RecipesAdapter(items);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Premium counts as true when the "premium" preferences hold a non-empty "numbers" string.
     * When they do not, an active reward stands in as "1", so either source alone switches ads
     * off.
     */
    public boolean isPremium() {
        boolean premium = true;
        String premiumTimes = "";
        premiumPrefs = getSharedPreferences(premiumPrefsName, Context.MODE_PRIVATE);
        if (premiumPrefs.contains(numbersPrefKey)) {
            premiumTimes = premiumPrefs.getString(numbersPrefKey, "");
        }
        if (premiumTimes.length() == 0) {
            premiumTimes = isRewardActive() ? "1" : "";
        }
        if (premiumTimes.length() == 0) {
            premium = false;
        }
        return premium;
    }

    public void initAnalytics() {//инициализация аналитики
        analytics = FirebaseAnalytics.getInstance(RecipesListActivity.this);//// Obtain the FirebaseAnalytics instance.
        Bundle bundle = new Bundle();
        bundle.putString("full_text", "list screen");
        analytics.logEvent("list_screen", bundle);
        // Besides logging the screen event, this stores the database root, which the rating
        // queries in onCreate build on, so it has to run before them.
        ratingsDatabaseRef = FirebaseDatabase.getInstance().getReference();//поднялись на корень
    }


    /**
     * Categories 0 to 5 map to textCategory1 to textCategory6; any other value leaves the toolbar
     * title as it is.
     */
    public void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        int c;
        switch (category) {
            case 0:
                c = R.string.textCategory1;
                toolbar.setTitle(getString(c));
                break;
            case 1:
                c = R.string.textCategory2;
                toolbar.setTitle(getString(c));
                break;
            case 2:
                c = R.string.textCategory3;
                toolbar.setTitle(getString(c));
                break;
            case 3:
                c = R.string.textCategory4;
                toolbar.setTitle(getString(c));
                break;
            case 4:
                c = R.string.textCategory5;
                toolbar.setTitle(getString(c));
                break;
            case 5:
                c = R.string.textCategory6;
                toolbar.setTitle(getString(c));
                break;
            default:
                break;
        }
        toolbar.setNavigationIcon(R.drawable.ic_arrow_left_grey600_24dp);
        toolbar.setTitleTextColor(getResources().getColor(R.color.text70));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Logs the call, then starts the activity; a null intent returns without starting anything.
     */
    public static void startActivitySafely(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recipes_list);
        category = getIntent().getIntExtra("numCategory", 0);//категория списка
        // The Application object holds the recipe list for the whole process, so it is loaded from
        // RecipeLoader only on the first list screen and reused afterwards.
        ArrayStore arrayStore = (ArrayStore) getApplicationContext();//инициализаруем наш глобальный класс

        adView = findViewById(R.id.adView);
        maxAdView = findViewById(R.id.maxBanner);
        adView.setVisibility(View.INVISIBLE);
        maxAdView.setVisibility(View.INVISIBLE);
        // Ads are set up before the recipes are filtered, so the banner request starts early;
        // isPremium reads only preferences and needs no other state.
        setupAds();

        if (arrayStore.recipes == null) {//если массив не заполнен - заполним
            RecipeLoader recipeLoader = new RecipeLoader(this);
            arrayStore.recipes = recipeLoader.loadRecipes();
        }
        // Copies only this category's recipes into the activity's own list; onDestroy clears this
        // copy, not the shared one.
        for (int i = 0; i < arrayStore.recipes.size(); i++) {//отсеиваем рецепты, относящиеся к категории
            if (arrayStore.recipes.get(i).category == category) {
                recipes.add(arrayStore.recipes.get(i));
            }
        }
        initAnalytics();
        setupToolbar();
        // Assigned before fillItems and setupRecyclerView, because loadImage, setupLayoutManager
        // and the footer sizing all use context.
        context = this;
        screenWidth = getResources().getDisplayMetrics().widthPixels;

        fillItems();
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setupRecyclerView();//инициализация recycleView
        for (int i = 0; i < items.size(); i++) {
            String postNumber = items.get(i).get("NUMBER");
            postNumber = padNumber(postNumber);

            // Each card queries posts/user-posts/<padded number>, so recipe 42 reads the node
            // "000042".
            postsDatabaseRef = ratingsDatabaseRef.child(String.valueOf(getText(R.string.name_database_posts))).child("user-posts").child(postNumber);
            reviewCounts.set(i, 0);
            ratings.set(i, 0.0f);
            // Copies the loop index into a local, so each callback writes to the card it was
            // started for, whatever order the replies come back in.
            int position = i;
            postsDatabaseRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    long star;
                    float sumStar = 0;
                    int count = 0;
                    Map<String, HashMap> values;
                    // Each child of the post node counts as one review; with no children the zeros
                    // set above stay in place.
                    count = (int) dataSnapshot.getChildrenCount();//количество
                    if (count > 0) {
                        values = (Map<String, HashMap>) dataSnapshot.getValue();
                        Object[] objects = values.values().toArray();
                        // Children without starCount still count in the divisor, so stars 5 and 4
                        // plus one child lacking a value give 9 / 3 = 3.0 with count 3.
                        for (int i = 0; i < count; i++) {
                            if (((HashMap) objects[i]).get("starCount") != null) {
                                star = (long) ((HashMap) objects[i]).get("starCount");
                                sumStar = sumStar + star;
                            }
                        }
                        reviewCounts.set(position, count);
                        ratings.set(position, sumStar / count);
                    }
                    // Each callback refreshes the adapter, so every stored rating and count shows
                    // whatever order the callbacks arrive in.
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_list, menu);
        // Only the first item of menu_list gets a handler, which opens the search screen;
        // returning false leaves the click open to the usual menu handling too.
        MenuItem item = menu.getItem(0);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                openFindActivity();
                return false;
            }
        });
        return true;
    }

    @Override
    protected void onDestroy() {
        // The banner fields are null-checked here and in onPause/onResume, because the ad listener
        // nulls whichever banner is not in use.
        recipes.clear();
        if (maxAdView != null) {
            maxAdView.destroy();
        }
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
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

    /**
     * Every card position below items.size() shows a recipe; the positions after it are empty
     * footer views that reserve space at the bottom of the grid.
     */
    public class RecipesAdapter extends RecyclerView.Adapter<RecipesAdapter.RecipeViewHolder> {

        private ArrayList<HashMap<String, String>> items;

        public RecipesAdapter(ArrayList<HashMap<String, String>> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            // Adds one full row of footers, two in portrait and three in landscape to match the
            // column count; an empty list still returns two footers. For 5 recipes in landscape
            // that gives 8 positions, 5 cards and 3 footers.
            int n = 0;
            if (items != null) {
                if (items.size() == 0) {
                    n = 2;
                } else {
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        n = this.items.size() + 2;
                    } else {
                        n = this.items.size() + 3;
                    }
                }
            }
            return n;
        }

        @Override
        public int getItemViewType(int position) {
            // позиции после конца списка - футеры-заглушки, у них тип 1
            int viewType = super.getItemViewType(position);
            // Any position from items.size() to items.size() + 2 is a footer and gets type 1; all
            // others keep the default type from super.
            if ((position == items.size()) | (position == items.size() + 1) | (position == items.size() + 2)) {
                viewType = 1;
            }
            return viewType;
        }

        @Override
        public void onBindViewHolder(@NonNull RecipeViewHolder holder, int position) {//тут заполняем  RecipeViewHolder
            bindItem(holder, position);
        }

        @NonNull
        @Override
        public RecipeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {// тут инифиализируем items_for_recipes_list

            View view = null;
            if (viewType == 1) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.transparent_footer, parent, false);//transparent_footer
                //// добавляем размер к нижней части пустышки
                LinearLayout linearLayout;
                linearLayout = (LinearLayout) view.findViewById(R.id.layout);
                if (adView != null) {
                    // Each footer is the banner height plus 6 pixels tall, so the last recipe row
                    // can scroll clear of the banner.
                    linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, adView.getAdSize().getHeightInPixels(context) + 6));
                }
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_for_recipes_list, parent, false);
            }

            return new RecipeViewHolder(view, viewType);
        }

        public class RecipeViewHolder extends RecyclerView.ViewHolder {//тут RecipeViewHolder принимает view на вход и инициализирует все переменные
            ImageView imageView;
            RatingBar ratingBar;
            TextView titleText;
            TextView countText;
            RelativeLayout container;

            /**
             * Footer views have none of the card's child views, so their fields stay null, and
             * bindItem never touches holders at footer positions.
             */
            public RecipeViewHolder(@NonNull View itemView, int type) {
                super(itemView);
                if (type != 1) {
                    ratingBar = itemView.findViewById(R.id.ratingBar);//поиск по view
                    countText = itemView.findViewById(R.id.textKol);
                    imageView = itemView.findViewById(R.id.imageRecipe);
                    titleText = itemView.findViewById(R.id.textTitle);
                    container = itemView.findViewById(R.id.relative);
                }//type
            }//RecipeViewHolder

        }//RecipeViewHolder

        public void bindItem(RecipeViewHolder holder, int position) {//тут заполняем элемент списка по его позиции
            // Footer positions fail this check and are left unbound.
            if (position < items.size()) {
                holder.ratingBar.setStar(ratings.get(position));
                holder.countText.setText("(" + reviewCounts.get(position) + ")");
                loadImage(items.get(position).get(numberKey), holder.imageView);
                int wi, he;
                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                RelativeLayout.LayoutParams params;
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    // Portrait images take half the screen width at a 3:2 ratio, with integer
                    // division first: a width of 1080 px gives 540, and 540 / 3 * 2 = 360.
                    wi = displayMetrics.widthPixels / 2;
                    he = wi / 3 * 2;
                    params = new RelativeLayout.LayoutParams(wi, he);
                    holder.imageView.setLayoutParams(params);
                } else {
                    // Landscape removes the 96dp of side margins, divides by three columns and
                    // subtracts 8dp per card. At 2400 px and density 3 that is (2400 − 288) / 3 −
                    // 24 = 680 wide, and 680 / 3 * 2 = 452 high.
                    wi = (int) ((displayMetrics.widthPixels - (48 + 48) * displayMetrics.density) / 3 - 4 * 2 * displayMetrics.density);
                    he = wi / 3 * 2;
                    params = new RelativeLayout.LayoutParams(wi, he);
                    holder.imageView.setLayoutParams(params);
                }
                holder.titleText.setText(items.get(position).get(titleKey));
                holder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is captured when the card is bound, and this checks it
                        // again against the list before reading.
                        if (position < items.size()) {

                            String number = items.get(position).get(numberKey);
                            //запускаем recipeActivity передаем номер нажатого
                            Intent intent = new Intent(RecipesListActivity.this, RecipeActivity.class);
                            ArrayList extra = new ArrayList();
                            // Padding and then parsing returns the position unchanged, so the
                            // recipe comes from the filtered list at the card's index, which is
                            // the same recipe as items at that index. It is wrapped in a list
                            // under "numRecipe".
                            extra.add(recipes.get(Integer.parseInt(padNumber(String.valueOf(position)))));
                            intent.putExtra("numRecipe", extra);// кладем в интент выбранный рецепт
                            startActivitySafely(RecipesListActivity.this, intent);  // запускаем активити
                        }//если это не заглушка
                    }// -  onClick
                });//setOnClickListener
            }//position<items.size()
        }//bindItem
    }//RecipesAdapter
}
