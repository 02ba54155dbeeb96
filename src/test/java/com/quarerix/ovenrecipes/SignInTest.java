/*
 * Robolectric tests of the sign-in screen, reached as the app reaches it: Home starts, its drawer
 * entry is clicked and the screen is built from the intent Home sent. Each test presses the
 * screen's email sign-in or register button, types into the dialog that opens and presses its
 * button. It then checks the current Auth user, the dialog, whether the screen is finishing, or
 * the latest toast. Accounts live in a shared Auth singleton, so setUp empties them first, and
 * posted callbacks run only when the main looper is idled.
 */
package com.quarerix.ovenrecipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The sign-in screen opened from Home's drawer, and the checks of its email dialogs. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Before
    public void setUp() throws Exception {
        // An account or signed-in user left by an earlier test would otherwise change these
        // results.
        TestHost.resetServers();
    }

    /** Home's drawer sign-in entry, then the screen from the intent that Home started. */
    static RegistrationActivity openSignIn() {
        HomeActivity home = HomeScreenRunner.startApp();
        DrawerTest.clickDrawer(home, 1);
        // Reads the intent Home queued; the screen is then built from that same intent.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(RegistrationActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(RegistrationActivity.class, intent).setup().get();
    }

    /** The screen's email sign-in button, or its register button, and the dialog it opens. */
    private static Dialog openDialog(RegistrationActivity screen, boolean register) {
        View signIn = screen.findViewById(R.id.registerButton);
        // The register button is found by position, as the next view in the sign-in button's
        // parent, so reordering those buttons changes what is clicked.
        ViewGroup buttons = (ViewGroup) signIn.getParent();
        (register ? buttons.getChildAt(buttons.indexOfChild(signIn) + 1) : signIn).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /** Types the email, password and user name given (in that order) and presses the dialog's button. */
    private static void submit(Dialog dialog, String... typed) {
        int[] fields = {R.id.textEmail, R.id.textPassword, R.id.textUsername};
        // Only as many fields as values are typed, and the rest keep their text, so a reused
        // dialog keeps earlier input.
        for (int i = 0; i < typed.length; i++) {
            ((EditText) dialog.findViewById(fields[i])).setText(typed[i]);
        }
        ((Button) dialog.findViewById(R.id.registerButton)).performClick();
        // Runs what the press posted to the main looper, such as auth-state callbacks, before the
        // caller asserts.
        TestHost.idle();
    }

    private static void accountExists() {
        // Creating the account also signs it in, hence the sign-out; idling flushes the callbacks
        // both calls posted, so the screen opens signed out.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("cook@example.com", "secret1");
        FirebaseAuth.getInstance().signOut();
        TestHost.idle();
    }

    @Test
    public void emailSignInClosesTheScreen() {
        accountExists();
        RegistrationActivity screen = openSignIn();
        Dialog dialog = openDialog(screen, false);
        // The spaces around the address must not stop the sign-in; the account holds the bare
        // address.
        submit(dialog, " cook@example.com ", "secret1");
        assertEquals("cook@example.com", FirebaseAuth.getInstance().getCurrentUser().getEmail());
        assertFalse(dialog.isShowing());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void registrationKeepsTheNameAndClosesTheScreen() {
        RegistrationActivity screen = openSignIn();
        Dialog dialog = openDialog(screen, true);
        submit(dialog, "new@example.com", "pass99", "Nina");
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        assertEquals("new@example.com", user.getEmail());
        assertEquals("Nina", user.getDisplayName());
        assertFalse(dialog.isShowing());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void googleFacebookAndPrivacyButtons() {
        RegistrationActivity screen = openSignIn();
        screen.findViewById(R.id.buttonGoogle).performClick();
        // Google sign-in is started for a result, so it is read from a different queue than the
        // Facebook and privacy intents.
        Intent google = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", google.getAction());

        screen.findViewById(R.id.buttonFacebookCustom).performClick();
        assertEquals("com.facebook.FacebookActivity", shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        screen.findViewById(R.id.privacybutton).performClick();
        Intent privacy = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("https://recipes-app.example/privacy.html", privacy.getDataString());
    }

    @Test
    public void emptyFieldsAndAWrongPasswordOnlyToast() {
        accountExists();
        RegistrationActivity screen = openSignIn();
        Dialog signIn = openDialog(screen, false);
        // With both fields empty the email is reported; once it is filled the password is, so the
        // checks run in field order.
        submit(signIn);
        assertEquals("Enter your email", ShadowToast.getTextOfLatestToast());
        submit(signIn, "cook@example.com");
        assertEquals("Enter your password", ShadowToast.getTextOfLatestToast());
        submit(signIn, "cook@example.com", "wrong");
        assertEquals("The password is wrong for this email address.", ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        Dialog register = openDialog(screen, true);
        // A missing name stops registration before any account is made, as the sign-in check below
        // confirms.
        submit(register, "new@example.com", "pass99");
        assertEquals("Enter your name", ShadowToast.getTextOfLatestToast());
        submit(register, "cook@example.com", "pass99", "Nina");
        assertEquals("The email address is already in use by another account.", ShadowToast.getTextOfLatestToast());
        // FirebaseAuth here completes its tasks at once, so this result is final without idling.
        assertFalse(FirebaseAuth.getInstance().signInWithEmailAndPassword("new@example.com", "pass99").isSuccessful());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(screen.isFinishing());
    }
}
