/*
 * Runs account registration. check validates the user name, password, confirmation and email in
 * that order, and shows a toast for the first failure only. When all pass, RegisterTask posts the
 * trimmed fields as JSON to REGISTER_URL. On a success code it stores the credentials with
 * remember-password off, opens DeviceListActivity and finishes itself; every other outcome just
 * shows a toast.
 */
package com.quasalin.carryon.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.quasalin.carryon.R;
import com.quasalin.carryon.common.CommonUnit;
import com.quasalin.carryon.common.Constants;
import com.quasalin.carryon.data.http.BLAesHttpAccessor;
import com.quasalin.carryon.net.LoginAndRegisterResultCode;
import com.quasalin.carryon.net.data.ReceiveData;
import com.quasalin.carryon.net.data.RegisterAndLoginHeadParams;
import com.quasalin.carryon.net.data.RegisterSendParams;
import com.quasalin.carryon.view.MyProgressDialog;
import com.quasalin.carryon.view.OnSingleClickListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * @ClassName: RegisterActivity.java
 * @Description: 注册账户
 *
 */
public class RegisterActivity extends TitleActivity {

    private EditText mPasswodText;
    private EditText mConfimPasswordText;
    private EditText mUsername;
    private EditText mEmailText;
    private Button mRegisterButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_layout);
        setBackVisible();
        setTitle(R.string.register);
        findView();
        setListener();
    }

    /**
     * 寻找控件
     */
    private void findView() {
        mPasswodText = (EditText)findViewById(R.id.password);
        mConfimPasswordText = (EditText)findViewById(R.id.confim_password);
        mUsername = (EditText)findViewById(R.id.edit_Username);
        mEmailText = (EditText)findViewById(R.id.email);
        // The register button in register_layout carries the id btn_login.
        mRegisterButton = (Button)findViewById(R.id.btn_login);
    }

    /**
     * 设置监听事件
     */
    private void setListener() {
        mRegisterButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                if (check()) {
                    // Runs on AsyncTask's default executor, unlike the login screen's one-thread
                    // pool.
                    new RegisterTask().execute();
                }
            }
        });
    }

    /**
     * 效验数据
     */
    private boolean check() {
        // The fields are validated untrimmed. Example user names: "abc" fails the six-character
        // minimum, "!!!!!!" fails because it consists only of non-word characters, and "abc_12"
        // passes. Passwords follow the same rules.
        String username = mUsername.getText().toString();
        String password = mPasswodText.getText().toString();
        String confimPassword = mConfimPasswordText.getText().toString();
        String eamil = mEmailText.getText().toString();
        boolean bl = false;
        if (username.length() < 6 || isString(username) || username.length() > 40) {
            CommonUnit.toastShow(this, R.string.err_username);
        }
        else if (password.length() < 6 || isString(password) || password.length() > 40) {
            CommonUnit.toastShow(this, R.string.err_password);
        }
        else if (!password.equals(confimPassword)) {
            CommonUnit.toastShow(this, R.string.password_inconformity);
        }
        else if (eamil.length() > 60 || !emailFormat(eamil)) {
            CommonUnit.toastShow(this, R.string.err_email);
        }
        else {
            bl = true;
        }

        return bl;
    }

    public static boolean emailFormat(String email) {
        boolean tag = true;
        final String pattern1 = "[\\w\\.\\-]+@([\\w\\-]+\\.)+[\\w\\-]+";
        final Pattern pattern = Pattern.compile(pattern1, Pattern.CASE_INSENSITIVE);
        final Matcher mat = pattern.matcher(email);
        if (!mat.matches()) {
            tag = false;
        }
        return tag;
    }

    /**
     * 判断字符串是否全部由字母、数字和下划线以外的字符组成
     */
    public Boolean isString(String str) {
        // Here \W means any character other than an ASCII letter, digit or underscore. "!@#"
        // returns true and "ab!" returns false; the empty string returns false because + needs at
        // least one character.
        String reg = "^\\W+$";
        Pattern pt = Pattern.compile(reg);
        Matcher mt = pt.matcher(str);
        if (mt.matches()) {
            return true;
        }
        else {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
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
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    class RegisterTask extends AsyncTask<String, Void, ReceiveData> {
        
    	/**
    	 * Shown in onPreExecute and dismissed in onPostExecute, both on the UI thread.
    	 */
    	MyProgressDialog myProgressDialog; 
        
    	@Override
        public void onPreExecute() {
            myProgressDialog = MyProgressDialog.createDialog(RegisterActivity.this);
            myProgressDialog.setMessage(R.string.registering);
            myProgressDialog.show();
        }

        @Override
        protected ReceiveData doInBackground(String... params) {
            // The header carries the current time in milliseconds, and the body is the JSON form
            // of the trimmed password, user name and email.
            BLAesHttpAccessor blAesHttpAccessor = new BLAesHttpAccessor(RegisterActivity.this);
            blAesHttpAccessor.enableJsonLog(false);
            RegisterAndLoginHeadParams head = new RegisterAndLoginHeadParams();
    		head.setTimestamp(System.currentTimeMillis());
            RegisterSendParams registerSendParams = new RegisterSendParams();
            registerSendParams.setPasswd(mPasswodText.getText().toString().trim());
            registerSendParams.setUserName(mUsername.getText().toString().trim());
            registerSendParams.setEmail(mEmailText.getText().toString().trim());
    		return blAesHttpAccessor.execute(Constants.REGISTER_URL, head, JSON.toJSONString(registerSendParams), ReceiveData.class, false);
        }
        
        
        @Override
        protected void onPostExecute(ReceiveData result) {
            super.onPostExecute(result);
            // The dialog is dismissed before any branch, so it closes for a null result and for
            // every result code.
            myProgressDialog.dismiss();
            if (result != null) {
            	if (result.getErrcode() == LoginAndRegisterResultCode.SUCCESS) {
            		Toast.makeText(RegisterActivity.this,getString(R.string.register_success),Toast.LENGTH_LONG).show();
            		// Remember-password is passed as false, so the login screen's initView
            		// restores the user name but not the password.
            		mApplication.mSettingUnit.login(mUsername.getText().toString().trim(), mPasswodText.getText().toString().trim(), false);
                    Intent intent = new Intent();
                    intent.setClass(RegisterActivity.this,DeviceListActivity.class);
                    startActivity(intent);
                    // Finishing here keeps the registration form off the back stack once the
                    // account exists.
                    RegisterActivity.this.finish();
            	} else if (result.getErrcode() == LoginAndRegisterResultCode.ALREADY_RESGISTER) { // 用户名已经存在
            		Toast.makeText(RegisterActivity.this,getString(R.string.already_register),Toast.LENGTH_LONG).show();
            	} else if (result.getErrcode() == LoginAndRegisterResultCode.SERVICE_BUSY) { // 服务器繁忙
            		Toast.makeText(RegisterActivity.this,getString(R.string.service_busy_error),Toast.LENGTH_LONG).show();
            	} else {
            		Toast.makeText(RegisterActivity.this,getString(R.string.err_system),Toast.LENGTH_LONG).show();
            	}
            } else {
            	// A null result from the accessor is reported as a network error.
            	CommonUnit.toastShow(RegisterActivity.this, R.string.err_network);
            }
           
            
        }
    }
}
