/*
 * Turns a received broadcast into a posted notification and records that it was sent. onReceive
 * reads the id, message, title and image location from the intent extras, falling back to
 * defaults, and builds a PendingIntent that reopens AppActivity. prepareBitmapIcon then decodes
 * the launcher icon on a new thread and passes it to a CompletionHandler. That handler swaps in
 * the product image from the files dir or the assets and calls showLocalNotification, which posts
 * either a custom layout or a big-picture notification. recordSend logs the send to analytics when
 * it can, otherwise appends it to a file that replayPendingSends later forwards and deletes.
 */
package org.cocos2dx.cpp;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;

public class LocalNotificationReceiver extends BroadcastReceiver
{
    /**
     * Holds the handler most recently built by onReceive; each broadcast overwrites it through
     * setCompletionHandler.
     */
    public static CompletionHandler completionHandler;

    /**
     * Forwards its arguments unchanged; it is called from the completion handler, so it runs on
     * the bitmap worker thread.
     */
    static void showLocalNotification(Context context, PendingIntent intent, int notificationID, String message, Bitmap bmpNotificationIcon, String header)
    {
        fireLocalNotification(context, intent, notificationID, message, bmpNotificationIcon, header);
    }

    // Builds and posts the notification, using a custom layout for some ids and a big picture style otherwise
    private static void fireLocalNotification(Context contextIn, PendingIntent intent, int notificationID, String message, Bitmap bmpNotificationIcon, String header){
        Notification.Builder notificationBuilder = new Notification.Builder(contextIn);

        notificationBuilder.setContentIntent(intent)
                .setSmallIcon(R.mipmap.ic_launcher).setAutoCancel(true);

        // use custom remote views for specific local notification ids
        RemoteViews customViews = getCustomRemoteView(contextIn, notificationID);
        if (customViews != null)
        {
            if (message != null && !message.isEmpty())
            {
                // A message can carry two parts split by "<br>": "Gems ready<br>Tap to collect"
                // puts "Gems ready" in textMessage and "Tap to collect" in textTap. Text after a
                // second "<br>" is dropped, and an empty message leaves the layout's own text.
                String[] parts = message.split("<br>");
                customViews.setTextViewText(R.id.textMessage, parts[0]);
                if (parts.length > 1)
                {
                    customViews.setTextViewText(R.id.textTap, parts[1]);
                }
            }
            notificationBuilder.setContent(customViews);
        }
        else
        {
            // The same bitmap serves as the large icon and the expanded picture; DEFAULT_ALL asks
            // for the default sound, vibration and lights.
            notificationBuilder.setLargeIcon(bmpNotificationIcon)
                    .setTicker(message)
                    .setWhen(System.currentTimeMillis())
                    .setContentTitle(header)
                    .setContentText(message)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setStyle(new Notification.BigPictureStyle()
                            .bigPicture(bmpNotificationIcon)
                            .bigLargeIcon(bmpNotificationIcon));
        }

        NotificationManager notificationManager = (NotificationManager) contextIn.getSystemService(Context.NOTIFICATION_SERVICE);

        // From Android O a notification needs a channel. Creating a channel whose id already
        // exists keeps its user settings, so this can run on every post.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            String channelId = contextIn.getString(R.string.default_notification_channel_id);
            String channelName = contextIn.getString(R.string.default_notification_channel_title);
            notificationManager.createNotificationChannel(new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT));

            notificationBuilder.setChannelId(channelId);
        }

        Notification notification = notificationBuilder.build();

        // Sets the auto-cancel bit directly on the built notification, the same bit
        // setAutoCancel(true) asks the builder for.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        // Posting again with the same id replaces a notification with that id that is still shown.
        notificationManager.notify(notificationID, notification);
    }

    /**
     * Only the two ids in the switch get a layout; any other id returns null, which sends
     * fireLocalNotification down the big-picture path.
     */
    private static RemoteViews getCustomRemoteView(Context ctx, int notificationID)
    {
        RemoteViews customViews = null;
        switch (notificationID)
        {
        case 684632:
            customViews = new RemoteViews(ctx.getPackageName(), R.layout.notification_uc_style_gem);
            break;
        case 684637:
            customViews = new RemoteViews(ctx.getPackageName(), R.layout.notification_uc_style_egg);
            break;
        }
        return customViews;
    }

    /**
     * The handler is called on the worker thread, so its file or asset decoding and the
     * notification post run there too, off the receiver's thread.
     */
    private static void prepareBitmapIcon(final Context ctx, final CompletionHandler handler)
    {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {

                Bitmap largeIcon = BitmapFactory.decodeResource(ctx.getResources(), R.mipmap.ic_launcher);

                if(handler != null) {
                    handler.onComplete(true, largeIcon);
                }
            }
        });
        t.start();
    }

    /**
     * Lives in the app's files dir; each line has the form "id,millis".
     */
    private static final String SEND_LOG = "notif_sends.log";
    /**
     * Caps how many lines one replay forwards; later lines are lost when the replay file is
     * deleted.
     */
    private static final int SEND_LOG_MAX_LINES = 200;

    // logs the send right away when Firebase is usable in the main process;
    // otherwise appends the id to a file that replayPendingSends reads later
    private static void recordSend(final Context ctx, int notificationID)
    {
        if (ITIWApplication.isMainProcess(ctx) && FirebaseManager.isFirebaseReady())
        {
            FirebaseManager.logAnalyticEventUsingExternalContext(ctx, "gaeLocalNotificationSend_" + notificationID, "0", "0", 1);
            return;
        }

        // The class lock orders appends against the rename in replayPendingSends, so an append
        // lands either in the old file before it is moved or in a fresh file after.
        synchronized (LocalNotificationReceiver.class)
        {
            FileOutputStream out = null;
            try
            {
                out = new FileOutputStream(new File(ctx.getFilesDir(), SEND_LOG), true);
                // Opened in append mode; id 42 writes "42," followed by the current time in
                // milliseconds and a newline.
                out.write((notificationID + "," + System.currentTimeMillis() + "\n").getBytes("UTF-8"));
            }
            catch (IOException e)
            {
                // On failure the send is only logged here, not queued.
                Log.w("LocalNotification", "recordSend failed", e);
            }
            finally
            {
                if (out != null)
                {
                    try { out.close(); } catch (IOException ignore) {}
                }
            }
        }
    }

    /**
     * Moves the log aside under the class lock, then reads the moved copy outside the lock, so
     * recordSend can start a new log during the replay.
     */
    public static void replayPendingSends(Context ctx)
    {
        if (ctx == null)
        {
            return;
        }

        File log = new File(ctx.getFilesDir(), SEND_LOG);
        File work = new File(ctx.getFilesDir(), SEND_LOG + ".replay");
        int replayed = 0;
        BufferedReader reader = null;
        synchronized (LocalNotificationReceiver.class)
        {
            if (!log.exists())
            {
                return;
            }
            // A replay file left over from an earlier run is deleted unread.
            if (work.exists())
            {
                work.delete();
            }
            // If the rename fails, the log stays in place for a later call.
            if (!log.renameTo(work))
            {
                return;
            }
        }
        try
        {
            reader = new BufferedReader(new FileReader(work));
            String line;
            while ((line = reader.readLine()) != null && replayed < SEND_LOG_MAX_LINES)
            {
                int comma = line.indexOf(',');
                // "42,1234" gives id "42"; a line with no comma is used whole, and blank lines are
                // skipped below.
                String idPart = (comma > 0) ? line.substring(0, comma) : line;
                idPart = idPart.trim();
                if (idPart.isEmpty())
                {
                    continue;
                }
                FirebaseManager.logAnalyticEventUsingExternalContext(ctx, "gaeLocalNotificationSend_" + idPart, "0", "0", 1);
                replayed++;
            }
        }
        catch (IOException e)
        {
            Log.w("LocalNotification", "replayPendingSends failed", e);
        }
        finally
        {
            if (reader != null)
            {
                try { reader.close(); } catch (IOException ignore) {}
            }
            // The replay file is deleted even after a read error, so its lines are not sent a
            // second time.
            work.delete();
        }
        if (replayed > 0)
        {
            Log.i("LocalNotification", "replayed " + replayed + " notification send event(s)");
        }
    }
    private static void setCompletionHandler(CompletionHandler completionHandler)
    {
        LocalNotificationReceiver.completionHandler = completionHandler;
    }

    @Override
    public void onReceive(final Context context, Intent intent)
    {
        // A missing id becomes 0, which is also the PendingIntent request code and the
        // notification id.
        final int notificationID = intent.hasExtra("notification_id") ? intent.getIntExtra("notification_id", 0) : 0;
        final String message = intent.hasExtra("message") ? intent.getStringExtra("message") : "Please come back";
        final String title = intent.hasExtra("title") ? intent.getStringExtra("title") : "Play";
        // product image; isDoccument "true" loads it from the files dir, otherwise from the assets
        final String productLoc = intent.hasExtra("productLoc") ? intent.getStringExtra("productLoc") : "Replace/Store/IntroScene-bg.png";
        final String isDocument = intent.hasExtra("isDoccument") ? intent.getStringExtra("isDoccument") : "true";

        Intent displayIntent = new Intent(context, AppActivity.class);
        displayIntent.putExtra("notification_id", notificationID);
        displayIntent.putExtra("notification_message", message);
        displayIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Android 12 and later require an explicit mutability flag; FLAG_UPDATE_CURRENT replaces
        // the extras of an existing PendingIntent with the same request code.
        int pendingIntentFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT;
        // Using the notification id as the request code gives each id its own PendingIntent.
        final PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationID, displayIntent, pendingIntentFlags);

        CompletionHandler handler = new CompletionHandler() {
            @Override
            public void onComplete(boolean success, Bitmap bitmap) {

                // The bitmap passed in is the launcher icon; a product image replaces it when
                // productLoc is set. decodeFile returns null for a missing or unreadable file,
                // which leaves the notification without a picture.
                if(productLoc != null && !productLoc.equals(""))
                {
                    if(isDocument != null && isDocument.equals("true"))
                    {
                        File file = new File(context.getFilesDir() + "/" + productLoc);
                        String absolutePath = file.getAbsolutePath();
                        bitmap = BitmapFactory.decodeFile(absolutePath);
                    }
                    else
                    {
                        final AssetManager assets = context.getAssets();
                        try {
                            InputStream image = assets.open(productLoc);
                            bitmap = BitmapFactory.decodeStream(image);
                            image.close();
                        }
                        catch(IOException ex)
                        {
                            ex.printStackTrace();
                        }
                    }
                }

                showLocalNotification(context, pendingIntent, notificationID, message, bitmap, title);

            }
        };

        setCompletionHandler(handler);
        prepareBitmapIcon(context, handler);

        // Runs right after the worker thread starts and does not wait for the notification to be
        // posted.
        recordSend(context, notificationID);
    }
}
