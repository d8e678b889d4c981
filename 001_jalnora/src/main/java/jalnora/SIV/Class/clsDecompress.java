/*
 * Extracts a zip archive into a destination folder on a background AsyncTask, while a horizontal
 * progress dialog on objGlobal.objMain shows how much of the archive has been read. The
 * constructor stores both paths and creates the destination, and unzip then shows the dialog and
 * starts the task. Entries that would resolve outside the destination are skipped, directories are
 * created, and files are copied in 4096-byte blocks. At the end the dialog is dismissed and any
 * registered handler receives an empty string on success or the exception text.
 */
package jalnora.SIV.Class;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import jalnora.SIV.objGlobal;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class clsDecompress {

	private ProgressDialog mProgressDialog;
	private String _zipFile;
	private String _location;
	/**
	 * Empty after a full run; otherwise the text of the exception that stopped extraction.
	 */
	private String strErreur = "";
	
	public static final int DIALOG_Decompress_PROGRESS = 0;

	public interface iDecompress_Complete {            
	    public abstract void onDecompress_Complete(String strErreur);
	}
		
	iDecompress_Complete myHandler = null;
	
	
	public void setOnDecompress_Complete(iDecompress_Complete myHandler) 
	{
	    this.myHandler = myHandler;
	}

		
	public clsDecompress(String zipFile, String location)
	{
		_zipFile = zipFile;
	    _location = location;
	
	    // Creates the destination up front, since an empty name resolves to _location itself.
	    _dirChecker("");
	}
	
	
	/**
	 * Must run on the UI thread because it builds and shows a dialog and starts an AsyncTask;
	 * strTitre becomes the dialog message.
	 */
	public void unzip(String strTitre)
	{
	    mProgressDialog = new ProgressDialog(objGlobal.objMain);
	    mProgressDialog.setMessage(strTitre);
	    mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	    mProgressDialog.setCancelable(false);
	    mProgressDialog.show();
	
	    final DecompressFileAsync objDecompressFileAsync = new DecompressFileAsync();
	    objDecompressFileAsync.execute();		
	}
	
	
	  private class DecompressFileAsync extends AsyncTask<String, Integer, String> 
	  {
	      @Override
	      protected void onPreExecute() 
	      {
	          super.onPreExecute();
	          objGlobal.objMain.showDialog(DIALOG_Decompress_PROGRESS);        
	      }
	
	      @Override
	      protected String doInBackground(String... arg0) 
	      {
		        ZipInputStream zis = null;
		        try  
		        {
		            String filename;
		        	File fZip = new File(_zipFile);
		            FileInputStream is = new FileInputStream(_zipFile);
		            zis = new ZipInputStream(is);
		            ZipEntry ze;
		            
		        	long taille_total = fZip.length();
		        	int dernier_publish = 0;
		        	
		        	// Paths are joined by plain concatenation, so _location must end with a
		        	// separator. With "/x/out/", entry "a/b.txt" resolves under "/x/out/" and is
		        	// kept, while "../b.txt" resolves to "/x/b.txt" and is skipped.
		        	String strLocation_Canonique = new File(_location).getCanonicalPath();
		            
		            while (true) 
		            {
		            	ze = zis.getNextEntry();
		            	if (ze == null) {
		            		break;
		            	}
		                
		                filename = ze.getName();
		
		                // Ignore les entrées qui sortiraient du dossier de destination
		                if (!new File(_location + filename).getCanonicalPath().startsWith(strLocation_Canonique + File.separator)) {
		                	continue;
		                }
		
		                // Need to create directories if not exists, or it will generate an Exception...
		                if (ze.isDirectory()) 
		                {
		                   _dirChecker(filename);
		                   continue;
		                } 
		
		                // An entry may come before its directory entry or have none, so the parent
		                // folders are made here.
		                new File(_location + filename).getParentFile().mkdirs();
		                FileOutputStream fout = new FileOutputStream(_location + filename);
		                byte[] buffer = new byte[4096];
		
		                try {
		                    for (int count = zis.read(buffer); count != -1; count = zis.read(buffer)) 
		                    {
		                       fout.write(buffer, 0, count);
		                    }
		                } finally {
		                    fout.close();
		                }
		
		                zis.closeEntry();
		                
		                // Ratio of archive bytes read so far to the archive file's size: 500 read of
		                // 2000 gives 25.
		                int publish = (int) (((float) is.getChannel().position() / (float) taille_total) * 100);
		                
		                // Publie seulement si le pourcentage a changé
		                if (dernier_publish != publish) {
		              	  // The channel position is the file offset, which runs ahead of the data
		              	  // consumed because compressed bytes are read in blocks, so the
		              	  // percentage is approximate.
		              	  publishProgress(publish);                      
		                }
		      		    clsUtils.Sleep(10);
		      		    dernier_publish = publish;
		            }
		            zis.close();
		            
		            strErreur = "";
		            return null;
		            
		        } catch(Exception e) {
		            strErreur = e.toString();
		            Log.e("Decompress", "unzip", e);
		        } finally {
		            if (zis != null) {
		                try { zis.close(); } catch (Exception ignored) { }
		            }
		        }
		
		        return null;
	      }
		
	      @Override
	      protected void onProgressUpdate(Integer... progress ) 
	      {
	            mProgressDialog.setProgress(progress[0]);
	      }
		
	      @Override
	      protected void onPostExecute(String result) 
	      {
	          mProgressDialog.dismiss();
	          super.onPostExecute(result);
	          
	          // Runs on the UI thread after the dialog is dismissed, and passes the strErreur that
	          // doInBackground set.
	          if (myHandler != null) {          	
	          	myHandler.onDecompress_Complete(strErreur);
	          }
	      }
	  }
	
	
	private void _dirChecker(String dir) 
    {
		// The name is taken relative to _location, and mkdirs also creates missing parents.
		File f = new File(_location + dir);
		
		if(!f.isDirectory()) 
		{
			f.mkdirs();
		}
    }
}
