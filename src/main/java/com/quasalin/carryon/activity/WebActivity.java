/*
 * Shows a page in a WebView under a title bar, taking the URL and title text from the intent
 * extras. When no URL is given, it loads the FAQ page bundled in the app's assets.
 */
package com.quasalin.carryon.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.quasalin.carryon.R;
import com.quasalin.carryon.common.Constants;

public class WebActivity extends TitleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_layout);
		setBackVisible();

		WebView webView = (WebView) findViewById(R.id.web);
		String url = getIntent().getStringExtra(Constants.help_url);
		String title = getIntent().getStringExtra("title");
		setTitle(title);
		if (url == null) {
			webView.loadUrl("file:///android_asset/faq.html");
		} else {
			webView.loadUrl(url);
		}

	}

}
