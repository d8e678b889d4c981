package jalnora.SIV.Service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jalnora.SIV.Class.clsUtils;
import jalnora.SIV.R;
import jalnora.SIV.objGlobal;

/**
 * Background camera service (objConfig.bolActive_Camera_Background). Started at the end of the
 * log-in (modAuthentification, as a foreground service from Android R) when it is not running yet,
 * stopped from the start menu (modMenu_Demarrer). While it runs it takes a photo with the device's
 * camera when it starts, then every INTERVALLE_PHOTO_MS, into the app's files (folder Photos), and
 * deletes the photos older than objConfig.intCamera_Background_Garder_En_Memoire_Semaine weeks.
 */
public class SIV_CameraService extends Service {

    /** Time between two photos. */
    public static final long INTERVALLE_PHOTO_MS = 5 * 60 * 1000;

    private static boolean bolRunning = false;
    private Handler objHandler = null;

    private final Runnable objPhoto = new Runnable() {
        @Override
        public void run() {
            Efface_Vieilles_Photos();
            Prend_Photo();
            objHandler.postDelayed(this, INTERVALLE_PHOTO_MS);
        }
    };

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

        // One series of photos, however many times the service is started
        if (objHandler == null) {
            objHandler = new Handler(Looper.getMainLooper());
            objHandler.post(objPhoto);
        }
        return START_STICKY;
    }

    private File Dossier_Photos() {
        File objDossier = new File(getFilesDir(), "Photos");
        objDossier.mkdirs();
        return objDossier;
    }

    /** Opens the back camera, takes one photo (a preview must run for it) and writes it as a JPEG named by its time. */
    private void Prend_Photo() {
        Camera objCamera = null;
        try {
            objCamera = Camera.open();
            if (objCamera == null) {
                clsUtils.Log_Evenement("Camera: aucune caméra arrière");
                return;
            }
            objCamera.setPreviewTexture(new SurfaceTexture(0));
            objCamera.startPreview();
            objCamera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    File objFichier = new File(Dossier_Photos(), new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg");
                    try (FileOutputStream out = new FileOutputStream(objFichier)) {
                        out.write(data);
                        clsUtils.Log_Evenement("Camera: photo " + objFichier.getName());
                    } catch (Exception ex) {
                        clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                    }
                    camera.release();
                }
            });
        } catch (Exception ex) {
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
            if (objCamera != null)
                objCamera.release();
        }
    }

    private void Efface_Vieilles_Photos() {
        long lngLimite = System.currentTimeMillis() - objGlobal.objConfig.intCamera_Background_Garder_En_Memoire_Semaine * 7L * 24 * 60 * 60 * 1000;
        File[] lstPhotos = Dossier_Photos().listFiles();
        if (lstPhotos != null)
            for (File objFichier : lstPhotos)
                if (objFichier.lastModified() < lngLimite && objFichier.delete())
                    clsUtils.Log_Evenement("Camera: photo effacée " + objFichier.getName());
    }

    @Override
    public void onDestroy() {
        if (objHandler != null)
            objHandler.removeCallbacks(objPhoto);
        bolRunning = false;
        clsUtils.Log_Evenement("Destroy Camera");
        super.onDestroy();
    }
}
