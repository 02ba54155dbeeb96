/*
 * Shows a recipe's ingredients, passed in the "inglist" argument, as rows that each toggle one
 * ingredient in or out of a shopping list, plus a last row that adds or removes them all. The
 * shopping list is kept as newline-separated lines in the private file shoplist.txt and, for a
 * signed-in user, as one string under Ingredients/<uid> in Firebase Realtime Database. Three
 * fields carry the shared state: ingredients, checked (ingredient index to Boolean, true when that
 * ingredient is in the list) and shopList (stored lines that match none of this recipe's
 * ingredients). onResume reads the file into them and then, when signed in, attaches a cloud
 * listener that brings the file, the cloud and the marks into line. Each toggle rebuilds the
 * stored list through saveShopList, and onStop detaches the listener.
 */
package app.recipes;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quarerix.ovenrecipes.HomeActivity;
import com.quarerix.ovenrecipes.R;
import com.quarerix.ovenrecipes.RecipeActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import com.google.firebase.database.ValueEventListener;
import com.google.firebase.database.DatabaseError;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;

public class IngredientsFragment extends Fragment {
    DatabaseReference rootRef;
    /**
     * Points at Ingredients/<uid> from syncWithCloud until onStop, and saveShopList writes to the
     * cloud only while it is set.
     */
    DatabaseReference ingredientsRef;
    ValueEventListener ingredientsListener;
    FirebaseUser user;
    Context context;
    View rootView;
    RecyclerView recyclerView;
    IngredientAdapter adapter;
    private FirebaseAuth auth;
    /**
     * Holds the stored lines that match none of this recipe's ingredients. Loading removes each
     * matched line, so a save can write these lines back unchanged ahead of the checked
     * ingredients.
     */
    private ArrayList shopList = new ArrayList();
    private ArrayList <String>ingredients = new ArrayList<>();
    /**
     * Keys are Integer positions 0..n-1 and values are Boolean. bindItem unboxes the value for its
     * position, so an entry must exist before that row binds.
     */
    private HashMap checked = new HashMap();

    /**
     * Walks keys 0 to size-1, which are the same entries loadShopList fills. An empty map returns
     * true, so a recipe with no ingredients shows the remove-all text.
     */
    public boolean isAllChecked(){
        boolean allCheked = true;
        for (int k = 0; k < checked.size(); k++){
            if (!(Boolean) checked.get(k)){
                allCheked = false;
            }
        }
        return allCheked;
    }

    public void setupRecyclerView(){
        recyclerView = rootView.findViewById(R.id.recipeList);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter keeps a reference to the current ingredients list, so this must run after
        // onCreateView has replaced that field with the argument list.
        adapter = new IngredientAdapter(ingredients);
        recyclerView.setAdapter(adapter);
    }

    public void loadShopList() {
        shopList.clear();
        try {
            String s = "";
            // When the file does not exist, openFileInput throws FileNotFoundException, an
            // IOException caught below. shopList then stays empty and the loop marks every
            // ingredient false.
            InputStream inputStream = getActivity().openFileInput("shoplist.txt");

            if ( inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                while ( (s = bufferedReader.readLine()) != null ) {
                    shopList.add(s);
                }
                inputStream.close();
            }
        }
        catch (IOException e) {
        }

        // Each stored line can mark at most one ingredient and is removed once it does, so an
        // ingredient listed twice needs two lines. Example: file lines milk, egg, salt with
        // ingredients egg, flour give checked {0: true, 1: false} and shopList [milk, salt].
        for (int k = 0; k < ingredients.size(); k++) {
            checked.put(k, false);
            for (int j = 0; j < shopList.size(); j++) {
                if (ingredients.get(k).equals(shopList.get(j))) {
                    checked.put(k, true);
                    shopList.remove(j);
                    break;
                }
            }
        }
    }

    public void saveShopList(int position){
        // Unrelated lines go first, then checked ingredients in index order. shopList itself is
        // not changed, so repeated saves do not duplicate lines. Example: shopList [milk],
        // ingredients [egg, flour] and checked {0: true, 1: false} give [milk, egg].
        ArrayList newShopList = new ArrayList();
        for (int j = 0; j < shopList.size(); j++){
            newShopList.add((String) shopList.get(j));
        }

        for (int j = 0; j < checked.size(); j++){
            if (((Boolean) checked.get(j))){
                newShopList.add(ingredients.get(j));
            }
        }

        // When signed in, only the cloud value is written, with a newline after every line (for
        // example "milk\negg\n"). The local file is rewritten when the cloud listener fires for
        // that change.
        if (user != null){
            String s = "";
            for (int k = 0; k < newShopList.size(); k++){
                s += (String)newShopList.get(k) +"\n";
            }
            if (ingredientsRef != null) {
                ingredientsRef.setValue(s);
            }
        } else {
            try {
                // When signed out, the file is deleted and rewritten in full, and any failure is
                // shown as a long toast instead of being thrown.
                getActivity().deleteFile("shoplist.txt");
                FileOutputStream outputStream = context.openFileOutput("shoplist.txt", Context.MODE_PRIVATE);
                try (OutputStreamWriter writer = new OutputStreamWriter(outputStream)) {
                    for (int j = 0; j < newShopList.size(); j++) {
                        writer.write((String) newShopList.get(j));
                        writer.write("\n");
                    }
                }
            } catch (Throwable ignore) {
                Toast.makeText(context, "Exception: " + ignore.toString(), Toast.LENGTH_LONG).show();
            }
        }
    }

    public void syncWithCloud(){

        rootRef = FirebaseDatabase.getInstance().getReference();
        if ( user != null ){
            // The list lives at Ingredients/<uid>, and keepSynced keeps the database client's
            // local copy of that node current.
            ingredientsRef = rootRef.child("Ingredients");
            ingredientsRef = ingredientsRef.child(user.getUid());
            ingredientsRef.keepSynced(true);


            // The listener fires once with the current value and again after each change,
            // including writes from saveShopList and from its own empty-cloud branch below.
            ingredientsListener = ingredientsRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onCancelled(DatabaseError error) {

                }

                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    if (snapshot.getValue() != null) {
                        String cloudText = snapshot.getValue().toString();
                        String s[] = new String[0];
                        shopList.clear();
                        // A value of two characters or fewer yields no lines, so s stays empty and
                        // both the file and shopList end up empty.
                        if (cloudText.length() > 2) {
                            s = cloudText.split("\n");
                        }

                        // The cloud contents replace the file in full and rebuild shopList. The
                        // marks below are then recomputed the same way loadShopList does it.
                        try {
                            FileOutputStream outputStream = context.openFileOutput("shoplist.txt", Context.MODE_PRIVATE);
                            try (OutputStreamWriter writer = new OutputStreamWriter(outputStream)) {
                                for (int k = 0; k < s.length; k++) {
                                    writer.write(s[k]);
                                    writer.write("\n");
                                    shopList.add(s[k]);
                                }
                            }
                        } catch (Throwable ignore) {
                            Toast.makeText(HomeActivity.getAppContext(), "Exception: " + ignore.toString(), Toast.LENGTH_LONG).show();
                        }
                        //   обрабатываем ингредиенты
                        for (int k = 0; k < ingredients.size(); k++) {
                            checked.put(k, false);
                            for (int j = 0; j < shopList.size(); j++) {
                                if (ingredients.get(k).equals(shopList.get(j))) {
                                    checked.put(k, true);
                                    shopList.remove(j);
                                    break;
                                }
                            }
                        }
                    } else {
                        //   списка ингредиентов в облаке нет

                        String newShopList = "";
                        // With no cloud value, the local file is read, its marks are applied and
                        // its full text is uploaded, so a list built while signed out becomes the
                        // cloud copy. That upload fires this listener again through the branch
                        // above.
                        shopList.clear();
                        try {
                            adapter.notifyDataSetChanged();
                            String s = "";
                            InputStream inputStream = getActivity().openFileInput("shoplist.txt");

                            if ( inputStream != null) {
                                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                                while ( (s = bufferedReader.readLine()) != null ) {
                                    shopList.add(s);
                                    newShopList += s + "\n";
                                }
                                inputStream.close();
                            }

                        }
                        catch (IOException e) {

                        }
                        //   обрабатываем ингредиенты
                        for (int k = 0; k < ingredients.size(); k++) {
                            checked.put(k, false);
                            for (int j = 0; j < shopList.size(); j++) {
                                if (ingredients.get(k).equals(shopList.get(j))) {
                                    checked.put(k, true);
                                    shopList.remove(j);
                                    break;
                                }
                            }
                        }
                        ingredientsRef.setValue(newShopList);
                    }
                    // Redraws every row, including the add-all button, whose text depends on
                    // isAllChecked.
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        if ( rootView == null) {
            // The view is inflated only on the first call, and later calls return the same view,
            // so the ingredient list and adapter are set up once per fragment instance.
            rootView = inflater.inflate(R.layout.fragment_ingredients, null);
            context = RecipeActivity.getAppContext();
            Bundle bundle = getArguments();

            // The arguments must hold a string list under "inglist". Without arguments,
            // getArguments returns null and this line throws.
            ingredients = bundle.getStringArrayList("inglist");
            setupRecyclerView();
        }
        return rootView;
    }

    public void onResume(){
        super.onResume();
        rootRef = FirebaseDatabase.getInstance().getReference();
        auth = FirebaseAuth.getInstance();
        // The signed-in user is read again on every resume, so signing in or out elsewhere takes
        // effect here.
        user = auth.getCurrentUser();
        // Marks from the file show at once. When signed in, syncWithCloud replaces them with the
        // cloud list as soon as its listener fires.
        loadShopList();
        adapter.notifyDataSetChanged();
        if (user != null) {
            //    Загрузить список покупок в файл  и добить из файла в список покупок
            //  Если в облаке нуль, то все данные из файла сохраняем в облако
            syncWithCloud();
        }
    }

    @Override
    public void onStop(){
        // Once the fragment stops, the cloud listener is removed and saveShopList passes nothing to
        // the cloud. syncWithCloud sets both again on the next signed-in resume.
        if (ingredientsRef != null) {
            ingredientsRef.removeEventListener(ingredientsListener);
        }
        ingredientsRef = null;
        super.onStop();
    }

    /**
     * Rows 0..n-1 show ingredients from items, and the row at index n is the add-all button (view
     * type 1). Example: three ingredients give four rows, with the button at position 3.
     */
    public class IngredientAdapter extends RecyclerView.Adapter{

        private ArrayList items;

        public IngredientAdapter(ArrayList items){
            this.items = items;
        }

        public IngredientViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
            IngredientViewHolder holder;
            if (viewType == 1){
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.button_addall, parent, false);
                holder = new IngredientViewHolder(v,viewType);
            } else {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recipe_ing, parent, false);
                holder = new IngredientViewHolder(v,viewType);
            }
            return holder;
        }

        public void bindItem(IngredientViewHolder holder,int position){
            if ( position == items.size()){
                if(isAllChecked()){
                    holder.addAllButton.setText(getText(R.string.delAllFromCart));
                } else {
                    holder.addAllButton.setText(getText(R.string.addAllToCart));
                }
                holder.addAllButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggles in the direction the button text shows: if everything is marked,
                        // all marks clear, otherwise all are set. The whole list is then redrawn
                        // and saved.
                        if(isAllChecked()){
                            for (int j = 0; j < checked.size(); j++){
                                checked.put(j, false);
                            }
                            notifyDataSetChanged();
                            holder.addAllButton.setText(getText(R.string.addAllToCart));
                            saveShopList(0);
                            Toast.makeText(context, getText(R.string.allDEllFromCart),Toast.LENGTH_LONG).show();
                        } else {
                            for (int j = 0; j < checked.size(); j++){
                                checked.put(j, true);
                            }
                            notifyDataSetChanged();
                            saveShopList(0);
                            holder.addAllButton.setText(getText(R.string.delAllFromCart));
                            Toast.makeText(context, getText(R.string.allAddToCart),Toast.LENGTH_LONG).show();
                        }
                    }
                });
            } else {
                holder.nameText.setText(ingredients.get(position));
                if ( checked == null){
                    checked = new HashMap();
                    loadShopList();
                }
                // checked must hold an entry for this position. loadShopList fills entries 0..n-1
                // in onResume before the list is redrawn.
                if ( !((Boolean)checked.get(position))){
                    holder.cartIcon.setImageResource(R.drawable.empty_cart);
                } else {
                    holder.cartIcon.setImageResource(R.drawable.full_cart);
                }
                // The handler keeps the position from bind time, which holds because the
                // ingredient list is not changed after onCreateView.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast toast;
                        if ( !(Boolean) checked.get(position)) {
                            checked.put(position, true);
                            holder.cartIcon.setImageResource(R.drawable.full_cart);
                            toast = Toast.makeText(context,getText(R.string.addIngInshoppingCart),Toast.LENGTH_SHORT);
                        } else {
                            checked.put(position, false);
                            holder.cartIcon.setImageResource(R.drawable.empty_cart);
                            toast = Toast.makeText(context,getText(R.string.dellIngInshoppingCart),Toast.LENGTH_SHORT);
                        }
                        // Below API level 30 a text toast exposes its view, so its message can be
                        // centred. From that level on, getView returns null for such toasts, and
                        // this check avoids calling into it.
                        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.R) {
                            TextView v1 = (TextView) toast.getView().findViewById(android.R.id.message);
                            if (v1 != null) v1.setGravity(Gravity.CENTER);
                        }
                        // Each tap saves the full list at once, to the cloud when signed in or to
                        // the file otherwise.
                        saveShopList(0);
                        toast.show();
                    }
                });
            }
        }

        /**
         * Null items give no rows. Otherwise there is one row per item plus the button row, so an
         * empty list still shows the button alone.
         */
        public int getItemCount(){
            int size = 0;
            if (items == null){
                size = 0;
            } else {
                if (items.size() == 0){
                    size = 1;
                } else {
                    size = items.size() + 1;
                }
            }
            return size;
        }

        // The extra last row holds the add-all button
        public int getItemViewType(int position){
            int viewType = super.getItemViewType(position);
            if (position == items.size()){
                viewType = 1;
            }
            return viewType;
        }

        public void onBindViewHolder(RecyclerView.ViewHolder holder,int position){
            bindItem((IngredientViewHolder)holder,position);
        }

        public class IngredientViewHolder extends RecyclerView.ViewHolder{
            TextView nameText;
            ImageView cartIcon;
            TextView addAllButton;
            /**
             * View type 1 binds only addAllButton, and other types bind only nameText and
             * cartIcon. The unused fields stay null, which is why bindItem checks the position
             * before touching them.
             */
            public IngredientViewHolder(View itemView,int viewType){
                super(itemView);
                if( viewType != 1){
                    nameText = (TextView) itemView.findViewById(R.id.textIngredient);
                    cartIcon = (ImageView) itemView.findViewById(R.id.imageCart);
                } else {
                    addAllButton = (TextView) itemView.findViewById(R.id.buttonAll);
                }
            }
        }
    }
}
