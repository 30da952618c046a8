/*
 * Builds and posts one status-bar notification, always under id 1001, and cancels it on request.
 * Tapping it launches a package, opens a store URL or views a web URL, depending on which send
 * method posted it. Both send methods make a PendingIntent and pass it to buildNotification. That
 * method picks Notification.Builder or the bare Notification constructor by API level and adds the
 * app's own icon, decoded with createDecodeOptions and resized by scaleBitmap to 48 dp from
 * dpToPx. Because every post and clearNotification share id 1001, a new notification replaces the
 * current one, and failures in the public methods are logged, not thrown.
 */
package com.lorrivia.host.drm;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;

class NotificationHelper {

    /**
     * Converts dp to pixels using the horizontal physical density xdpi over the 160 baseline; for
     * example xdpi 320 gives scale 2.0, so 48 dp becomes 96 px, and Math.round turns a fractional
     * result such as 47.6 into 48.
     */
    private static int dpToPx(Context context, int dp)
    {
        float scale = context.getResources().getDisplayMetrics().xdpi/160;
        return Math.round(dp*scale);
    }

    /**
     * Each newer Builder call sits behind an SDK_INT check, which is what the NewApi suppression
     * relies on; any exception raised while building propagates to the sending method's catch.
     */
    @SuppressLint("NewApi")
    private static Notification buildNotification(Context context, String title, String message, PendingIntent pendingIntent)
    {
        Notification notification = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            Notification.Builder notificationBuilder = new Notification.Builder(context);
            notificationBuilder.setWhen(System.currentTimeMillis());
            notificationBuilder.setSmallIcon(android.R.drawable.ic_dialog_alert);
            notificationBuilder.setContentTitle(title);
            // From Jelly Bean on, the message goes to the sub-text line while the content text
            // holds the app label; older builders lack setSubText, so the message is merged into
            // the content text below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                notificationBuilder.setSubText(message);
            notificationBuilder.setOngoing(false);
            notificationBuilder.setOnlyAlertOnce(true);
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setContentIntent(pendingIntent);
            String packageLabel = context.getString(context.getApplicationInfo().labelRes);
            notificationBuilder.setContentText(packageLabel);
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                // Adds the colon separator only when the label has visible characters: label
                // "Notes" and message "Expired" give "Notes: Expired", while a blank label adds no
                // separator before the message.
                String delimeter = (packageLabel != null && packageLabel.trim().length() > 0) ? ": " : "";
                notificationBuilder.setContentText(packageLabel + delimeter + message);
            }

            // Null here, from a failed or throwing decode, skips the large icon so only the small
            // alert icon is shown.
            Bitmap largeIcon = loadAppIcon(context);
            if (largeIcon != null)
            {
                // Forces the icon to 48 dp in both directions, whatever its original aspect ratio.
                largeIcon = scaleBitmap(largeIcon, dpToPx(context, 48), dpToPx(context, 48));
                notificationBuilder.setLargeIcon(largeIcon);
                notificationBuilder.setSmallIcon(android.R.drawable.ic_dialog_alert);
            }

            // build() exists only from Jelly Bean; getNotification() serves as the older
            // equivalent on Honeycomb through Ice Cream Sandwich.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                notification = notificationBuilder.build();
            else
                notification = notificationBuilder.getNotification();
            // Sets the auto-cancel flag directly on the result too, so a tap removes the
            // notification whichever builder method produced it.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
        }
        else
        {
            // Below Honeycomb only the intent, a system overlay icon and auto-cancel are set;
            // title and message are not applied on this path.
            notification = new Notification();
            notification.contentIntent = pendingIntent;
            notification.icon = android.R.drawable.ic_notification_overlay;
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
        }

        return notification;
    }

    /**
     * Decodes the application's icon resource to a bitmap; any exception is swallowed and, like a
     * failed decode, yields null.
     */
    private static Bitmap loadAppIcon(Context context)
    {
        Bitmap drawable = null;

        try
        {
            final int iconId = context.getApplicationInfo().icon;
            BitmapFactory.Options options = createDecodeOptions();
            drawable = BitmapFactory.decodeResource(context.getResources(), iconId, options);
        }
        catch(Exception e){}

        return drawable;
    }

    /**
     * Resizes to exactly w by h with independent x and y factors, so aspect ratio is not kept;
     * e.g. a 192x144 icon scaled to 96x96 uses factors 0.5 and about 0.667. Filtering is off, so
     * pixels are sampled without smoothing.
     */
    private static Bitmap scaleBitmap(Bitmap image, int w, int h)
    {
        int width = image.getWidth();
        int height = image.getHeight();
        float newWidth = w;
        float newHeight = h;

        // calculate the scale
        float scaleWidth = newWidth / width;
        float scaleHeight = newHeight / height;

        // createa matrix for the manipulation
        Matrix matrix = new Matrix();
        // resize the bit map
        matrix.postScale(scaleWidth, scaleHeight);

        // recreate the new Bitmap
        Bitmap resizedBitmap = Bitmap.createBitmap(image, 0, 0, width, height, matrix, false);

        return resizedBitmap;
    }

    /**
     * Decode settings for the app icon: full 32-bit ARGB, dithering, a 16 KB scratch buffer, and
     * density scaling so the bitmap suits the screen before scaleBitmap resizes it.
     */
    private static BitmapFactory.Options createDecodeOptions()
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDither = true;
        options.inScaled = true;
        options.inTempStorage = new byte[16 * 1024];
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inPurgeable = true;

        return options;
    }

    /**
     * Cancels whatever either send method last posted under id 1001; cancelling when nothing is
     * showing has no effect.
     */
    public static void clearNotification(Context context)
    {
        try
        {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(1001);
        }
        catch(Exception e)
        {
            Logger.printStackTrace(e);
        }
    }

    public static void sendStoreNotification(Context context, String installUri, String title, String message)
    {
        try
        {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            PackageManager packageManager = context.getPackageManager();
            // installUri is used as a package name here. Where that package has no launcher
            // activity, the notification opens the store's page instead.
            Intent intent = packageManager.getLaunchIntentForPackage(installUri);
            if (intent == null)
                intent = IntentHelper.getActionViewIntent(context, AssetsHelper.getString(context, "LORRIVIA_STORE_URL"));
            // Request code 0 with FLAG_UPDATE_CURRENT means a matching pending intent already held
            // by the system is reused and updated with this intent's extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            Notification notification = buildNotification(context, title, message, pendingIntent);
            if (notification != null)
                notificationManager.notify(1001,notification);
        }
        catch(Exception e)
        {
            Logger.printStackTrace(e);
        }
    }

    /**
     * Posts under the same id 1001 with a tap that sends ACTION_VIEW for the parsed url, so it
     * replaces any store notification still showing.
     */
    public static void sendWebViewNotification(Context context, String url, String title, String message)
    {
    	try
    	{
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            Notification notification = buildNotification(context, title, message, pendingIntent);
            if (notification != null)
                notificationManager.notify(1001,notification);
    	}
        catch(Exception e)
        {
            Logger.printStackTrace(e);
        }
    }
}
