package com.quasalin.carryon.data.http;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches JSON over HTTP and reads it with fastjson. Built with POST the param is sent as the
 * JSON body; with GET nothing is sent.
 */
public class JSONAccessor {
	public static final int POST = 1;
	public static final int GET = 2;
	private static final String TAG = "JSONAccessor";
	private static final int TIMEOUT = 10000;

	private final int mMethod;
	private boolean mJsonLog;
	private boolean mReturnString;

	/**
	 * Any method other than POST sends no body and keeps HttpURLConnection's default GET.
	 */
	public JSONAccessor(Context context, int method) {
		mMethod = method;
	}

	public void enableJsonLog(boolean enable) {
		mJsonLog = enable;
	}

	/** When set, execute returns the body text instead of parsing it. */
	public void setReturnString(boolean returnString) {
		mReturnString = returnString;
	}

	/** Returns the reply read into type (or its text, see setReturnString); null on failure. */
	@SuppressWarnings("unchecked")
	public <T> T execute(String url, Object param, Class<T> type) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (mMethod == POST) {
				String json = JSON.toJSONString(param);
				if (mJsonLog) {
					Log.i(TAG, url + " request: " + json);
				}
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/json");
				OutputStream out = conn.getOutputStream();
				out.write(json.getBytes("UTF-8"));
				out.close();
			}
			// For GET this call opens the connection.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			String text = new String(readAll(conn.getInputStream()), "UTF-8");
			if (mJsonLog) {
				Log.i(TAG, url + " reply: " + text);
			}
			// With setReturnString, T must be String, or the caller's assignment throws
			// ClassCastException.
			return mReturnString ? (T) text : JSON.parseObject(text, type);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Closes the stream even on failure; the whole body is held in memory.
	 */
	static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
