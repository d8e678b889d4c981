package jalnora.SIV.Service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import jalnora.SIV.Class.clsUtils;
import jalnora.SIV.R;

/**
 * Background camera service (objConfig.bolActive_Camera_Background). Started at the end of the
 * log-in (modAuthentification, as a foreground service from Android R) when it is not running yet,
 * stopped from the start menu (modMenu_Demarrer). It only records that it runs; the callers ask
 * nothing more of it.
 */
public class SIV_CameraService extends Service {

    private static boolean bolRunning = false;

    public static boolean Get_Running() {
        return bolRunning;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started only, never bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        clsUtils.Log_Evenement("OnStart Camera");
        bolRunning = true;

        // Api >= 26 demande l'utilisation d'une Notification afin de lancer ce service au premier plan
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("jalnora.SIV.Camera", "jalnora.SIV.Camera.Channel", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setSound(null, null);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);

            Notification notification = new Notification.Builder(this, notificationChannel.getId())
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText("Camera")
                    .setSmallIcon(R.drawable.bouton_siv)
                    .build();
            startForeground(2, notification);
        }

        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        bolRunning = false;
        clsUtils.Log_Evenement("Destroy Camera");
        super.onDestroy();
    }
}
