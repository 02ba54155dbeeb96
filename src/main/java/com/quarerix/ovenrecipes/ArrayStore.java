/*
 * Application class that installs MultiDex when the base context is attached and turns on Firebase
 * Realtime Database disk persistence at startup.
 */
package com.quarerix.ovenrecipes;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;

public class ArrayStore extends Application {
  public ArrayList<Recipes> recipes;

  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(base);
    MultiDex.install(this);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Persistence has to be enabled before any other database use, so it is set here in onCreate.
    FirebaseDatabase.getInstance().setPersistenceEnabled(true);
  }
}
