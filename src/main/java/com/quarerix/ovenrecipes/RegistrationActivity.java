/*
 * Signs a user in or registers them with Firebase Authentication through Google, Facebook, or
 * email and password. Google and Facebook logins each produce a provider token that is exchanged
 * for a Firebase credential. The email paths go through dialogs built on demand, and their fields
 * are kept in shared fields. Leaving the screen after a sign-in is left to the auth state
 * listener, which is active only between onStart and onStop. Every failed Firebase task shows its
 * exception's localized message as a toast.
 */
package com.quarerix.ovenrecipes;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.UserProfileChangeRequest;

import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;

public class RegistrationActivity extends AppCompatActivity{
    private FirebaseAuth auth;
    private FirebaseAuth.AuthStateListener authListener;
    /**
     * Request code for the Google sign-in intent. startGoogleSignIn sets it to 1, and
     * onActivityResult compares against it; any other code is handed to the Facebook callback
     * manager.
     */
    int requestCode;

    GoogleApiClient googleApiClient;
    GoogleSignInOptions gso;

    CallbackManager callbackManager;
    /**
     * Holds the email dialog opened most recently, and each new dialog replaces it. The auth
     * listener and createUserWithEmail dismiss whatever it holds at that moment.
     */
    Dialog dialog;
    /**
     * Set to this activity in onCreate; the toasts and drawables below depend on it, so it is null
     * before onCreate runs.
     */
    Context context;

    /**
     * The layout's own Facebook view. onClickFacebook forwards its clicks to facebookLoginButton,
     * the SDK button that carries the registered login callback.
     */
    RelativeLayout facebookCustomButton;
    com.facebook.login.widget.LoginButton facebookLoginButton;

    /**
     * Reassigned each time a dialog opens; the sign-in dialog sets only email and password, so
     * usernameField keeps whatever the last registration dialog left.
     */
    EditText emailField;
    EditText passwordField;
    EditText usernameField;

    /**
     * Turns the Google ID token into a Firebase credential and signs in; the access token argument
     * is null because onCreate requests only an ID token. Success needs no handling here because
     * the auth listener reacts to the new user.
     */
    private void firebaseAuthWithGoogle(GoogleSignInAccount account) {

        AuthCredential authCredential = GoogleAuthProvider.getCredential(account.getIdToken(), null);

        auth.signInWithCredential(authCredential)
                .addOnCompleteListener(this, new OnCompleteListener() {
                    @Override
                    public void onComplete(@NonNull Task task) {


                        if (!task.isSuccessful()) {
                            String msg = String.valueOf(task.getException().getLocalizedMessage());
                            Toast toast1 = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
                            // Text toasts can return null from getView on recent Android versions,
                            // so the message view is centered only when it exists.
                            TextView v = toast1.getView() == null ? null : toast1.getView()
                                    .findViewById(android.R.id.message);
                            if (v != null)
                                v.setGravity(Gravity.CENTER);
                            toast1.show();
                        }
                    }
                });
    }

    /**
     * Same flow as the Google path, but the credential is built from the token string of the
     * Facebook access token.
     */
    private void firebaseAuthWithFacebook(com.facebook.AccessToken accessToken) {

        AuthCredential authCredential = FacebookAuthProvider.getCredential(accessToken.getToken());

        auth.signInWithCredential(authCredential)
                .addOnCompleteListener(this, new OnCompleteListener() {
                    @Override
                    public void onComplete(@NonNull Task task) {


                        if (!task.isSuccessful()) {
                            String msg = String.valueOf(task.getException().getLocalizedMessage());
                            Toast toast1 = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
                            TextView v = toast1.getView() == null ? null : toast1.getView()
                                    .findViewById(android.R.id.message);
                            if (v != null)
                                v.setGravity(Gravity.CENTER);
                            toast1.show();
                        }
                    }
                });


    }

    /**
     * Starts the Google account picker; its result returns to onActivityResult under request code
     * 1.
     */
    private void startGoogleSignIn(){
        Intent googleSignInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        requestCode=1;
        startActivityForResult(googleSignInIntent,requestCode);
    }

    /**
     * Creates the account, and on success sets the display name in a separate profile update whose
     * result is only logged. Firebase signs the new user in, so the auth listener then closes the
     * screen.
     */
    public void createUserWithEmail(String email, String password, String username) {
        auth.createUserWithEmailAndPassword(email, password)
                .addOnCompleteListener(this, new OnCompleteListener() {
                    @Override
                    public void onComplete(@NonNull Task task) {
                        Log.d("tag", "createUserWithEmail:onComplete:" + task.isSuccessful());

                        if (task.isSuccessful()) {
                            UserProfileChangeRequest profileUpdates = new UserProfileChangeRequest.Builder()
                                    .setDisplayName(username)
                                    .build();

                            // getCurrentUser is read only after creation succeeded, when the newly
                            // created user is the signed-in one.
                            auth.getCurrentUser().updateProfile(profileUpdates)
                                    .addOnCompleteListener(new OnCompleteListener() {
                                        @Override
                                        public void onComplete(@NonNull Task task) {
                                            if (task.isSuccessful()) {
                                                Log.d("", "User profile updated.");
                                            }
                                        }
                                    });
                            // The dialog closes at once, without waiting for the profile update to
                            // finish.
                            dialog.dismiss();
                        }

                        // On failure the dialog stays open, so the user can correct the fields and
                        // press register again.
                        if (!task.isSuccessful()) {
                            String msg = String.valueOf(task.getException().getLocalizedMessage());
                            Toast toast1 = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
                            TextView v = toast1.getView() == null ? null : toast1.getView()
                                    .findViewById(android.R.id.message);
                            if (v != null)
                                v.setGravity(Gravity.CENTER);
                            toast1.show();

                        }
                    }
                });
    }

    /**
     * Must run after setContentView, because it looks up R.id.toolbar in the inflated layout. The
     * navigation icon behaves like the back key.
     */
    public void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_left_grey600_24dp);
        toolbar.setTitle(getText(R.string.textSignIn));
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        toolbar.setTitleTextColor(Color.WHITE);

    }

    /**
     * Email sign-in used by the dialog opened from the screen's register button. Success is
     * handled by authListener, which also closes the dialog.
     */
    public void signInWithEmail(String email, String password) {

        auth.signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(RegistrationActivity.this, new OnCompleteListener() {
                    @Override
                    public void onComplete(@NonNull Task task) {
                        Log.d("", "signInWithEmail:onComplete:" + task.isSuccessful());

                        if (!task.isSuccessful()) {
                            String msg = String.valueOf(task.getException().getLocalizedMessage());
                            // The full exception goes to the log, while the user sees only its
                            // localized message.
                            Log.w("", "signInWithEmail", task.getException());
                            Toast toast1 = Toast.makeText(RegistrationActivity.this, msg, Toast.LENGTH_SHORT);
                            TextView v = toast1.getView() == null ? null : toast1.getView()
                                    .findViewById(android.R.id.message);
                            if (v != null)
                                v.setGravity(Gravity.CENTER);
                            toast1.show();

                        }

                    }
                });
    }

    /**
     * Results from Google sign-in are matched by request code, and a failed result, such as a
     * cancelled picker, is dropped without a message. Every other code goes to callbackManager, so
     * the Facebook SDK can call onSuccess, onCancel or onError.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // this.requestCode is the field set by startGoogleSignIn, not the parameter of the same
        // name.
        if (requestCode==this.requestCode){
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                GoogleSignInAccount account = result.getSignInAccount();
                firebaseAuthWithGoogle(account);
            }
        }else
            callbackManager.onActivityResult(requestCode,resultCode,data);
    }

    /**
     * Only the custom Facebook view triggers the SDK login button; a click from any other view is
     * ignored.
     */
    public void onClickFacebook(View v) {
                       if (v == facebookCustomButton)
                    facebookLoginButton.performClick();
    }

    /**
     * Builds and shows the registration dialog with email, password and username fields. The
     * dialog replaces the one held in dialog.
     */
    public void onClickRegEmail(View v) {
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_register_email);
        dialog.setCancelable(true);
        Button registerButton = dialog.findViewById(R.id.registerButton);
        Button cancelButton = dialog.findViewById(R.id.buttonCancel);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        emailField = dialog.findViewById(R.id.textEmail);
        passwordField = dialog.findViewById(R.id.textPassword);
        usernameField = dialog.findViewById(R.id.textUsername);

        // Below Lollipop the three fields get a holo-style background; on newer versions the
        // layout's own background is kept.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            emailField.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.apptheme_edit_text_holo_light));
            passwordField.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.apptheme_edit_text_holo_light));
            usernameField.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.apptheme_edit_text_holo_light));
        }

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in the order email, password, username, and only the first empty
                // field gets its toast. For example, an empty email with a filled password shows
                // only textNoEmail. Only the email is trimmed; password and username are sent as
                // typed.
                if (emailField.length() > 0) {
                if (passwordField.length() > 0) {
                    if (usernameField.length()>0) {
                        createUserWithEmail(String.valueOf(emailField.getText()).trim(), String.valueOf(passwordField.getText()),String.valueOf(usernameField.getText()));
                        // toggleSoftInput flips the keyboard's state, which hides it while it is
                        // open after typing.
                        InputMethodManager inputMethodManager =
                                (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                    }else Toast.makeText(context, getText(R.string.textNoUsername),Toast.LENGTH_LONG).show();
                } else Toast.makeText(context, getText(R.string.textNoPassword),Toast.LENGTH_LONG).show();
                } else Toast.makeText(context, getText(R.string.textNoEmail),Toast.LENGTH_LONG).show();
            }
        });
        dialog.show();
    }

    /**
     * context is set before setupToolbar and before any click can open a dialog that uses it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        context=this;
        setupToolbar();


        auth = FirebaseAuth.getInstance();

        // Configure Google Sign In
        gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(getString(R.string.default_web_client_id)).requestEmail().build();
        // The options request an ID token for the web client id, which firebaseAuthWithGoogle
        // needs, and the user's email. The client is connected in onStart and disconnected in
        // onStop.
        googleApiClient = new GoogleApiClient.Builder(this).addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();

        // Firebase calls this when the listener is added and on each change of sign-in state. A
        // user who is already signed in when onStart runs therefore closes the screen straight
        // away.
        authListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                FirebaseUser user = firebaseAuth.getCurrentUser();

                if (user != null) {
                    // An open sign-in or registration dialog closes with the screen.
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                 // Leaves the screen as if the back key were pressed; this runs only when a user
                 // is present.
                 onBackPressed();
                }
            }
        };


        RelativeLayout buttonGoogle = findViewById(R.id.buttonGoogle);
                       buttonGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startGoogleSignIn();
            }
        });

        facebookCustomButton = findViewById(R.id.buttonFacebookCustom);
        // The callback manager must exist before registerCallback. It receives the login result
        // through onActivityResult.
        callbackManager = CallbackManager.Factory.create();
        facebookLoginButton = findViewById(R.id.buttonFacebook);
        // Asks Facebook for the email and public_profile read permissions.
        facebookLoginButton.setReadPermissions("email", "public_profile");
               facebookLoginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                firebaseAuthWithFacebook(loginResult.getAccessToken());
            }
            // Cancellation and errors from Facebook login are ignored, with no message shown.
            @Override
            public void onCancel() {
            }
            @Override
            public void onError(FacebookException error) {

            }
        });

        Button registerButton = findViewById(R.id.registerButton);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds the sign-in dialog, whose layout has only email and password fields.
                dialog = new Dialog(RegistrationActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_enter_email);
                dialog.setCancelable(true);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                Button registerButton = dialog.findViewById(R.id.registerButton);
                Button cancelButton = dialog.findViewById(R.id.buttonCancel);
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                emailField = dialog.findViewById(R.id.textEmail);
                passwordField = dialog.findViewById(R.id.textPassword);

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    emailField.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.apptheme_edit_text_holo_light));
                    passwordField.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.apptheme_edit_text_holo_light));
                }
                registerButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // An empty email is reported before an empty password. signInWithEmail
                        // runs only when both fields have text, with the email trimmed and the
                        // password left as typed.
                        if (emailField.length() > 0) {
                            if (passwordField.length() > 0) {
                                signInWithEmail(String.valueOf(emailField.getText()).trim(), String.valueOf(passwordField.getText()));
                                InputMethodManager inputMethodManager =
                                        (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                            } else
                                Toast.makeText(context, getText(R.string.textNoPassword),Toast.LENGTH_LONG).show();
                        } else
                            Toast.makeText(context, getText(R.string.textNoEmail),Toast.LENGTH_LONG).show();

                    }
                });
                dialog.show();
            }
        });

        // Opens the privacy page in whichever app handles ACTION_VIEW for that URI.
        findViewById(R.id.privacybutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse("https://recipes-app.example/privacy.html");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
    }

    /**
     * Pairs with onStop, which undoes both steps, so the auth listener can close the screen only
     * while the activity is started.
     */
    @Override
    public void onStart() {
        super.onStart();
googleApiClient.connect();
        auth.addAuthStateListener(authListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (authListener != null) {
            auth.removeAuthStateListener(authListener);
        }
        googleApiClient.disconnect();
    }
}
