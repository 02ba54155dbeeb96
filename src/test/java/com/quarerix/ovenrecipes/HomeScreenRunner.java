package com.quarerix.ovenrecipes;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.internal.FacebookInitProvider;
import com.google.android.material.tabs.TabLayout;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.Nameable;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app in its host, Robolectric, and prints what Home shows. It plays only the host's
 * part: Android creates ArrayStore (from the manifest) and the launcher activity, Facebook's init
 * provider runs, time passes, and the activity that the app asked for is started from its intent.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenRunner {

    /** The host's part of a start: returns Home, opened from the intent that the splash sent. */
    static HomeActivity startApp() {
        return launch().get();
    }

    /** The same start, returning Home's lifecycle as the host drives it. */
    static ActivityController<HomeActivity> launch() {
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, next).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    @Test
    public void printHome() {
        HomeActivity home = startApp();
        TabLayout tabs = home.findViewById(R.id.tabs);
        StringBuilder tabLabels = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            tabLabels.append(i > 0 ? " | " : "").append(((TextView) tabs.getTabAt(i).getCustomView()).getText());
        }
        System.out.println("Tabs: " + tabLabels);

        RecyclerView rows = home.findViewById(R.id.recycleView);
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            rows.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            View row = rows.findViewHolderForAdapterPosition(i).itemView;
            TextView category = row.findViewById(R.id.nameCategory);
            if (category == null) {
                continue; // the footer
            }
            System.out.println("Category: " + category.getText());
            for (int id : new int[] {R.id.textTitle1, R.id.textTitle2, R.id.textTitle3}) {
                System.out.println("    " + ((TextView) row.findViewById(id)).getText());
            }
        }

        System.out.println("Drawer:");
        for (IDrawerItem item : home.drawerResult.getDrawerItems()) {
            if (item instanceof Nameable) {
                System.out.println("    " + ((Nameable) item).getName().getText(home));
            }
        }
    }
}
