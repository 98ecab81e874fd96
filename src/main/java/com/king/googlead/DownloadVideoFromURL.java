/*
 * Downloads one video URL on a background thread into the app cache directory as
 * videoAd.<extension>. On the UI thread it then reports the file path and size to an
 * OnVideoDownloadedListener, or reports an error message. The download counts as successful only
 * when the bytes read equal the server's content length and the media retriever reports a video
 * track. Any exception along the way, including those thrown by the size and video checks, becomes
 * the reported error. cancel stops the read loop, and onPostExecute then deletes the partial file
 * and calls no listener method.
 */
package com.king.googlead;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.webkit.MimeTypeMap;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

class DownloadVideoFromURL extends AsyncTask<String, Void, Void> {

    private final int BUFFER_SIZE  = 8192;
    private String mFilepath = "";
    private String mError = "unknown error";
    private boolean mIsSuccess       = false;
    private int mProgressPercentage = 0;
    private int mLengthOfFileInBytes = 0;
    private volatile boolean mIsCancelled = false;
    private Context mContext;
    private OutputStream mOutput;
    private InputStream  mInput;
    private OnVideoDownloadedListener mListener;

    DownloadVideoFromURL(Context context,
                         OnVideoDownloadedListener listener) {
        mContext = context;
        mListener = listener;
    }

    public static void log(String msg) {
    }

    /**
     * Returns true or throws; the exception message reaches mError through the catch in
     * doInBackground. A content length of -1 for an unknown size never matches the total, so such
     * downloads fail.
     */
    private boolean verifyDownloadResults( long totalBytes,
                                            boolean videoOk) {
        boolean res = true;

        // We verify the output
        if(totalBytes != mLengthOfFileInBytes) {
            log("verifyDownloadResults(): bad size");

            throw new IllegalArgumentException("Error: progress was " + totalBytes + " onPostExecute");
        } else if (videoOk == false) {
            log("verifyDownloadResults(): invalid video");

            throw new IllegalStateException("Error: invalid or corrupted video");
        } else {

            res = true;
        }

        return res;
    }

    /**
     * Sets a flag checked before each read and again before verification. It does not call
     * AsyncTask.cancel, so onPostExecute still runs.
     */
    public void cancel() {
        mIsCancelled = true;
    }

    @Override
    protected Void doInBackground(String... paths) {
        try {
            URL url = new URL(paths[0]);
            GoogleAdImplementationWrapper.log("url: " + url);

            String videoExtension = MimeTypeMap.getFileExtensionFromUrl(url.toString());

            // A fixed name, so each download replaces the file left by the previous one.
            mFilepath     = mContext.getCacheDir() + "/videoAd." + videoExtension;
            log("Async DownloadFileFromURL: doInBackground: mFilepath with ext: " + mFilepath);

            // remove previous files - should not be needed, but we never know
            File file = new File(mFilepath);
            if (file.exists()) {
                log("file already exists, deleting");

                file.delete();
            }

            URLConnection connection = url.openConnection();
            mLengthOfFileInBytes = connection.getContentLength();
            GoogleAdImplementationWrapper.log(Integer.toString(mLengthOfFileInBytes));

            mInput  = new BufferedInputStream(connection.getInputStream(), BUFFER_SIZE);
            mOutput = new FileOutputStream(mFilepath);

            byte data[] = new byte[BUFFER_SIZE];
            int count;
            long total = 0;
            while (!mIsCancelled && ((count = mInput.read(data)) != -1)) {
                total += count;
                // publishing the progress....
                mProgressPercentage = (int)((total*100)/mLengthOfFileInBytes);
                log("progress: " + mProgressPercentage + "%");
                // writing data to file
                mOutput.write(data, 0, count);
            }

            // flushing output
            mOutput.flush();

            // A cancelled download skips verification, leaving mIsSuccess false.
            if (!mIsCancelled) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(mFilepath);
                boolean hasVideo = "yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO));
                retriever.release();

                mIsSuccess = verifyDownloadResults(total, hasVideo);
            }
        } catch (Exception e) {
            mError     = e.getMessage();
        } finally {
            // Each stream is closed in its own try, so a failure closing the output still lets the
            // input close.
            try {
                if(null != mOutput) {
                    mOutput.close();
                }
            } catch (Exception e) {
            }
            try {
                if(null != mInput) {
                    mInput.close();
                }
            } catch (Exception e) {
            }
        }
        return null;
    }

    protected void onPostExecute(Void unused) {
        // We're still in the UI thread here - don't do too much work!
        if (mIsCancelled) {
            log("onPostExecute(): Download cancelled");

            File file = new File(mFilepath);

            // remove unfinished file if we've aborted
            if (file.exists()) {
                file.delete();
            }
        } else if (mIsSuccess) {
            log("onPostExecute(): Download successful");

            mListener.onVideoDownloaded(mFilepath, mLengthOfFileInBytes);
        } else {
            log("onPostExecute(): " + mError);

            mListener.onVideoDownloadError(mError);
        }
    }

    public interface  OnVideoDownloadedListener {
        void onVideoDownloaded(String url, int sizeInBytes);
        void onVideoDownloadError(String error);

    }
}
