/*
 * Streams an HTTP download into the temporary path and moves it to the save path only after the
 * whole body has been read, so an unfinished download stays at the temporary path. stop may run on
 * another thread: it sets the volatile flag and disconnects the shared connection, which ends the
 * copy loop at its next check or through a failing read. A stop or failure deletes the temporary
 * file and returns false; only failures that were not stops reach onException.
 */
package com.quasalin.carryon.data.http;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a URL into the temporary file, then moves it to the save path. Failures go to
 * onException (not called after stop()).
 */
public class DownloadAccessor {
	public interface OnProgressListener {
		void onProgress(long progress, long total);
	}

	private static final int TIMEOUT = 10000;

	protected final Context mContext;
	/** Main-thread handler for subclasses' reports; none without a context. */
	protected final Handler mHandler;

	private OnProgressListener mListener;
	private long mInterval;
	private volatile boolean mStopped;
	private volatile HttpURLConnection mConnection;

	public DownloadAccessor(Context context) {
		mContext = context;
		mHandler = context == null ? null : new Handler(context.getMainLooper());
	}

	/** Progress is reported at most once per interval (ms), and only when the length is known. */
	public void setOnProgressListener(OnProgressListener listener, long interval) {
		mListener = listener;
		mInterval = interval;
	}

	/** Aborts a running download; execute then returns false. */
	public void stop() {
		mStopped = true;
		HttpURLConnection conn = mConnection;
		if (conn != null) {
			conn.disconnect();
		}
	}

	public Boolean execute(String url, DownloadParameter param) {
		File temp = new File(param.getTempFilePath());
		File save = new File(param.getSaveFilePath());
		try {
			mConnection = (HttpURLConnection) new URL(url).openConnection();
			mConnection.setConnectTimeout(TIMEOUT);
			mConnection.setReadTimeout(TIMEOUT);
			// A non-OK status is thrown so it takes the same cleanup and onException path as
			// network errors.
			if (mConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + mConnection.getResponseCode() + " for " + url);
			}
			// getContentLength gives -1 when the server sends no length, which turns progress
			// reports off below.
			long total = mConnection.getContentLength();
			temp.getParentFile().mkdirs();
			InputStream in = mConnection.getInputStream();
			OutputStream out = new FileOutputStream(temp);
			try {
				byte[] buf = new byte[8192];
				long done = 0;
				long lastReport = System.currentTimeMillis();
				int n;
				while (!mStopped && (n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					done += n;
					long now = System.currentTimeMillis();
					// Reports once the interval has passed or when the byte count reaches the
					// length: with an interval of 500 and chunks every 100 ms, about one chunk in
					// five is reported.
					if (mListener != null && total > 0 && (now - lastReport >= mInterval || done == total)) {
						mListener.onProgress(done, total);
						lastReport = now;
					}
				}
			} finally {
				out.close();
				in.close();
			}
			if (mStopped) {
				temp.delete();
				return false;
			}
			save.getParentFile().mkdirs();
			// The old file is removed first because renameTo can fail while the target exists.
			save.delete();
			if (!temp.renameTo(save)) {
				throw new IOException("cannot move " + temp + " to " + save);
			}
			return true;
		} catch (Exception e) {
			temp.delete();
			// A stop disconnects during the read, which can surface here as an exception; it is
			// not reported as a failure.
			if (!mStopped) {
				onException(e);
			}
			return false;
		} finally {
			if (mConnection != null) {
				mConnection.disconnect();
			}
		}
	}

	protected void onException(Exception e) {
		e.printStackTrace();
	}
}
