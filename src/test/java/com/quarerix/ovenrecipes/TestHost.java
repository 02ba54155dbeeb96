package com.quarerix.ovenrecipes;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.List;

/**
 * What the tests share: the servers start empty for each test (the in-memory database, its
 * listeners and the accounts live for the JVM, which Robolectric reuses across tests), and the
 * main looper runs what the app posted.
 */
public final class TestHost {

    private TestHost() {
    }

    public static void resetServers() throws Exception {
        Class<?> tree = Class.forName("com.google.firebase.database.MemoryTree");
        Field watches = tree.getDeclaredField("WATCHES");
        watches.setAccessible(true);
        ((List<?>) watches.get(null)).clear();
        FirebaseDatabase.getInstance().getReference().setValue(null);
        Field auth = FirebaseAuth.class.getDeclaredField("instance");
        auth.setAccessible(true);
        auth.set(null, null);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Leaves the screen and comes back to it, twice. */
    static void leaveAndReturnTwice(ActivityController<?> screen) {
        for (int i = 0; i < 2; i++) {
            screen.pause().stop().restart().resume(); // restart() starts the screen too
            idle();
        }
    }

    /** How many value listeners the database holds at a path such as "Favorites/<uid>". */
    @SuppressWarnings("unchecked")
    public static int watchers(String path) throws Exception {
        Field watches = Class.forName("com.google.firebase.database.MemoryTree").getDeclaredField("WATCHES");
        watches.setAccessible(true);
        int count = 0;
        for (Object watch : (List<?>) watches.get(null)) {
            Field at = watch.getClass().getDeclaredField("path");
            at.setAccessible(true);
            count += String.join("/", (List<String>) at.get(watch)).equals(path) ? 1 : 0;
        }
        return count;
    }

    /** The value stored at a database path such as "Favorites/<uid>". */
    static Object dbValue(String path) {
        return readNode(FirebaseDatabase.getInstance().getReference().child(path));
    }

    /** The value stored at a database node, read as the app reads it. */
    public static Object readNode(DatabaseReference node) {
        final Object[] value = new Object[1];
        node.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return value[0];
    }
}
