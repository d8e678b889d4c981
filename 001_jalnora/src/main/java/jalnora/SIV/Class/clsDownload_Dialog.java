/*
 * Downloads a URL to a local file on a background thread while a horizontal progress dialog on
 * objGlobal.objMain shows the percentage, then tells an optional listener it finished.
 * startDownload creates and shows the dialog, then starts DownloadFileAsync with the URL and
 * target path. doInBackground streams the bytes and publishes percentages, onProgressUpdate moves
 * the bar, and onPostExecute dismisses the dialog and calls the listener. The listener is called
 * after both success and failure, and it receives no result.
 */
package jalnora.SIV.Class;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import jalnora.SIV.objGlobal;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Utilise AsyncTask
 */
public class clsDownload_Dialog {

    iDownload_Complete myHandler;

    /**
     * Set the listener before calling startDownload; if it is null, onPostExecute skips the
     * callback.
     */
    public void setOnDownload_Complete(iDownload_Complete theListener) {
        myHandler = theListener;
    }

    public static interface iDownload_Complete {
        public void onDownload_Complete();
    }

//region "Dialog"
    // Progress Dialog
    private ProgressDialog mProgressDialog;
    public static final int DIALOG_DOWNLOAD_PROGRESS = 0;

    public void startDownload(String pstrMsg, String pstrURL, String pstrTempoPath) {
        mProgressDialog = new ProgressDialog(objGlobal.objMain);
        mProgressDialog.setMessage(pstrMsg);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(true);
        mProgressDialog.show();
        // doInBackground reads these arguments by position: index 0 is the URL and index 1 is the
        // output file path.
        new DownloadFileAsync().execute(pstrURL, pstrTempoPath);
    }


    /**
     * Background Async Task to download file
     */
    class DownloadFileAsync extends AsyncTask<String, String, String> {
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
            int count;
            InputStream input = null;
            OutputStream output = null;
            try {
                URL url = new URL(aurl[0]);
                String strTempoFile = aurl[1];
                URLConnection conexion = url.openConnection();
                conexion.connect();
                // getContentLength returns -1 when the server sends no length; in that case no
                // progress is published and the bar stays where it started.
                int lenghtOfFile = conexion.getContentLength();
                Log.d("ANDRO_ASYNC", "Lenght of file: " + lenghtOfFile);
                input = new BufferedInputStream(url.openStream());
                output = new FileOutputStream(strTempoFile);
                byte data[] = new byte[1024];
                long total = 0;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    if (lenghtOfFile > 0) {
                        // total is a long, so total * 100 does not overflow for large files; for
                        // example, 2048 of 5000 bytes gives 204800 / 5000 = 40.
                        publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    }
                    output.write(data, 0, count);}
                output.flush();
                output.close();
                input.close();
            } catch (Exception e) {
                clsUtils.Log_Evenement(e.toString() + " " + clsUtils.print_StackTrace(e.getStackTrace()));
                // Removes any partial file so that a failed download leaves nothing at the target
                // path; the returned error text reaches onPostExecute as its parameter.
                new File(aurl[1]).delete();
                return e.toString();
            } finally {
                // This also runs after the normal close; each close is wrapped so that a second
                // close, or a failure in it, cannot throw out of doInBackground.
                try { if (output != null) output.close(); } catch (Exception ignored) { }
                try { if (input != null) input.close(); } catch (Exception ignored) { }
            }
            return null;
        }
        /**
         * Updating progress bar
         * */
        protected void onProgressUpdate(String... progress) {
            Log.d("ANDRO_ASYNC",progress[0]);
            // Runs on the UI thread; the value is the percentage string built in doInBackground,
            // from 0 to 100.
            mProgressDialog.setProgress(Integer.parseInt(progress[0]));
        }
        /**
         * After completing background task **/
        @Override
        protected void onPostExecute(String unused) {
            mProgressDialog.dismiss();
            super.onPostExecute(unused);
            if (myHandler != null) {
                myHandler.onDownload_Complete();
            }
        }}
//endregion
}
