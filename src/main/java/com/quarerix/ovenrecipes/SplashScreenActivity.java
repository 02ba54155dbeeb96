/*
 * Shows a loading screen while it may refresh a language-specific update JSON from Firebase
 * Storage into the app's data directory. It then loads the recipes into the application's
 * ArrayStore and opens HomeActivity. The readyToNavigate and hasNavigated flags are shared by the
 * download callbacks and a 10-second fallback timer. Navigation waits while a download runs, and
 * the first path to find the screen ready and not yet navigated opens the home screen, after which
 * the others do nothing. A successfully downloaded file is marked read-only, and later launches
 * treat a read-only file as a complete copy to compare against the remote update time.
 */
package com.quarerix.ovenrecipes;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.wang.avi.AVLoadingIndicatorView;

import app.recipes.RecipeLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SplashScreenActivity extends AppCompatActivity{

    /**
     * Starts as true so the offline path and the timer can navigate; only a running download sets
     * it to false.
     */
    boolean readyToNavigate=true;
    /**
     * Set before loading begins, so any later caller of navigateToHome or the timer does nothing.
     */
    boolean hasNavigated=false;

    SharedPreferences premiumPreferences;
    private FirebaseAnalytics analytics;

    String noAdsProductId = "no_ads_app";
    Context appContext;
    List skuList;

    /**
     * With a connected active network it tries the update; otherwise it goes straight to
     * navigateToHome.
     */
    public void checkConnectionAndUpdate() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo =
                connectivityManager.getActiveNetworkInfo();
        if ((networkInfo != null) && networkInfo.isConnected())
            downloadUpdateFile();
        else
            navigateToHome();
    }

    public void downloadUpdateFile(){

        StorageReference storageRef = FirebaseStorage.getInstance().getReference().child(String.valueOf(getText(R.string.path_to_update)));
        final String language = getResources().getConfiguration().locale.getLanguage();
        // The languages uk, ru, kk, az and be select updateru.json, and every other language
        // selects updateen.json. For example, "de" gives updateen.json.
        boolean ru = language.equals("uk")|language.equals("ru")|language.equals("kk")|language.equals("az");
        boolean usesRuFile = language.equals("be")|ru;
        final String fileName = usesRuFile ? "updateru.json" : "updateen.json";
        // Each language file has its own copy in the data directory, so switching language does
        // not overwrite the other copy.
        final File updateFile = new File(getApplicationInfo().dataDir, fileName);

       // A read-only file is a finished download; a missing or writable one is fetched again
       if (!updateFile.exists()||((updateFile.exists()& updateFile.canWrite()))){

           ConnectivityManager connectivityManager =
                   (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
           NetworkInfo networkInfo =
                   connectivityManager.getActiveNetworkInfo();
           if ((networkInfo != null) && networkInfo.isConnected()) {
               try {
                   // If creation fails, navigateToHome runs while readyToNavigate is still true,
                   // so navigation starts and the later download callbacks find hasNavigated
                   // already set.
                   updateFile.createNewFile();
               } catch (IOException e) {
                   e.printStackTrace();
                   navigateToHome();
               }

               FileDownloadTask downloadTask = storageRef.getFile(updateFile);
               // While the flag is false, the 10-second timer skips navigation, so a slow download
               // is waited for and its callbacks navigate instead.
               readyToNavigate=false;
               downloadTask.addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {

                   @Override
                   public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                       // Read-only marks the copy as complete; the later branch relies on this
                       // when it compares modification times.
                       updateFile.setReadOnly();
                       readyToNavigate=true;
                       navigateToHome();
                   }
               }).addOnFailureListener(new OnFailureListener() {
                   @Override
                   public void onFailure(@NonNull Exception e) {

                       // A failed download removes the partial file, so it stays missing and is
                       // fetched again on the next launch.
                       updateFile.delete();
                        readyToNavigate=true;
                       navigateToHome();
                   }
               });
           }else{
               readyToNavigate=true;
               navigateToHome();
           }
       }else if(updateFile.exists()&!updateFile.canWrite()){

            // For a complete local copy, the remote file's update time is compared with the local
            // modification time. A remote time of T+1000 ms against a local T triggers a new
            // download. No flag is cleared while metadata is pending, so the timer may still
            // navigate first.
            storageRef.getMetadata().addOnSuccessListener(new OnSuccessListener<StorageMetadata>() {
                @Override
                public void onSuccess(StorageMetadata storageMetadata) {
                    long fireTime=storageMetadata.getUpdatedTimeMillis();
                    if (fireTime>updateFile.lastModified()) {
                        // The read-only copy is deleted and recreated empty before the download
                        // writes into it.
                        updateFile.delete();
                        try {
                            updateFile.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                            navigateToHome();
                        }
                        readyToNavigate=false;
                        storageRef.getFile(updateFile).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                            @Override
                            public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                                updateFile.setReadOnly();
                                readyToNavigate=true;
                                navigateToHome();
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                updateFile.delete();
                                readyToNavigate=true;
                                navigateToHome();
                            }
                        });
                    }else {
                        readyToNavigate=true;
                        navigateToHome();
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {
                    // When the metadata can't be read, the existing copy is kept and navigation
                    // goes ahead.
                    readyToNavigate=true;
                    navigateToHome();
                }
            });
        }


    }
    /**
     * Runs at most once, guarded by the two flags. It loads the recipes synchronously into the
     * recipes field of the application object, which must be an ArrayStore for the cast to work.
     * It opens HomeActivity after 3 seconds and finishes the splash screen.
     */
    public void navigateToHome() {

        if (readyToNavigate&!hasNavigated) {
            hasNavigated=true;
            RecipeLoader recipeLoader=new RecipeLoader(appContext);
           ArrayStore arrayStore=((ArrayStore) getApplicationContext());
           arrayStore.recipes=recipeLoader.loadRecipes();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent mainIntent = new Intent(SplashScreenActivity.this, HomeActivity.class);
                    SplashScreenActivity.this.startActivity(mainIntent);
                    System.gc();
                    SplashScreenActivity.this.finish();
                }
            }, 3000);}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        appContext=this;
        // Locks the current orientation, so a rotation does not recreate the activity and rerun
        // the update check and the timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        analytics = FirebaseAnalytics.getInstance(this);

        AVLoadingIndicatorView loadingIndicator= findViewById(R.id.avi);
        loadingIndicator.show();
        skuList = new ArrayList();
        skuList.add(noAdsProductId);

        premiumPreferences = getSharedPreferences("premium", MODE_PRIVATE);


        checkConnectionAndUpdate();


        // Fallback timer, 10 seconds after onCreate, that does the same steps as navigateToHome
        // but without the extra 3-second delay. It acts only if no download is running and
        // navigation has not happened yet.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (readyToNavigate&!hasNavigated) {
                    hasNavigated=true;
                    RecipeLoader recipeLoader=new RecipeLoader(appContext);
                    ArrayStore arrayStore=((ArrayStore) getApplicationContext());
                    arrayStore.recipes=recipeLoader.loadRecipes();
                    Intent mainIntent = new Intent(SplashScreenActivity.this, HomeActivity.class);
                    SplashScreenActivity.this.startActivity(mainIntent);
                    System.gc();
                    SplashScreenActivity.this.finish();
                }
            }
        }, 10000);

    }



    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    /**
     * The back key is ignored, so the splash screen can't be left before navigation.
     */
    @Override
    public void onBackPressed() {
    }
}
