package com.quasalin.carryon.data.http;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.quasalin.carryon.net.data.RegisterAndLoginHeadParams;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Talks to the account service. The JSON body is posted AES-encrypted; the head's timestamp is
 * sent as the "timestamp" header and, with the app secret, derives the key (see cipher()).
 */
public class BLAesHttpAccessor {
	private static final String TAG = "BLAesHttpAccessor";
	private static final String APP_SECRET = "carryon-account-2f7c";
	private static final int TIMEOUT = 10000;

	private boolean mJsonLog;

	public BLAesHttpAccessor(Context context) {
		// The request itself needs nothing from the context.
	}

	public void enableJsonLog(boolean enable) {
		mJsonLog = enable;
	}

	/**
	 * Posts json and reads the reply into type; null if the request fails.
	 * encryptedReply: the reply is encrypted with the request's key, as the service does for
	 * replies carrying account data (the e-mail query); otherwise it is plain JSON.
	 */
	public <T> T execute(String url, RegisterAndLoginHeadParams head, String json, Class<T> type, boolean encryptedReply) {
		if (mJsonLog) {
			Log.i(TAG, url + " request: " + json);
		}
		HttpURLConnection conn = null;
		try {
			// One timestamp both derives the key and goes in the header, so the service can derive
			// the same key; both must use this value.
			long timestamp = head.getTimestamp();
			// PKCS5 padding always adds 1 to 16 bytes: a 20-byte JSON body becomes 32 bytes, a
			// 16-byte one also 32.
			byte[] body = cipher(Cipher.ENCRYPT_MODE, timestamp).doFinal(json.getBytes("UTF-8"));
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("timestamp", String.valueOf(timestamp));
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			// The encrypted length is known up front, so it is sent as the Content-Length without
			// buffering.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			// Any status but 200 gives null, the same as a network failure.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			byte[] reply = JSONAccessor.readAll(conn.getInputStream());
			if (encryptedReply) {
				// Decrypting a reply that was not encrypted usually throws, and execute then
				// returns null, so the flag must match the endpoint.
				reply = cipher(Cipher.DECRYPT_MODE, timestamp).doFinal(reply);
			}
			String text = new String(reply, "UTF-8");
			if (mJsonLog) {
				Log.i(TAG, url + " reply: " + text);
			}
			return JSON.parseObject(text, type);
		} catch (Exception e) {
			// network, decryption or JSON failure
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * AES/CBC/PKCS5Padding; SHA-256(APP_SECRET + timestamp in decimal) gives the 128-bit key
	 * (bytes 0-15) and the IV (bytes 16-31).
	 */
	private static Cipher cipher(int mode, long timestamp) throws Exception {
		// Example: timestamp 1700000000000 hashes APP_SECRET followed by "1700000000000"; the
		// first 16 digest bytes are the key, the next 16 the IV.
		byte[] hash = MessageDigest.getInstance("SHA-256").digest((APP_SECRET + timestamp).getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(hash, 0, 16, "AES"), new IvParameterSpec(hash, 16, 16));
		return cipher;
	}
}
