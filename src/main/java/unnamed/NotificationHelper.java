package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.format.DateUtils;

import androidx.core.app.NotificationCompat;

import com.welrovan.pocolauncher.R;

/**
 * The ongoing notification shown while the screen is recorded. It shows the time recorded so far
 * and a Stop action that broadcasts com.example.action.STOP_RECORD to ScreenRecorder.
 */
public class NotificationHelper {

    public static final String CHANNEL_ID = "screen_recording";
    public static final int NOTIFICATION_ID = 4;

    public Context context;
    /** Presentation time of the first frame in microseconds; 0 until a frame arrives. */
    public long startTime;
    public Notification notification;
    public NotificationCompat.Builder builder;
    public NotificationManager notificationManager;

    public NotificationHelper(Context context) {
        this.context = context;
    }

    public NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        context.getString(R.string.recording), NotificationManager.IMPORTANCE_LOW));
            }
        }
        return notificationManager;
    }

    /**
     * Shows the notification, or updates it, with the elapsed recording time.
     */
    public void showRecording(long elapsedUs) {
        if (builder == null) {
            Intent stop = new Intent("com.example.action.STOP_RECORD").setPackage(context.getPackageName());
            PendingIntent stopIntent = PendingIntent.getBroadcast(context, 0, stop,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_recording)
                    .setContentTitle(context.getString(R.string.recording))
                    .setOngoing(true)
                    .setOnlyAlertOnce(true)
                    .addAction(0, context.getString(R.string.stop_record), stopIntent);
        }
        builder.setContentText(DateUtils.formatElapsedTime(elapsedUs / 1000000));
        notification = builder.build();
        getNotificationManager().notify(NOTIFICATION_ID, notification);
    }
}
