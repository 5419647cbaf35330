/*
 * Download accessor that, after the parent's exception handling, can show a short toast sorting
 * the failure into a network error or a general system error.
 */
package com.quasalin.carryon.data.http;

import android.content.Context;
import android.widget.Toast;

import com.quasalin.carryon.R;

import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;

public class ApkAccessor extends DownloadAccessor {
	/**
	 * Toasts are on by default, and setToastError(false) turns them off without changing the
	 * parent's handling.
	 */
	private boolean mToastError = true;

	public ApkAccessor(Context context) {
		super(context);
	}

	@Override
	protected void onException(Exception e) {
		super.onException(e);
		if (mToastError) {
			int msgId;
			// Only these four exception types map to err_network, and every other exception,
			// including other IOExceptions, gets err_system.
			if (e instanceof SocketException || e instanceof InterruptedIOException || e instanceof UnknownHostException || e instanceof UnknownServiceException) {
				msgId = R.string.err_network;
			} else {
				msgId = R.string.err_system;
			}

			// Copied into a final local because the anonymous Runnable can only capture final
			// locals.
			final int i = msgId;
			mHandler.post(new Runnable() {
				public void run() {
					Toast.makeText(mContext, i, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	public boolean isToastError() {
		return mToastError;
	}

	public void setToastError(boolean toastError) {
		this.mToastError = toastError;
	}

}
