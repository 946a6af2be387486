/*
 * Runs as a foreground service that starts an upload job for each broadcast folder named in a
 * start intent, keeps running jobs in a queue and stops itself when the queue empties. A
 * main-looper handler checks the jobs every minute while any remain. When the network is
 * reachable, the check finishes each job whose last interaction is at least three minutes old. A
 * check that finds the network down only sets a flag, and the next reachable check just clears it,
 * so idle time counted during an outage ends no job at once.
 */
package tv.velvatra.stream.camera2.video.upload;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.Queue;

import tv.velvatra.stream.camera2.video.pojos.BroadcastModel;
import tv.velvatra.stream.firebase.utils.SharedUtils;
import tv.velvatra.stream.firebase.utils.SnappLog;

public class UploadingService extends Service {
    private static final String TAG = "UploadingService";

    private static final String CHANNEL_ID = "0x554";
    private static final CharSequence CHANNEL_NAME = "Video uploads and streaming";
    private static final int SERVICE_ID = 1364;
    public static final String BROADCAST_MODEL = "broadcastModel";

    @Override
    public void onCreate() {
        super.onCreate();
        SnappLog.INSTANCE.log("UploadingService-> onCreate");

    }

    /**
     * Jobs still in progress; onJobFinished removes a job when it reports completion, and removing
     * the last one stops the service.
     */
    Queue<UploadJob> uploadJobs = new LinkedList<>();
    Handler uploadJobsMonitor = new Handler(Looper.getMainLooper());
    /**
     * Milliseconds between monitor checks; with the timeout below, a job idle for 200000 ms is
     * finished (200000 >= 180000), while one idle for 150000 ms waits for a later check.
     */
    int uploadJobsMonitorDelay = 60 * 1000;//one minute
    long inactiveJobTimeOut = 3 * 60 * 1000;//Three minutes
    Runnable uploadJobsMonitorRunnable;
    private String eventId;
    private boolean networkWasDown = false;


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SnappLog.INSTANCE.log("UploadingService-> onStartCommand");
        Handler handler = new Handler(Looper.getMainLooper());
        // Posting the start to the main looper runs queue and monitor changes on the same thread
        // as the monitor runnable.
        handler.post(() -> {
            // START_STICKY lets the system restart the service with a null intent; nothing is
            // started then, not even the foreground notification.
            if (intent == null) {
                return;
            }


            // Foreground status comes before reading the extras, so the notification shows even
            // when no folder path is given.
            startForeground(SERVICE_ID, buildRunningNotification());

            String currentBroadcastFolderPath = intent.getStringExtra("BROADCAST_FOLDER_PATH");
            BroadcastModel broadcastModel = intent.getParcelableExtra(BROADCAST_MODEL);
            SnappLog.INSTANCE.log("UploadingService-> onStartCommand-> currentBroadcastFolderPath: " + currentBroadcastFolderPath +
                    " broadcastModel: " + broadcastModel);

            // Without a folder path no job or monitor is started; the broadcast model is passed on
            // as read and may be null.
            if (currentBroadcastFolderPath != null) {
                File broadcastFolder = new File(currentBroadcastFolderPath);
                UploadJob uploadJob = new UploadJob(getApplicationContext(), broadcastFolder, broadcastFolder.getName(), broadcastModel, this::onJobFinished);
                uploadJobs.add(uploadJob);
                uploadJob.start();
                // One monitor chain serves all jobs: a start drops the pending check and posts a
                // new chain.
                startUploadJobMonitor();
            }

        });

        return START_STICKY;
    }

    private void startUploadJobMonitor() {
        uploadJobsMonitor.removeCallbacks(uploadJobsMonitorRunnable);
        // The runnable reposts itself only while jobs remain, so the chain ends once the queue is
        // empty. Keeping it in the field lets the next removeCallbacks cancel the pending check.
        uploadJobsMonitor.postDelayed(uploadJobsMonitorRunnable = () -> {
            if (uploadJobs.size() > 0) {
                finishInactiveJobs();
                uploadJobsMonitor.postDelayed(uploadJobsMonitorRunnable, uploadJobsMonitorDelay);
            }

        }, uploadJobsMonitorDelay);
    }

    private void finishInactiveJobs() {
        SnappLog.INSTANCE.log("UploadingService-> finishInactiveJobs");
        // Either failing check counts as a network outage.
        if (!SharedUtils.INSTANCE.isNetworkAvailable(this) || !SharedUtils.INSTANCE.canReachInternet()) {
            networkWasDown = true;
            SnappLog.INSTANCE.log("UploadingService-> networkWasDown-> true;");
        } else {
            if (!networkWasDown) {
                // A finished job leaves uploadJobs at once, so the loop runs over a copy.
                for (UploadJob job : new ArrayList<>(uploadJobs)) {
                    SnappLog.INSTANCE.log("UploadingService-> finishInactiveJobs " + (new Date().getTime() - job.lastInteractionTimestamp) + " >= " + inactiveJobTimeOut);
                    if (new Date().getTime() - job.lastInteractionTimestamp >= inactiveJobTimeOut) {
                        job.finishJob();
                        SnappLog.INSTANCE.log("UploadingService-> job.finishJob();");

                    }
                }
            } else {
                // This check only resets the flag; inactive jobs are finished on the next check,
                // one delay later, if the network is still reachable.
                networkWasDown = false;
                SnappLog.INSTANCE.log("UploadingService-> networkWasDown-> false;");

            }
        }

    }

    /**
     * Builds the foreground notification and makes sure its channel exists
     */
    private Notification buildRunningNotification() {
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID);
        notificationBuilder.setSmallIcon(getApplicationInfo().icon)
                .setContentTitle(SharedUtils.INSTANCE.getApplicationName(getApplicationContext()))
                .setVibrate(new long[]{0L})
                .setContentText("Uploading broadcast to server.")
                .setWhen(System.currentTimeMillis());
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O, so older versions build the
        // notification without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager != null) {
            createChannelForManager(notificationManager);
        }
        return notificationBuilder.build();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound; it is driven only through start
        // intents.
        return null;
    }

    /**
     * Initialize the channel for oreo version or higher
     *
     * @param notificationManager the {@link NotificationManager} where to set the channel id for
     */
    private void createChannelForManager(NotificationManager notificationManager) {
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
        channel.setSound(null, null);
        channel.enableLights(false);
        channel.setVibrationPattern(new long[]{0L});
        channel.enableVibration(false);
        notificationManager.createNotificationChannel(channel);
    }


    /**
     * Passed to each UploadJob as its completion callback in onStartCommand.
     */
    private void onJobFinished(UploadJob uploadJob) {
        uploadJobs.remove(uploadJob);
        if (uploadJobs.size() == 0) {
            stopService();
        }
    }

    public void stopService() {
        // Passing true also removes the foreground notification before the service stops.
        stopForeground(true);
        stopSelf();
    }

    private void finishAllJobs() {
        for (UploadJob job : uploadJobs) {
            job.finishJob();
        }
    }


}
