/*
 * Sends broadcasts to LocalNotificationReceiver under Robolectric and checks both the
 * notifications it posts and the analytics record it keeps of each send. The first test depends on
 * its order. Sends made before AppActivity starts are kept in notif_sends.log, the activity start
 * replays and deletes that file, and later sends reach analytics directly. The second test writes
 * the files itself and calls replayPendingSends.
 */
package org.cocos2dx.cpp;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final ShadowNotificationManager nm = shadowOf(manager);

    /**
     * setClass makes the broadcast explicit. Each round idles the main looper so the receiver's
     * posted work runs. After 10 s of real time the method returns null, so a missing notification
     * fails at the caller's first dereference.
     */
    private Notification send(int id, Intent extras) throws Exception {
        app.sendBroadcast(extras.setClass(app, LocalNotificationReceiver.class).putExtra("notification_id", id));
        long end = System.currentTimeMillis() + 10_000;
        while (nm.getNotification(id) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return nm.getNotification(id);
    }

    private static String events() {
        return WebViewGateTest.logs("FirebaseAnalytics");
    }

    @Test
    public void broadcastPostsNotificationAndRecordsSend() throws Exception {
        // The test expects the layout to be picked by id, gem for 684632 and egg for 684637. It
        // also expects a message to be split at "<br>" into the message line and the tap line.
        Notification gem = send(684632, new Intent().putExtra("message", "Gem ready<br>Tap to open"));
        assertEquals(R.layout.notification_uc_style_gem, gem.contentView.getLayoutId());
        View v = gem.contentView.apply(app, null);
        assertEquals("Gem ready", ((TextView) v.findViewById(R.id.textMessage)).getText().toString());
        assertEquals("Tap to open", ((TextView) v.findViewById(R.id.textTap)).getText().toString());
        assertEquals(R.layout.notification_uc_style_egg, send(684637, new Intent()).contentView.getLayoutId());
        String channel = app.getString(R.string.default_notification_channel_id);
        assertEquals(channel, gem.getChannelId());
        assertNotNull(manager.getNotificationChannel(channel));
        assertEquals(AppActivity.class.getName(), shadowOf(gem.contentIntent).getSavedIntent().getComponent().getClassName());

        // Writes a 7x3 PNG into the files directory, which is where productLoc "p.png" is looked
        // up. The width of 7 checked below proves that this file was loaded.
        Bitmap.createBitmap(7, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(new File(app.getFilesDir(), "p.png")));
        Notification big = send(5, new Intent().putExtra("message", "m").putExtra("title", "T").putExtra("productLoc", "p.png").putExtra("isDoccument", "true"));
        // With a picture the big-picture style is used, so there is no custom content view.
        assertNull(big.contentView);
        assertEquals(7, ((Bitmap) big.extras.getParcelable(Notification.EXTRA_PICTURE)).getWidth());
        assertEquals("m", big.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Cancelling id 5 first makes the next send wait for the new notification instead of
        // returning the old one at once.
        manager.cancel(5);
        // An empty productLoc is accepted, and the message is carried into the tap intent as
        // notification_message.
        Notification again = send(5, new Intent().putExtra("message", "n").putExtra("productLoc", ""));
        assertEquals("n", shadowOf(again.contentIntent).getSavedIntent().getStringExtra("notification_message"));
        Notification none = send(0, new Intent());
        assertEquals("Please come back", none.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Play", none.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // Firebase is not ready before the activity starts: sends wait in the file, replayed on start.
        File log = new File(app.getFilesDir(), "notif_sends.log");
        // Each record starts with the id and a comma, in send order, so the file begins with the
        // first id sent.
        assertTrue(new String(Files.readAllBytes(log.toPath())).startsWith("684632,"));
        assertFalse(events().contains("gaeLocalNotificationSend"));
        Robolectric.buildActivity(AppActivity.class).setup();
        // The trailing space pins the exact id, so a longer id starting with the same digits
        // cannot match.
        assertTrue(events().contains("gaeLocalNotificationSend_684632 "));
        assertTrue(events().contains("gaeLocalNotificationSend_0 "));
        assertFalse(log.exists());
        // Once the activity has started, a send is recorded at once and no log file is made.
        send(9, new Intent());
        assertTrue(events().contains("gaeLocalNotificationSend_9 "));
        assertFalse(log.exists());
    }

    @Test
    public void replayCapsSkipsBlankIdsAndDropsWorkFile() throws Exception {
        File dir = app.getFilesDir();
        // The " ,1" line has a blank id and is skipped, while "x" has no comma and still replays
        // as id x. With ids 1 to 205 that makes 206 records, and the cap of 200 keeps x and 1 to
        // 199.
        StringBuilder sb = new StringBuilder(" ,1\nx\n");
        for (int i = 1; i <= 205; i++) sb.append(i).append(",1\n");
        Files.write(new File(dir, "notif_sends.log").toPath(), sb.toString().getBytes());
        // A leftover replay work file is neither replayed nor kept.
        Files.write(new File(dir, "notif_sends.log.replay").toPath(), "777,1\n".getBytes());
        LocalNotificationReceiver.replayPendingSends(app);
        String ev = events();
        assertEquals(200, ev.split("gaeLocalNotificationSend_").length - 1);
        assertTrue(ev.contains("_x ") && ev.contains("_199 ") && !ev.contains("_200 ") && !ev.contains("_777 "));
        assertArrayEquals(new String[0], dir.list((d, n) -> n.startsWith("notif_sends")));
    }
}
