/*
 * UI-thread hooks around a request: one before sending, one with the reply string.
 */
package com.quasalin.carryon.net;

public interface AsyncTaskCallBack
{
    public void onPreExecute();
    public void onPostExecute(String result);
}
