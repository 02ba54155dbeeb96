/*
 * Shows a recipe's reviews and lets the user post one. onCreateView inflates the layout, takes the
 * review list from the arguments, wires the send button to postReview and binds each map to a row
 * through a custom ArrayAdapter. The fragment never edits the list itself: onResume and postReview
 * only ask the adapter to redraw from it. Posting writes a Comment map to the database and clears
 * the input.
 */
package app.recipes;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;
import com.hedgehog.ratingbar.RatingBar;
import com.quarerix.ovenrecipes.R;
import com.quarerix.ovenrecipes.RecipeActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The recipe's Reviews tab. "rewiews" is RecipeActivity's own list of reviews (maps with NAME,
 * TEXT, STARS, ICON and ID, as loadReviews builds them), which its database listener keeps
 * current; "numRecipe" is the recipe's 6-digit id. A signed-in user posts a Comment under
 * <name_database_posts>/user-posts/<numRecipe>/<uid>; anyone else is sent to sign in.
 */
public class ReviewsFragment extends Fragment {

    /**
     * The adapter is built on this exact list object, so any change made to it shows only after
     * notifyDataSetChanged.
     */
    ArrayList<HashMap> reviews;
    ArrayAdapter<HashMap> adapter;
    ListView listView;
    android.widget.RatingBar starsInput;
    EditText textInput;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_reviews, container, false);
        reviews = (ArrayList<HashMap>) getArguments().getSerializable("rewiews");
        starsInput = rootView.findViewById(R.id.ratingReview);
        textInput = rootView.findViewById(R.id.editReview);
        rootView.findViewById(R.id.buttonSendReview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postReview();
            }
        });
        adapter = new ArrayAdapter<HashMap>(getActivity(), R.layout.item_review, reviews) {
            @Override
            public View getView(int position, View row, ViewGroup parent) {
                // Reuses a recycled row when the ListView passes one and inflates a new row only
                // when it doesn't.
                if (row == null) {
                    row = inflater.inflate(R.layout.item_review, parent, false);
                }
                HashMap review = getItem(position);
                // STARS is held as text and must be present: the text "null" shows as 0 stars, and
                // any other value is parsed as a float, so "4" gives 4.0.
                String stars = (String) review.get("STARS");
                ((TextView) row.findViewById(R.id.reviewAuthor)).setText((String) review.get("NAME"));
                ((TextView) row.findViewById(R.id.reviewText)).setText((String) review.get("TEXT"));
                ((RatingBar) row.findViewById(R.id.reviewStars)).setStar(stars.equals("null") ? 0 : Float.parseFloat(stars));
                // The placeholder avatar shows while the ICON image loads.
                Glide.with(ReviewsFragment.this).load((String) review.get("ICON"))
                        .placeholder(R.drawable.avatar_for_recipe).into((ImageView) row.findViewById(R.id.reviewAvatar));
                return row;
            }
        };
        listView = rootView.findViewById(R.id.reviewsList);
        listView.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws from the list in case it changed while the fragment was off screen.
        adapter.notifyDataSetChanged();
    }

    public void postReview() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // A signed-out user is handed to the activity's registration flow, and nothing is written.
        if (user == null) {
            ((RecipeActivity) getActivity()).openRegistration();
            return;
        }
        String text = textInput.getText().toString().trim();
        // Blank or whitespace-only text posts nothing and leaves the input as it is.
        if (text.isEmpty()) {
            return;
        }
        Uri photo = user.getPhotoUrl();
        // The rating is cast to int, so 3.5 stars are stored as 3. The photo is null for a user
        // without one.
        Comment comment = new Comment(user.getUid(), user.getDisplayName(), text,
                (int) starsInput.getRating(), photo == null ? null : photo.toString());
        // The path ends in the user's uid, so each user holds one review per recipe, and a new
        // post replaces the earlier one.
        FirebaseDatabase.getInstance().getReference().child(getString(R.string.name_database_posts))
                .child("user-posts").child(getArguments().getString("numRecipe"))
                .child(user.getUid()).setValue(comment.toMap());
        textInput.setText("");
        // Runs after the database has told RecipeActivity's listener, which rebuilds the list.
        listView.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }
}
