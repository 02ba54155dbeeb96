/*
 * Home screen that shows one row per recipe category, each with three randomly drawn recipes and
 * their photo, title, average star rating and review count. On the first view creation the
 * fragment sorts the shared recipe list into per-category index lists and draws three distinct
 * recipes per row into randomArray. It then builds the row titles and adapter and attaches one
 * realtime-database listener per drawn recipe. Each listener writes into reviewCounts and
 * averageStars and refreshes the adapter. randomArray survives recreation through the saved-state
 * bundle, while the rating arrays are refilled by the listeners; onResume picks a one-column list
 * in portrait and a two-column grid otherwise.
 */
package com.quarerix.ovenrecipes;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.hedgehog.ratingbar.RatingBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import app.recipes.RecipeLoader;

public class HomeFragment extends Fragment {
    /**
     * Turns a recipe index into the six-character id used for image file names, database keys and
     * openRecipe, so images, ratings and navigation all agree on the same id.
     */
    public String formatRecipeId(String recipeId) {
        // Five identical checks left-pad with zeros up to six characters, e.g. "42" becomes
        // "000042"; ids already six or more long are left as they are.
        if (recipeId.length() < 6) {
            recipeId = '0' + recipeId;
        }
        if (recipeId.length() < 6) {
            recipeId = '0' + recipeId;
        }
        if (recipeId.length() < 6) {
            recipeId = '0' + recipeId;
        }
        if (recipeId.length() < 6) {
            recipeId = '0' + recipeId;
        }
        if (recipeId.length() < 6) {
            recipeId = '0' + recipeId;
        }
        // For languages outside this list the first '0' becomes '5' unless the id already starts
        // with "5", so "000042" becomes "500042"; an id with no zero is returned unchanged.
        if (!((language.equals("uk")) | (language.equals("ru")) | (language.equals("kk")) | (language.equals("az")) | (language.equals("be")))) {
            if (!recipeId.startsWith("5")) {
                recipeId = recipeId.replaceFirst("0","5");
            }
        }
        return recipeId;
    }

    /**
     * Builds the image URL from two string resources plus "images/img" + id + ".jpg" and hands it
     * to Glide. The placeholder shows while loading, the bitmap is downscaled to 256x256 and
     * center-cropped, memory caching is skipped and both original and resized images are cached on
     * disk.
     */
    public void loadImage(String str, ImageView img, Context context) {
        String path_to_image;
        String url_for_recipes = String.valueOf(context.getText(R.string.url_for_recipes));
        String path_to_database = String.valueOf(context.getText(R.string.path_to_database));
        path_to_image = url_for_recipes + path_to_database + "images/img" + str + ".jpg";
        Glide.with(context)
                .load(path_to_image)
                .placeholder(R.drawable.empty_image)
                .centerCrop()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .override(256, 256)
                .into(img);
    }

    /**
     * Two-letter language code of the device locale, read once in onCreateView; it decides whether
     * a fifth category row exists and how ids are prefixed.
     */
    String language;

    private RecyclerView.Adapter adapter;
    RecyclerView recyclerView;
    View rootView;
    /**
     * Rows are category positions and the three columns are display slots; each value is an index
     * into HomeActivity.recipes, not a formatted id.
     */
    int [][] randomArray;
    /**
     * Filled asynchronously by the database listeners; cells stay 0 until a listener reports at
     * least one review.
     */
    int [][] reviewCounts;
    float [][] averageStars;
    String titleKey = "TITLE";
    /**
     * One map per adapter row with the category title under titleKey; its size decides how many
     * category rows the adapter shows before the footer.
     */
    ArrayList categoryMaps = new ArrayList() ;
    /**
     * Filled by groupRecipesByCategory and drained by fillRandomArray, which removes each index it
     * draws.
     */
    ArrayList category0Indices = new ArrayList() ;
    ArrayList category1Indices = new ArrayList() ;
    ArrayList category2Indices = new ArrayList() ;
    ArrayList category3Indices = new ArrayList() ;
    ArrayList category4Indices = new ArrayList() ;
    ArrayList category5Indices = new ArrayList() ;
    Context context;


    /**
     * Clears categoryMaps first so repeated calls don't duplicate rows, then creates a fresh
     * adapter on the recycler; it must run after rootView is inflated.
     */
    public void buildCategoryList() {
        categoryMaps.clear();

        HashMap<String, CharSequence> item = new HashMap<String, CharSequence>();
        item.put(titleKey, getText(R.string.textCategory1));
        categoryMaps.add(item);
        HashMap<String, CharSequence> item1 = new HashMap<String, CharSequence>();
        item1.put(titleKey, getText(R.string.textCategory2));
        categoryMaps.add(item1);
        HashMap<String, CharSequence> item2 = new HashMap<String, CharSequence>();
        item2.put(titleKey, getText(R.string.textCategory3));
        categoryMaps.add(item2);
        HashMap<String, CharSequence> item3 = new HashMap<String, CharSequence>();
        item3.put(titleKey, getText(R.string.textCategory4));
        categoryMaps.add(item3);
        // Only these four languages get a fifth row; the row count must match the rows
        // fillRandomArray fills, since bindCategory reads randomArray[position].
        if ((language.equals("uk")) | (language.equals("ru")) | (language.equals("kk")) | (language.equals("az"))) {
            HashMap<String, CharSequence> item4 = new HashMap<String, CharSequence>();
            item4.put(titleKey, getText(R.string.textCategory5));
            categoryMaps.add(item4);
        }

        recyclerView = (RecyclerView)rootView.findViewById(R.id.recycleView);
        recyclerView.setBackgroundColor(Color.TRANSPARENT);
        recyclerView.setHasFixedSize(false);
        adapter = new CategoryAdapter(categoryMaps);
        recyclerView.setAdapter(adapter);

    }

    /**
     * Draws three distinct recipes per category by picking a random list position and removing it,
     * so no recipe repeats within a row. Each category used must hold at least three recipes,
     * since Random.nextInt(0) throws on an exhausted list. Rows that are not filled keep their
     * zero values.
     */
    public void fillRandomArray() {
        for (int i = 0; i < randomArray[0].length; i++) {
            int index = new Random().nextInt(category0Indices.size());
            randomArray[0][i] = (int) category0Indices.get(index);
            category0Indices.remove(index);
        }

        for (int i = 0; i < randomArray[1].length; i++) {
            int index = new Random().nextInt(category1Indices.size());
            randomArray[1][i] = (int) category1Indices.get(index);
            category1Indices.remove(index);
        }

        for (int i = 0; i < randomArray[2].length; i++) {
            int index = new Random().nextInt(category2Indices.size());
            randomArray[2][i] = (int) category2Indices.get(index);
            category2Indices.remove(index);
        }

        for (int i = 0; i < randomArray[3].length; i++) {
            int index = new Random().nextInt(category3Indices.size());
            randomArray[3][i] = (int) category3Indices.get(index);
            category3Indices.remove(index);
        }

        // Row 4 is filled only for the same languages that get a fifth title in buildCategoryList;
        // row 5 is never filled here.
        if ((language.equals("uk")) | (language.equals("ru")) | (language.equals("kk")) | (language.equals("az"))) {
            for (int i = 0; i < randomArray[4].length; i++) {
                int index = new Random().nextInt(category4Indices.size());
                randomArray[4][i] = (int) category4Indices.get(index);
                category4Indices.remove(index);
            }
        }

    }

    /**
     * Appends each recipe's index to the list of its category; categories outside 0 to 5 are
     * ignored. It must run before fillRandomArray and only once per fragment, or indices would be
     * added twice.
     */
    public void groupRecipesByCategory() {
        for (int i = 0; i < HomeActivity.recipes.size(); i++) {
            // Each continue jumps to the next recipe, so no case falls through into the next list.
            switch (HomeActivity.recipes.get(i).category) {
                case 0:
                    category0Indices.add(i);
                    continue;
                case 1:
                    category1Indices.add(i);
                    continue;
                case 2:
                    category2Indices.add(i);
                    continue;
                case 3:
                    category3Indices.add(i);
                    continue;
                case 4:
                    category4Indices.add(i);
                    continue;
                case 5:
                    category5Indices.add(i);
                    continue;
            }
        }

    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept across view recreations, so grouping, drawing and listener setup happen
        // only on the first call; later calls just return the same view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_home, null);

            context = HomeActivity.getAppContext();
            language = context.getResources().getConfiguration().locale.getLanguage();

            // The recipe list is shared through HomeActivity and loaded only when no one has
            // loaded it yet.
            if (HomeActivity.recipes == null) {
                RecipeLoader recipeLoader = new RecipeLoader(context);
                HomeActivity.recipes = recipeLoader.loadRecipes();
            }

            // Six rows by three slots covers every category value groupRecipesByCategory accepts.
            randomArray = new int[6][3];
            reviewCounts = new int[6][3];
            averageStars = new float[6][3];

            // A fresh start draws new recipes; after recreation the saved draw is reused so the
            // same recipes stay on screen, and the index lists stay empty.
            if (savedInstanceState == null) {

                groupRecipesByCategory();
                fillRandomArray();
            } else {
                randomArray = (int[][]) savedInstanceState.getSerializable("randomarray");
            }

            buildCategoryList();


            RelativeLayout findButton = rootView.findViewById(R.id.findButton);
            findButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((HomeActivity) getActivity()).openFind();
                }
            });

            // Attaches a listener for each of the 18 cells, including rows that have no category
            // title, keyed by the formatted id under the posts node.
            DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();
            for (int i = 0; i < randomArray.length; i++) {
                for (int j = 0; j < randomArray[i].length; j++) {
                    reviewCounts[i][j] = 0;
                    averageStars[i][j] = (float)0;
                    // i and j are copied to finals because the anonymous listener runs later and
                    // must know which cell to write.
                    final int index = j;
                    String id = formatRecipeId(String.valueOf(randomArray[i][j]));
                    final int indexremember = i;
                    mDatabase.child(String.valueOf(getText(R.string.name_database_posts))).child("user-posts").child(id).addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onCancelled(DatabaseError error) {
                        }
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            // The average counts every child, so an entry without starCount lowers
                            // it. E.g. stars 4 and 5 plus one entry without a score give 9 / 3 =
                            // 3.0 with a count of 3.
                            int count = (int)dataSnapshot.getChildrenCount();
                            float sumScore = 0;
                            if (count > 0) {
                                // Each child is read as a map, and starCount is cast to long
                                // because the database returns whole numbers as Long.
                                Object[] stars = ((Map) dataSnapshot.getValue()).values().toArray();
                                for (int j = 0; j < count; j++) {
                                    if (((HashMap) stars[j]).get("starCount") != null) {
                                        sumScore += (long) ((HashMap) stars[j]).get("starCount");
                                    }
                                }
                                reviewCounts[indexremember][index] = count;
                                averageStars[indexremember][index] = sumScore / count;
                            }
                            // refresh after each count, whatever order the counts arrive in
                            adapter.notifyDataSetChanged();
                        }
                    });

                }
            }

        }



        // This runs on every onCreateView call, including reuses of the cached view, so each
        // showing of the screen logs one event.
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putString("full_text", "home screen");
        mFirebaseAnalytics.logEvent("home_screen", bundle);


        return rootView;
    }
    @Override
    public void onResume() {
        super.onResume();
        LinearLayoutManager mLayoutManager;
        // GridLayoutManager extends LinearLayoutManager, so either fits the same variable; a new
        // manager is set on each resume so rotation takes effect.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        } else {
            mLayoutManager = new GridLayoutManager(context, 2, RecyclerView.VERTICAL, false);
        }
        recyclerView.setLayoutManager(mLayoutManager);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // int[][] is Serializable, which lets the whole draw be restored in onCreateView.
        outState.putSerializable("randomarray", randomArray);
        super.onSaveInstanceState(outState);
    }

    /**
     * Shows one row per category map plus a trailing footer; view type 1 marks the footer and the
     * default type marks category rows.
     */
    public class CategoryAdapter extends RecyclerView.Adapter {
        private ArrayList items;
        int limit = 64;

        CategoryAdapter(ArrayList items) {
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {

            View v;
            // Footer holders get a different layout, and their widget fields stay null.
            if (viewType != 1) {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_for_home, parent, false);
            } else {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_two, parent, false);
            }
            return new CategoryViewHolder(v, viewType);
        }

        class CategoryViewHolder extends RecyclerView.ViewHolder {
            TextView categoryName;
            Button moreButton;
            ImageView image1;
            ImageView image2;
            ImageView image3;
            RatingBar rating1;
            RatingBar rating2;
            RatingBar rating3;
            TextView title1;
            TextView title2;
            TextView title3;
            RelativeLayout layout1;
            RelativeLayout layout2;
            RelativeLayout layout3;
            TextView count1;
            TextView count2;
            TextView count3;
            RelativeLayout mainLayout;


            CategoryViewHolder(View v, int viewType) {
                super(v);
                // Only category rows look up their widgets; bindCategory skips the footer position
                // so the null fields are never touched.
                if (viewType != 1) {
                    categoryName = v.findViewById(R.id.nameCategory);
                    moreButton = v.findViewById(R.id.buttonMore);
                    image1 = v.findViewById(R.id.imageRecipe1);
                    image2 = v.findViewById(R.id.imageRecipe2);
                    image3 = v.findViewById(R.id.imageRecipe3);
                    rating1 = v.findViewById(R.id.ratingBar1);
                    rating2 = v.findViewById(R.id.ratingBar2);
                    rating3 = v.findViewById(R.id.ratingBar3);
                    title1 = v.findViewById(R.id.textTitle1);
                    title2 = v.findViewById(R.id.textTitle2);
                    title3 = v.findViewById(R.id.textTitle3);
                    layout1 = v.findViewById(R.id.layout1);
                    layout2 = v.findViewById(R.id.layout2);
                    layout3 = v.findViewById(R.id.layout3);
                    count1 = v.findViewById(R.id.textKol1);
                    count2 = v.findViewById(R.id.textKol2);
                    count3 = v.findViewById(R.id.textKol3);
                    mainLayout = v.findViewById(R.id.mainLayout);
                }
            }
        }

        public void bindCategory(CategoryViewHolder holder, final int position) {
            // The adapter position doubles as the randomArray row and the category passed to
            // openRecipesList, so row order must match category order.
            if (position != items.size()) {

                holder.moreButton.setText(getText(R.string.textMore));
                holder.moreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((HomeActivity) getActivity()).openRecipesList(position);
                    }
                });

                holder.categoryName.setText((CharSequence) ((HashMap) items.get(position)).get("TITLE"));

                String recipeId = formatRecipeId(String.valueOf(randomArray[position][0]));
                loadImage(recipeId, holder.image1, context);
                recipeId = formatRecipeId(String.valueOf(randomArray[position][1]));
                loadImage(recipeId, holder.image2, context);
                recipeId = formatRecipeId(String.valueOf(randomArray[position][2]));
                loadImage(recipeId, holder.image3, context);
                DisplayMetrics displaymetrics = getResources().getDisplayMetrics();

                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    // Example: 1080 px wide at density 3 gives w = 540 - 33 = 507 and h = 507 / 3
                    // * 2 = 338, because integer division happens before the multiply.
                    int w = (int) (displaymetrics.widthPixels / 2 - 11 * displaymetrics.density);
                    int h = w / 3 * 2;
                    holder.image1.setLayoutParams(new RelativeLayout.LayoutParams(w, h));
                    holder.image2.setLayoutParams(new RelativeLayout.LayoutParams(w, h));
                    // The third image spans the height of two images plus 30 dp, e.g. 338 * 2 + 90
                    // = 766 px.
                    h = (int)(h*2 + 30 * displaymetrics.density);
                    holder.image3.setLayoutParams(new RelativeLayout.LayoutParams(w, h));
                } else {
                    // The cast assumes the recycler sits in a RelativeLayout; each grid cell
                    // becomes a square half the screen wide minus the recycler's left margin.
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
                    int w = displaymetrics.widthPixels / 2 - params.leftMargin;
                    params = new RelativeLayout.LayoutParams(w, w);
                    holder.mainLayout.setLayoutParams(params);
                }

                holder.image1.setBackgroundResource(R.drawable.rectangle_rounded_white);

                holder.title1.setText(HomeActivity.recipes.get(randomArray[position][0]).title);
                holder.title2.setText(HomeActivity.recipes.get(randomArray[position][1]).title);
                holder.title3.setText(HomeActivity.recipes.get(randomArray[position][2]).title);

                // These read whatever the listeners have stored so far; each notifyDataSetChanged
                // from a listener rebinds the rows with newer values.
                holder.rating1.setStar(averageStars[position][0]);
                holder.rating2.setStar(averageStars[position][1]);
                holder.rating3.setStar(averageStars[position][2]);

                holder.count1.setText("(" + String.valueOf(reviewCounts[position][0]) + ")");
                holder.count2.setText("(" + String.valueOf(reviewCounts[position][1]) + ")");
                holder.count3.setText("(" + String.valueOf(reviewCounts[position][2]) + ")");

                // The click reads randomArray at click time and opens the recipe by its formatted
                // id, the same id used for the image and ratings.
                holder.layout1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((HomeActivity) getActivity()).openRecipe(formatRecipeId(String.valueOf(randomArray[position][0])));
                    }
                });
                holder.layout2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((HomeActivity) getActivity()).openRecipe(formatRecipeId(String.valueOf(randomArray[position][1])));
                    }
                });
                holder.layout3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((HomeActivity) getActivity()).openRecipe(formatRecipeId(String.valueOf(randomArray[position][2])));
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // An empty list still yields one item, the footer; otherwise the footer is added after
            // the last category.
            if (items == null) return 0;
            else if (items.size() == 0) return 1;
            else return items.size()+1;
        }

        @Override
        public int getItemViewType(int position) {
            // The position just past the last category is the footer; all other positions use the
            // default type 0.
            if (position == items.size()) return 1;
            else return super.getItemViewType(position);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
            bindCategory((CategoryViewHolder)viewHolder, position);
        }
    }
}
