package com.quasalin.carryon.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.quasalin.carryon.BaseApplication;

/**
 * Base of every screen: keeps the application and the activity itself at hand and registers the
 * activity in BaseApplication.mActivityList while it exists, so the application can close them all.
 */
public class BaseActivity extends FragmentActivity {

	protected BaseApplication mApplication;

	protected BaseActivity mActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication = (BaseApplication) getApplication();
		mActivity = this;
		// Paired with the removal in onDestroy, so the list holds only activities that were
		// created and not yet destroyed.
		mApplication.mActivityList.add(this);
	}

	@Override
	protected void onDestroy() {
		mApplication.mActivityList.remove(this);
		super.onDestroy();
	}
}
