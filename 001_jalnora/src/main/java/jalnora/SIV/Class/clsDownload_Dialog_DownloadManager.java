/*
 * Downloads a URL through the Android DownloadManager system service, limited to Wi-Fi and saved
 * under a public external directory, while a progress dialog on objGlobal.objMain tracks it.
 * startDownload shows the dialog and starts DownloadFileAsync. The background step enqueues the
 * request and polls the manager's row for that download id until the status is successful or
 * failed or the row disappears, publishing integer percentages along the way. The strErreur field
 * is written by the background step and read in onPostExecute, which dismisses the dialog and
 * passes the field to the listener; it is empty when no error was recorded.
 */
package jalnora.SIV.Class;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import jalnora.SIV.objGlobal;

/**
 * Utilise AsyncTask
 * Utilise Donwload_Manager
 */
public class clsDownload_Dialog_DownloadManager {

    iDownload_Complete myHandler;
    /**
     * Shared between the background thread and onPostExecute; after polling it holds a failure
     * reason, an exception text, or an empty string.
     */
    private String strErreur = "";

    public void setOnDownload_Complete(iDownload_Complete theListener) {
        myHandler = theListener;
    }

    public static interface iDownload_Complete {
        public void onDownload_Complete(String pstrErreur);
    }

//region "Dialog"
    // Progress Dialog
    private ProgressDialog mProgressDialog;
    public static final int DIALOG_DOWNLOAD_PROGRESS = 0;

    public void startDownload(String pstrMsg, String pstrURL, String pstrOutputDirectory, String pstrFileName) {
        mProgressDialog = new ProgressDialog(objGlobal.objMain);
        mProgressDialog.setMessage(pstrMsg);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(true);
        mProgressDialog.show();

        // Any directory that does not contain "SIV/" is placed under /SIV/: "Cartes" becomes
        // "/SIV/Cartes", while "SIV/Cartes" is kept as given.
        if (!pstrOutputDirectory.contains("SIV/")) {
            pstrOutputDirectory = "/SIV/" + pstrOutputDirectory;
        }

        // Execute AsyncTask.
        new DownloadFileAsync().execute(pstrURL, pstrOutputDirectory, pstrFileName);
    }


    /**
     * Background Async Task to download file
     */
    private class DownloadFileAsync extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            objGlobal.objMain.showDialog(DIALOG_DOWNLOAD_PROGRESS);
        }

        /**
         * Downloading file in background thread
         * */
        @Override
        protected String doInBackground(String... aurl) {
            DownloadManager objDownload_Manager = null;
            Cursor DownloadedFile_Cursor = null;
            long downloadId = 0;
            try {
                String strURL = aurl[0];
                String strOutputDirectory = aurl[1];
                String strFileName = aurl[2];

                //Android DownloadManager
                DownloadManager.Request DM_Request = new DownloadManager.Request(Uri.parse(strURL));
                DM_Request.setTitle("Téléchargement");
                DM_Request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
                // The directory is relative to the public external storage root and the file name
                // is the last path component; the download only proceeds over Wi-Fi.
                DM_Request.setDestinationInExternalPublicDir(strOutputDirectory,strFileName);

                objDownload_Manager = (DownloadManager) objGlobal.objMain.getSystemService(Context.DOWNLOAD_SERVICE);
                // The returned id selects this download's row in every later query.
                downloadId = objDownload_Manager.enqueue(DM_Request);

                long bytesDownloaded = 0;
                long total = 0;
                int previousProgress = 0;

                // Display Progress Dialog
                do{
                    // Each pass opens a fresh cursor, so the previous one is closed first to
                    // release it.
                    if (DownloadedFile_Cursor != null) {
                        DownloadedFile_Cursor.close();
                    }

                    DownloadedFile_Cursor = objDownload_Manager.query(new DownloadManager.Query().setFilterById(downloadId));
                    // An empty result means the download row no longer exists; setting the cursor
                    // to null stops both the loop condition and the status check after the loop.
                    if(!DownloadedFile_Cursor.moveToFirst()){
                        DownloadedFile_Cursor.close();
                        DownloadedFile_Cursor = null;
                        break;}
                    total = DownloadedFile_Cursor.getLong(DownloadedFile_Cursor.getColumnIndex(objDownload_Manager.COLUMN_TOTAL_SIZE_BYTES));
                    bytesDownloaded = DownloadedFile_Cursor.getLong(DownloadedFile_Cursor.getColumnIndex(objDownload_Manager.COLUMN_BYTES_DOWNLOADED_SO_FAR));

                    if (total > 0) {
                        // Float division keeps the fraction: 750 of 3000 bytes gives 0.25 * 100 =
                        // 25.
                        int progress = (int) ((bytesDownloaded / (float) total) * (float) 100);
                        if(previousProgress != progress) {
                            publishProgress(progress);}

                        publishProgress(progress);
                        // The 100 ms pause only happens once the total size is known; until then,
                        // queries repeat with no pause between them.
                        clsUtils.Sleep(100);

                        previousProgress = progress;
                    }

                } while (DownloadedFile_Cursor != null && DownloadedFile_Cursor.getInt(DownloadedFile_Cursor.getColumnIndex(objDownload_Manager.COLUMN_STATUS)) != DownloadManager.STATUS_SUCCESSFUL && DownloadedFile_Cursor.getInt(DownloadedFile_Cursor.getColumnIndex(objDownload_Manager.COLUMN_STATUS)) != DownloadManager.STATUS_FAILED);

                // The loop stops on STATUS_SUCCESSFUL, STATUS_FAILED or a missing row. Only a
                // failed status sets strErreur (with its reason); otherwise the listener gets "".
                strErreur = "";
                if (DownloadedFile_Cursor != null) {
                    if (DownloadedFile_Cursor.getInt(DownloadedFile_Cursor.getColumnIndex(objDownload_Manager.COLUMN_STATUS)) == DownloadManager.STATUS_FAILED)
                        strErreur = "STATUS_FAILED " + DownloadedFile_Cursor.getInt(DownloadedFile_Cursor.getColumnIndex(objDownload_Manager.COLUMN_REASON));
                    DownloadedFile_Cursor.close();
                }

            } catch (Exception e) {
                if (DownloadedFile_Cursor != null) {
                    DownloadedFile_Cursor.close();
                }
                strErreur = e.toString();
                clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
            }
            // The result is always null; the outcome reaches the listener only through strErreur.
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            mProgressDialog.setProgress((int) values[0]);
        }

        /**
         * After completing background task **/
        @Override
        protected void onPostExecute(String unused) {
            mProgressDialog.dismiss();
            super.onPostExecute(unused);
            if (myHandler != null) {
                myHandler.onDownload_Complete(strErreur);
            }
        }}
    //endregion
}
