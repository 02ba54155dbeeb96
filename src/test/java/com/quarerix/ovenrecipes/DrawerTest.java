/*
 * Robolectric tests of Home's navigation drawer. clickDrawer opens the drawer, taps one entry by
 * adapter position and idles. Each result is then checked as the started intent, a toast, the
 * header text or an entry label. The network is switched off and back on through the
 * ConnectivityManager shadow to test the offline paths.
 */
package com.quarerix.ovenrecipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.UserProfileChangeRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Home's drawer: sign in and out, share, rate, other apps, write to us, the header. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    @Before
    public void setUp() throws Exception {
        TestHost.resetServers();
    }

    /** Opens the drawer and taps the entry at that position (1 sign in/out ... 9 write to us). */
    static void clickDrawer(HomeActivity home, int position) {
        // Opens the drawer first so its entries are laid out and have view holders to click.
        home.drawerResult.openDrawer();
        TestHost.idle();
        RecyclerView entries = home.drawerResult.getRecyclerView();
        // Idling afterwards lets the tap's work finish before the caller checks the result.
        entries.findViewHolderForAdapterPosition(position).itemView.performClick();
        TestHost.idle();
    }

    private static String entryLabel(HomeActivity home, int position) {
        RecyclerView entries = home.drawerResult.getRecyclerView();
        return ((TextView) entries.findViewHolderForAdapterPosition(position).itemView
                .findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_name)).getText().toString();
    }

    /** The header's name and email. */
    private static String header(HomeActivity home) {
        View header = home.drawerResult.getHeader();
        // Name and email are joined with a space, so a signed-out header reads as a single " ".
        return ((TextView) header.findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_account_header_name)).getText()
                + " " + ((TextView) header.findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_account_header_email)).getText();
    }

    @Test
    public void entriesStartTheirIntents() {
        HomeActivity home = HomeScreenRunner.startApp();
        clickDrawer(home, 3);
        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // Share wraps an ACTION_SEND in a chooser, and the inner intent is its EXTRA_INTENT.
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text must end with the app's store page address.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://play.google.com/store/apps/details?id=com.quarerix.ovenrecipes"));

        clickDrawer(home, 5);
        // Rate opens the app's market details page.
        assertEquals("market://details?id=com.quarerix.ovenrecipes", shadowOf(home).getNextStartedActivity().getDataString());

        clickDrawer(home, 7);
        // Other apps opens a market search for the publisher.
        assertEquals("market://search?q=pub:Example Studio", shadowOf(home).getNextStartedActivity().getDataString());

        clickDrawer(home, 9);
        // Write to us also goes through a chooser, wrapping an ACTION_SENDTO to a mailto: address
        // with one recipient.
        Intent mail = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertEquals("feedback@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        clickDrawer(home, 1);
        // While signed out, entry 1 opens RegistrationActivity.
        assertEquals(RegistrationActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void headerShowsTheUserAndSignOutNeedsTheNetwork() {
        // The user is signed in and named before the app starts, so the header shows that name and
        // email.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("cook@example.com", "secret1");
        FirebaseAuth.getInstance().getCurrentUser().updateProfile(
                new UserProfileChangeRequest.Builder().setDisplayName("Nina").build());
        HomeActivity home = HomeScreenRunner.startApp();
        assertEquals("Nina cook@example.com", header(home));
        ImageView avatar = home.drawerResult.getHeader().findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_account_header_current);
        // A user without a photo gets the default avatar drawable.
        assertEquals(R.drawable.avatar_for_recipe, shadowOf(avatar.getDrawable()).getCreatedFromResId());
        assertEquals("Sign out", entryLabel(home, 1));

        ConnectivityManager network = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the current network so it can be restored later.
        NetworkInfo online = network.getActiveNetworkInfo();
        // A null active network makes the app treat the device as offline.
        shadowOf(network).setActiveNetworkInfo(null);
        clickDrawer(home, 1);
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        // Signing out while offline only shows the toast and leaves the user signed in.
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        // Clears toasts so the next check sees only the toast from the rate entry.
        ShadowToast.reset();
        clickDrawer(home, 5); // rate the app
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());

        shadowOf(network).setActiveNetworkInfo(online);
        try {
            clickDrawer(home, 1);
        } catch (IllegalStateException e) {
            // Firebase and Facebook sign out first; Google's sign-out then needs a GoogleApiClient
            // connected to Play services, which the host (Robolectric) has none of.
            assertEquals("GoogleApiClient is not connected yet.", e.getMessage());
        }
        TestHost.idle();
        // After the network is restored, Firebase's sign-out has happened even if the call above
        // threw: the user is gone, the header is blank and entry 1 reads "Sign in" again.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(" ", header(home));
        assertEquals("Sign in", entryLabel(home, 1));
    }
}
