/*
 * Downloads an application update and installs it. Demarre_Mise_a_Jour builds the download address
 * from a version group and a version, deletes any earlier copy of the package file, and starts a
 * download dialog whose completion callback launches the install. Up to API 28 the downloaded file
 * is handed to a view intent with the package-archive type. On later versions
 * addApkToInstallSession streams it into a PackageInstaller session, which is committed with a
 * pending intent back to the main activity.
 */
package jalnora.SIV.Module;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;

import jalnora.SIV.Class.clsDownload_Dialog;
import jalnora.SIV.Class.clsUtils;
import jalnora.SIV.R;
import jalnora.SIV.objGlobal;
import jalnora.SIV.prjTaxiActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class modMise_a_Jour
{
    /**
     * Uses the "Android" version group.
     */
    public static void Demarre_Mise_a_Jour(String version)
    {
        Demarre_Mise_a_Jour(version, "Android");
    }

    /**
     * Copies the APK at apkUri into the session entry named "package" in 16 KB chunks until read
     * returns -1; try-with-resources closes both streams, and an I/O error propagates to the
     * caller.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private static void addApkToInstallSession(Uri apkUri, PackageInstaller.Session session) throws IOException
    {
        try (OutputStream packageInSession = session.openWrite("package", 0, -1);
             InputStream is = objGlobal.objMain.getContentResolver().openInputStream(apkUri))
        {
            byte[] buffer = new byte[16384];
            int n;
            while ((n = is.read(buffer)) >= 0)
            {
                packageInSession.write(buffer, 0, n);
            }
        }
    }

    public static void Demarre_Mise_a_Jour(String version, String pstrGroupe_Version)
    {
        try
        {
            // Builds the path segment, e.g. version "5.2" in group "Android" gives
            // "/SIV_AutoUpdate/Android/5.2/".
            String strUrl = "/SIV_AutoUpdate/" + pstrGroupe_Version + "/" + version + "/";
            final clsDownload_Dialog objDownload_Dialog = new clsDownload_Dialog();
            final String strPATH_Fichier = objGlobal.objApp.getSettings().extendOsmandComplete_Path("siv.apk");

            // The install is registered before the download starts, so it runs only once the
            // dialog reports completion.
            objDownload_Dialog.setOnDownload_Complete(new clsDownload_Dialog.iDownload_Complete()
            {
                @Override
                public void onDownload_Complete()
                {
                    try
                    {
                        if (Build.VERSION.SDK_INT <= 28)
                        {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.fromFile(new File(strPATH_Fichier)), "application/vnd.android.package-archive");
                            objGlobal.objMain.startActivity(intent);
                        } else
                        {
                            PackageInstaller objPackageInstaller = objGlobal.objMain.getPackageManager().getPackageInstaller();

                            // Opens a full-install session; if copying or commit fails, the
                            // session is abandoned and the error is rethrown to the outer catch,
                            // which logs it, and the session is closed in every case.
                            int sesiId = objPackageInstaller.createSession(new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL));

                            PackageInstaller.Session mSession = objPackageInstaller.openSession(sesiId);
                            try
                            {
                                addApkToInstallSession(Uri.fromFile(new File(strPATH_Fichier)), mSession);

                                Intent intent = new Intent(objGlobal.objMain, prjTaxiActivity.class);

                                // The pending intent brings the main activity back with this
                                // action when the installer reports its result.
                                intent.setAction("jalnora.SIV.SESSION_API_PACKAGE_INSTALLED");

                                PendingIntent pendingIntent = PendingIntent.getActivity(objGlobal.objMain, 0, intent, 0);
                                mSession.commit(pendingIntent.getIntentSender());
                            } catch (Exception exSession)
                            {
                                mSession.abandon();
                                throw exSession;
                            } finally
                            {
                                mSession.close();
                            }
                        }

                    } catch (Exception ex)
                    {
                        clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                    }
                }
            });

            try
            {

                File file = new File(strPATH_Fichier);

                // Removes any earlier download at the same path before fetching; a failure is
                // ignored.
                file.delete();

                file.getAbsolutePath();
            } catch (Exception ex1)
            {

            }

            String strURL_StagingServer = "www.mises-a-jour.example/";

            strURL_StagingServer += strUrl + "/prjTaxi.apk";

            // Below API 21 the address uses HTTP, and from 21 on it uses HTTPS.
            if (Build.VERSION.SDK_INT < 21)
            {
                strURL_StagingServer = "HTTP://" + strURL_StagingServer;
            } else strURL_StagingServer = "HTTPS://" + strURL_StagingServer;

            // The final address passes through Adresse_Serveur_Recherche with the "SIV_Vehicule"
            // preferences before the download to strPATH_Fichier starts.
            objDownload_Dialog.startDownload(
                    clsUtils.GetString(R.string.Titre_Message_Telechargement_Mise_A_Jour),
                    clsUtils.Adresse_Serveur_Recherche(objGlobal.objMain.getSharedPreferences("SIV_Vehicule", 0), strURL_StagingServer),
                    strPATH_Fichier);

        } catch (Exception ex)
        {
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }

    }
}
