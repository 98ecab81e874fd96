/*
 * Downloads one URL, or reads a local file, entirely into memory on a background thread,
 * optionally stopping after a byte limit. A partial wake lock is held from onPreExecute to
 * onPostExecute, or to onCancelled. The listener is told of success or failure from inside
 * doInBackground, so its callbacks run on the background thread.
 */
package com.galrovik;

import android.content.Context;
import android.os.AsyncTask;
import android.os.PowerManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask extends AsyncTask<String, Integer, String> {

	private Context mContext;
	public interface OnDownloadCompleted {
		void onDownloadCompleted(DownloadTask task, byte[] result);
		void onDownloadFailed(DownloadTask task, String reason);
	}
	private int mMaxSize=0;
	private byte[] mResult;
	private boolean mDataWasCapped = false;
	private PowerManager.WakeLock mWakeLock;
	private OnDownloadCompleted mListener=null;

	public DownloadTask(Context context, OnDownloadCompleted completed, int maxSize) {
		mContext = context;
		// Zero, which any negative argument also becomes, means no size limit.
		mMaxSize=maxSize>0?maxSize:0;
		mListener=completed;
	}

	public boolean dataWasCapped()
	{
		return mDataWasCapped;
	}
	
	@Override
    protected String doInBackground(String... sUrl) {
        InputStream input = null;
        ByteArrayOutputStream output = null;
        HttpURLConnection connection = null;
	String errorString = null;
        try {
            // Only the first argument is used.
            String url=sUrl[0];
            try {
                if(url.startsWith("file://"))//local file
                {
                    File f = new File(url.substring(7));
                    input = new FileInputStream(f);
                }else{
                    URL url1 = new URL(url);
                    connection = (HttpURLConnection) url1.openConnection();
                }
            } catch (Exception e0){
                // fall back to treating the string as a plain file path
                try {
                    File f = new File(url);
                    input = new FileInputStream(f);
                } catch (Exception e1) {
                    throw e0;
                }
            }

            if(connection!=null) {
                connection.connect();
                // Any status other than 200 ends the task, with the status code and message as its
                // error text.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    errorString = "Server returned HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage();
                    return errorString;// Server returned HTTP error code.
                }

                input = connection.getInputStream();
            }

            output = new ByteArrayOutputStream();
            byte data[] = new byte[4096];
            long total = 0;
            int count;
            int maxSize=mMaxSize;

            while ((count = input.read(data)) != -1) {
                if (isCancelled()) {
                    input.close();
                    errorString = "Download cancelled";
                    return null;// cancel
                }
                total += count;

				// maxSize counts the bytes still allowed. With a limit of 10000 and full 4096-byte
				// reads, 1808 remain after two chunks, so the third read is cut to 1808 and the
				// loop stops with the flag set. If a limit is met exactly, the next non-empty read
				// writes nothing but still sets the flag.
				boolean capped=(mMaxSize!=0 && maxSize<count);
				count=capped?maxSize:count;
				maxSize -= count;
				if (count > 0) {
					output.write(data, 0, count);
				}

				if(capped)//stop loading it
                {
                    mDataWasCapped=true;
                    break;
                }
            }
        } catch (Exception e) {
            errorString = e.toString();
            return errorString;
        } finally {
			try {
				if (output != null) {
					// Whatever was buffered becomes the result, including a capped download.
					mResult = output.toByteArray();
					output.close();
				}
				if (input != null) {
					input.close();
				}

				// Exactly one report: an error met on the way wins over any partial data.
				if (mResult != null && errorString == null) {
					mListener.onDownloadCompleted(this, mResult);
				} else {
					mListener.onDownloadFailed(this, errorString != null ? errorString : "No data received");
				}
			} catch (IOException e) {
				mListener.onDownloadFailed(this, "Internal exception");
			}
            if (connection != null) {
                connection.disconnect();
            }
        }

		return errorString;
    }

	public byte[] getResult() { return mResult; }
	
    @Override
    protected void onPostExecute(String result) {
        // Releases the lock taken in onPreExecute; a non-null result here is an error string.
        mWakeLock.release();
        if(result!=null)
        	GalrovikSDK.showDebugToast("Download error: " + result);
    }

	@Override
	protected void onCancelled(String result) {
		// A cancelled task skips onPostExecute, so the lock is released here.
		mWakeLock.release();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE); 
		mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
		mWakeLock.acquire();
	}

}
