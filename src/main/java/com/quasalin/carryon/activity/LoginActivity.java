/*
 * Runs the login screen. findView, init and setListener wire the views, and onResume refills the
 * fields from mApplication.mSettingUnit. A login click runs checkRight first; if both fields are
 * filled, LoginTask posts the trimmed credentials as JSON in the background. On a success code it
 * stores them with the remember-password flag and opens DeviceListActivity; any other outcome only
 * shows a toast. A back press arms a one-second window, and a second press inside it exits.
 */
package com.quasalin.carryon.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.quasalin.carryon.R;
import com.quasalin.carryon.common.CommonUnit;
import com.quasalin.carryon.common.Constants;
import com.quasalin.carryon.data.http.BLAesHttpAccessor;
import com.quasalin.carryon.net.LoginAndRegisterResultCode;
import com.quasalin.carryon.net.data.LoginSendParams;
import com.quasalin.carryon.net.data.ReceiveData;
import com.quasalin.carryon.net.data.RegisterAndLoginHeadParams;
import com.quasalin.carryon.view.MyProgressDialog;
import com.quasalin.carryon.view.OnSingleClickListener;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * @ClassName: LoginActivity.java
 * @Description: 用户登录
 *
 */
public class LoginActivity extends TitleActivity {
    private EditText mUserNameText;
    private EditText mPassWordText;
    private Button mLoginButton;
    private TextView mIntoText;// 随便看看
    private TextView mhelp;
    private TextView mForgetText;// 忘记密码
    private TextView mRegisterText;// 新用户注册
    /**
     * Its state is handed to mSettingUnit.login after a successful login and is restored from
     * isRememberPassword in initView.
     */
    private CheckBox cbremember_pass; //记住密码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before findView so findViewById can see the inflated layout,
        // and findView must come before init and setListener because both dereference the views it
        // assigns.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_layout);
        findView();
        init();
        setListener();
    }

    private void init() {
        setTitle(R.string.login);
        // Paint.setFlags replaces the paint's whole flag set with the underline flag rather than
        // adding to it.
        mhelp.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    }

    /**
     * 寻找控件
     */
    private void findView() {
        mIntoText = (TextView)findViewById(R.id.into);
        mRegisterText = (TextView)findViewById(R.id.register);
        mUserNameText = (EditText)findViewById(R.id.user_name);
        mPassWordText = (EditText)findViewById(R.id.password);
        mForgetText = (TextView)findViewById(R.id.forget_password);
        mhelp = (TextView)findViewById(R.id.tv_help);
        mLoginButton = (Button)findViewById(R.id.btn_login);
        mRegisterText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        cbremember_pass = (CheckBox) findViewById(R.id.cb_remember_pass);
    }

    /**
     * 添加监听事件
     */
    private void setListener() {
        mForgetText.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                Intent intent = new Intent();
                intent.setClass(LoginActivity.this, FindPasswordActivity.class);
                startActivity(intent);
            }
        });

        mRegisterText.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                Intent intent = new Intent();
                intent.setClass(LoginActivity.this, RegisterActivity.class);
                startActivity(intent);
            }
        });

        mIntoText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        mLoginButton.setOnClickListener(new OnSingleClickListener() {
            // executeOnExecutor exists only from API 11, which is the level this annotation
            // declares.
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void doOnClick(View v) {
                // checkRight shows a toast and returns false when a field is empty, so no task or
                // executor is created.
                if (checkRight()) {
                	// 登陆请求线程池
                	ExecutorService executorService = Executors.newFixedThreadPool(1);	
                    LoginTask loginTask = new LoginTask();
                    // Each click gets its own one-thread pool, so this login runs apart from
                    // AsyncTask's default shared executor; the empty string argument is never read
                    // by doInBackground.
                    loginTask.executeOnExecutor(executorService, "");
                    executorService.shutdown(); // its thread ends once the login has run
                }
            }
        });

        mhelp.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                Intent intent = new Intent();
                intent.setClass(LoginActivity.this, WebActivity.class);
                // Opens the bundled FAQ page from the app assets in WebActivity, with the title
                // passed as a separate extra.
                intent.putExtra(Constants.help_url, "file:///android_asset/faq.html");
                intent.putExtra("title", "用户使用手册");
                startActivity(intent);
            }
        });
    }

    /**
     * The user name is checked first, so when both fields are empty only the user-name toast
     * appears.
     */
    private boolean checkRight() {
        boolean bl = false;
        if (mUserNameText.getText().toString().length() == 0) {
            CommonUnit.toastShow(this, R.string.please_input_username);
        }
        else if (mPassWordText.getText().toString().length() == 0) {
            CommonUnit.toastShow(this, R.string.please_input_password);
        }
        else {
            bl = true;
        }
        return bl;
    }

    private void toActivity(Class<?> cls) {
        Intent intent = new Intent();
        intent.setClass(this, cls);
        startActivity(intent);
    }

    /**
     * 使用异步线程 向后台发送登录请求
     * @ClassName: LoginTask.java
     */
    class LoginTask extends AsyncTask<String, Void, ReceiveData> {
    	
    	/**
    	 * Created in onPreExecute and dismissed in onPostExecute, both of which run on the UI
    	 * thread.
    	 */
    	MyProgressDialog myProgressDialog;
    	
    	@Override
    	public void onPreExecute() {
    		myProgressDialog = MyProgressDialog.createDialog(LoginActivity.this);
            myProgressDialog.setMessage(R.string.hint_logining);
            myProgressDialog.show();
    	}

		@Override
		protected ReceiveData doInBackground(String... params) {
			// Builds a header stamped with the current time in milliseconds and a body that is the
			// JSON form of the trimmed user name and password, then posts both to LOGIN_URL.
			BLAesHttpAccessor blAesHttpAccessor = new BLAesHttpAccessor(LoginActivity.this);
			blAesHttpAccessor.enableJsonLog(false);
			RegisterAndLoginHeadParams head = new RegisterAndLoginHeadParams();
			head.setTimestamp(System.currentTimeMillis());
            LoginSendParams loginSendParams = new LoginSendParams();
            loginSendParams.setUserName(mUserNameText.getText().toString().trim());
            loginSendParams.setPasswd(mPassWordText.getText().toString().trim());
            return blAesHttpAccessor.execute(Constants.LOGIN_URL, head, JSON.toJSONString(loginSendParams), ReceiveData.class, false);
		}
        @Override
        protected void onPostExecute(ReceiveData result) {
			super.onPostExecute(result);
            // The dialog is dismissed before any branch, so it closes whatever the outcome.
            myProgressDialog.dismiss();
            // A null result is reported as a network error; a non-null result is matched against
            // the known result codes, and anything unmatched falls through to the system-error
            // toast.
            if (result != null) {
            	if (result.getErrcode() == LoginAndRegisterResultCode.SUCCESS) {
            		// The credentials are read from the fields again and trimmed, matching what
            		// doInBackground sent if the fields were not edited meanwhile.
            		mApplication.mSettingUnit.login(mUserNameText.getText().toString().trim(), mPassWordText.getText().toString().trim(),cbremember_pass.isChecked());
                    Toast.makeText(LoginActivity.this, getString(R.string.login_success), Toast.LENGTH_LONG).show();
                    toActivity(DeviceListActivity.class);
            	} else if (result.getErrcode() == LoginAndRegisterResultCode.NAME_OR_PWD_ERROR) {
            		Toast.makeText(LoginActivity.this, getString(R.string.login_name_error), Toast.LENGTH_LONG).show();
            	} else if (result.getErrcode() == LoginAndRegisterResultCode.SERVICE_BUSY) {
            		Toast.makeText(LoginActivity.this, getString(R.string.service_busy_error), Toast.LENGTH_LONG).show();
            	} else {
            		Toast.makeText(LoginActivity.this, getString(R.string.err_system), Toast.LENGTH_LONG).show();
            	}
            } else {
            	CommonUnit.toastShow(LoginActivity.this, R.string.err_network);
            }
			
		}
    	
    }

    @Override
    protected void onResume() {
        super.onResume();
        initView();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        // Running from onResume means the fields are refreshed each time this screen comes back to
        // the front, for example after returning from registration. The password is filled in only
        // when remember-password is set.
        mUserNameText.setText(mApplication.mSettingUnit.getUserName());
        if (mApplication.mSettingUnit.isRememberPassword()) {
            mPassWordText.setText(mApplication.mSettingUnit.getPassword());
        }
        cbremember_pass.setChecked(mApplication.mSettingUnit.isRememberPassword());
        // An empty stored user name triggers the first-login hint.
        if (TextUtils.isEmpty(mApplication.mSettingUnit.getUserName())) {
            CommonUnit.toastShow(LoginActivity.this, R.string.hint_frist_login_hint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The activity receives touches that no view consumed, so tapping empty space hides the
        // keyboard.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            closeInputMethod();
        }
        return super.onTouchEvent(event);
    }

    /**
     * 关闭软键盘
     */
    private void closeInputMethod() {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // Without a focused view or window token there is no keyboard to hide, and nothing is
        // done.
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * True only during the one second after a first back press.
     */
    private boolean mCanExit;
    private Timer mExitTimer;

    @Override
    public void onBackPressed() {
        if (mCanExit) {
            // A second press inside the window finishes this activity and then calls
            // mApplication.finish.
            finish();
            mApplication.finish();
        } else {
            mCanExit = true;
            Toast.makeText(this, R.string.double_click_exit, Toast.LENGTH_SHORT).show();
            mExitTimer = new Timer();
            // Example: a press at 0 ms arms the window, and a press at 600 ms exits. A press at
            // 1200 ms finds the flag already cleared by this task and arms the window again.
            mExitTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    mExitTimer.cancel(); // ends the timer's thread
                    mCanExit = false;
                }
            }, 1000);
        }
    }
}
