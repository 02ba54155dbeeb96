/*
 * Delivers one data message straight to the messaging service, then checks that its "recipe" value
 * lands in recipeId and that the payload map is logged under MyFirebaseMsgService.
 */
package com.quarerix.ovenrecipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** A push message is logged and its "recipe" value kept. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    @Test
    public void messageIsLoggedAndItsRecipeKept() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);

        // The builder's argument is only the recipient; the data map holds the single pair
        // recipe=42.
        service.onMessageReceived(new RemoteMessage.Builder("to").addData("recipe", "42").build());

        assertEquals("42", service.recipeId);
        assertTrue(ShadowLog.getLogsForTag("MyFirebaseMsgService").stream()
                .anyMatch(log -> log.msg.equals("Message data payload: {recipe=42}")));
    }
}
