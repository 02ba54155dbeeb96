/*
 * Checks the Reviews tab of recipe 500003. A signed-in user's review is stored under that user's
 * uid and shown next to Ann's, and the header's average and count move with it. A user who is not
 * signed in is sent to RegistrationActivity and nothing is stored. setUp seeds one 5-star review
 * by Ann before each test.
 */
package com.quarerix.ovenrecipes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The Reviews tab, posting a review, and sign-in for a user who is not signed in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp") // room for the review rows below the recipe's header
public class ReviewsTabTest {

    @Before
    public void setUp() throws Exception {
        TestHost.resetServers();
        FirebaseDatabase.getInstance().getReference().child("posts/user-posts/500003/a")
                .setValue(RecipeScreenTest.review("Ann", "Lovely", 5));
    }

    /**
     * Reads only laid-out rows as "author: text" and sorts them, so the checks do not depend on
     * the order the list shows.
     */
    static List<String> shownReviews(RecipeActivity recipe) {
        ListView list = recipe.findViewById(R.id.reviewsList);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            shown.add(RecipeScreenTest.text(list.getChildAt(i).findViewById(R.id.reviewAuthor)) + ": "
                    + RecipeScreenTest.text(list.getChildAt(i).findViewById(R.id.reviewText)));
        }
        shown.sort(null);
        return shown;
    }

    /**
     * Sets the stars and the text directly on the form's views, then taps send.
     */
    static void writeReview(RecipeActivity recipe, int stars, String text) {
        RecipeScreenTest.selectTab(recipe, 2);
        ((RatingBar) recipe.findViewById(R.id.ratingReview)).setRating(stars);
        ((EditText) recipe.findViewById(R.id.editReview)).setText(text);
        recipe.findViewById(R.id.buttonSendReview).performClick();
        TestHost.idle();
    }

    @Test
    public void signedInUserPostsReviewThatShowsAndMovesStars() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("bob@example.com", "secret1");
        // The display name set here is what the review stores as its author.
        FirebaseAuth.getInstance().getCurrentUser()
                .updateProfile(new UserProfileChangeRequest.Builder().setDisplayName("Bob").build());
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        RecipeActivity recipe = RecipeScreenTest.openFromHome("500003");
        RecipeScreenTest.selectTab(recipe, 2);
        assertEquals(List.of("Ann: Lovely"), shownReviews(recipe));

        writeReview(recipe, 3, "A bit dry");

        // The review's key is the author's uid, so a user holds one review per recipe.
        Map<?, ?> stored = (Map<?, ?>) TestHost.dbValue("posts/user-posts/500003/" + uid);
        assertEquals("A bit dry", stored.get("body"));
        // The star count reads back as a Long, hence 3L.
        assertEquals(3L, stored.get("starCount"));
        assertEquals("Bob", stored.get("author"));
        assertEquals(List.of("Ann: Lovely", "Bob: A bit dry"), shownReviews(recipe));
        // Ann's 5 and Bob's 3 average to 4.0 over a count of 2.
        assertEquals("4.0 of 5 stars", recipe.findViewById(R.id.ratingBar).getContentDescription().toString());
        assertEquals("(2)", RecipeScreenTest.text(recipe.findViewById(R.id.textKol)));
    }

    @Test
    public void userNotSignedInIsSentToSignIn() {
        RecipeActivity recipe = RecipeScreenTest.openFromHome("500003");

        writeReview(recipe, 4, "Nice");

        // Without a user, the send tap opens sign-in instead of posting.
        Intent next = shadowOf(recipe).getNextStartedActivity();
        assertEquals(RegistrationActivity.class.getName(), next.getComponent().getClassName());
        // Only Ann's seeded review remains under the recipe.
        assertEquals(1, ((Map<?, ?>) TestHost.dbValue("posts/user-posts/500003")).size());
    }
}
