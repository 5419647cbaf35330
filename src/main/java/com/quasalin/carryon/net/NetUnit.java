/*
 * Sends JSON request strings through BaseApplication.mBlNetwork.requestDispatch on a background
 * thread using AsyncTask. The caller's callback runs on the UI thread before the request and again
 * with the reply once it returns.
 */
package com.quasalin.carryon.net;

import android.os.AsyncTask;
import android.os.Build;

import com.quasalin.carryon.BaseApplication;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络数据通讯（发送和接收）
 * 
 */
public class NetUnit {
    /**
     * Static and shared by every instance, yet each constructor call replaces it with a new pool.
     */
    private static ExecutorService FULL_TASK_EXECUTOR;

    public NetUnit() {
        FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();
    }

    public void sendData(String data, AsyncTaskCallBack callBackLisnter) {

        RemoteAsyncTask task = new RemoteAsyncTask(data, callBackLisnter);
        // From Honeycomb on, plain execute() runs tasks one at a time, so requests go to the
        // cached pool to run side by side.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // 以最大的并发线程池方式运行
            task.executeOnExecutor(FULL_TASK_EXECUTOR);
        } else {
            task.execute();
        }
    }

    private class RemoteAsyncTask extends AsyncTask<Void, Void, String> {
        private String data;
        private AsyncTaskCallBack callBackLisnter;

        public RemoteAsyncTask(String data, AsyncTaskCallBack callBackLisnter) {
            super();
            this.data = data;
            this.callBackLisnter = callBackLisnter;
        }

        @Override
        protected void onPostExecute(String returnMSG) {
            super.onPostExecute(returnMSG);
            callBackLisnter.onPostExecute(returnMSG);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            callBackLisnter.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            // Holds this worker thread until the dispatcher returns; the reply reaches
            // onPostExecute unchanged.
            return BaseApplication.mBlNetwork.requestDispatch(data);
        }
    }
}
