/*
 * Lets a user reset a forgotten password through an email verification code. The get-code button
 * posts the entered email to the verification-code endpoint. The confirm button first runs check
 * on the password, its confirmation and the email, and only if all pass does it post the new
 * password, code and email to the change-password endpoint. Both requests are AsyncTasks that show
 * a progress dialog, send their parameters as JSON through BLAesHttpAccessor with a timestamped
 * header, and turn the returned error code into a toast; a successful change closes the screen.
 */
package com.quasalin.carryon.activity;

import android.content.Context;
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
import com.quasalin.carryon.net.data.ChangePasswordSendParams;
import com.quasalin.carryon.net.data.GetVerCodeSendParam;
import com.quasalin.carryon.net.data.ReceiveData;
import com.quasalin.carryon.net.data.RegisterAndLoginHeadParams;
import com.quasalin.carryon.view.MyProgressDialog;
import com.quasalin.carryon.view.OnSingleClickListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FindPasswordActivity extends TitleActivity {

    private EditText mPasswodText;
    private EditText mConfimPasswordText;
    private EditText mVerCodeText;
    private EditText mEmailText;
    private Button mBtnConfirm;
    private Button mBtnGetVerCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find_password_layout);
        setBackVisible();
        setTitle(R.string.change_password);
        // findView must run before setListener, which attaches handlers to the buttons that
        // findView looks up.
        findView();
        setListener();
    }


    private void findView() {
        mPasswodText = (EditText) findViewById(R.id.password);
        mConfimPasswordText = (EditText) findViewById(R.id.confim_password);
        mVerCodeText = (EditText) findViewById(R.id.verification_code_edit_view);
        mEmailText = (EditText) findViewById(R.id.email);
        mBtnGetVerCode = (Button) findViewById(R.id.bet_get_ver_code);
        mBtnConfirm = (Button) findViewById(R.id.btn_confirm);
    }


    private void setListener() {
        mBtnConfirm.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // The request is sent only when every field passes; otherwise check shows its own
                // toast.
                if (check()) {
                    new ChangePasswordTask().execute();
                }

            }
        });

        mBtnGetVerCode.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // The email is sent without running check, so a code can be requested before the
                // password fields are filled.
                new GetVerCodeTask().execute();
            }
        });
    }


    /**
     * Checks the fields in order and reports only the first failure. The password needs at least
     * six characters and must not consist only of non-word characters, the confirmation must equal
     * it exactly, and the email must be at most 60 characters and match emailFormat. The texts are
     * checked untrimmed, while ChangePasswordTask trims them before sending.
     */
    private boolean check() {
        boolean bool = false;
        String password = mPasswodText.getText().toString();
        String confimPassword = mConfimPasswordText.getText().toString();
        String eamil = mEmailText.getText().toString();
        // For example, "abc12" fails on length, "######" fails isString, and "abc_12" passes this
        // step.
        if (password.length() < 6 || isString(password)) {
            CommonUnit.toastShow(this, R.string.err_password);
        } else if (!password.equals(confimPassword)) {
            CommonUnit.toastShow(this, R.string.password_inconformity);
        } else if (eamil.length() > 60 || !emailFormat(eamil)) {
            CommonUnit.toastShow(this, R.string.err_email);
        } else {
            bool = true;
        }

        return bool;
    }


    /**
     * 判断email 是否合法
     *
     * @param email
     * @return
     */
    public static boolean emailFormat(String email) {
        Pattern pattern = Pattern
                .compile(
                        "[\\w\\.\\-]+@([\\w\\-]+\\.)+[\\w\\-]+",
                        Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();

    }

    /**
     * 判断输入字符串是否为特殊符号
     *
     * @param str
     * @return {true:输入字符串全部由字母、数字和下划线以外的字符组成, false:含字母、数字和下划线中的任一个字符}
     */
    public Boolean isString(String str) {
        Boolean bool = true;
        // \W is any character outside ASCII letters, digits and underscore, and + needs at least
        // one such character. So an empty string returns false, and a password made only of
        // Chinese characters returns true.
        Pattern pt = Pattern.compile("^\\W+$");
        Matcher mt = pt.matcher(str);

        if (mt.matches()) {
            bool = true;
        } else {
            bool = false;
        }

        return bool;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Activity.onTouchEvent only receives touches that no view consumed, so tapping empty
        // screen space hides the keyboard; the event is still passed on.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            closeInputMethod();
        }
        return super.onTouchEvent(event);
    }
    /**
     * 关闭键盘
     */
    private void closeInputMethod() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // With no focused view there is no window token to hide the keyboard from, so nothing is
        // done.
        if (getCurrentFocus() == null || getCurrentFocus().getWindowToken() == null) {
            return;
        }
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        return;
    }

    /**
     * 根据邮箱修改密码
     */
    class ChangePasswordTask extends AsyncTask<String, Void, ReceiveData> {
        MyProgressDialog myProgressDialog;

        @Override
        public void onPreExecute() {
            // The dialog is built in onPreExecute, which runs on the UI thread before
            // doInBackground.
            myProgressDialog = MyProgressDialog.createDialog(FindPasswordActivity.this);
            myProgressDialog.setMessage(R.string.logining);
            myProgressDialog.show();
        }

        @Override
        protected ReceiveData doInBackground(String... params) {
            BLAesHttpAccessor blAesHttpAccessor = new BLAesHttpAccessor(FindPasswordActivity.this);
            // 请求中含新密码，不写入日志
            blAesHttpAccessor.enableJsonLog(false);
            RegisterAndLoginHeadParams head = new RegisterAndLoginHeadParams();
            // The header carries the current time in milliseconds.
            head.setTimestamp(System.currentTimeMillis());

            ChangePasswordSendParams changePasswordSendParams = new ChangePasswordSendParams();
            // The field texts are trimmed here, so spaces typed around the password are not sent.
            changePasswordSendParams.setNewPasswd(mPasswodText.getText().toString().trim());
            changePasswordSendParams.setIdentifyingCode(mVerCodeText.getText().toString().trim());
            changePasswordSendParams.setEmail(mEmailText.getText().toString().trim());


            // The JSON body and the header go to the change-password endpoint, and the reply is
            // parsed into ReceiveData; onPostExecute treats a null result as a network error.
            return blAesHttpAccessor.execute(Constants.CHANGE_PASSWORD_BY_EMAIl_URL, head, JSON.toJSONString(changePasswordSendParams), ReceiveData.class, false);
        }

        @Override
        protected void onPostExecute(ReceiveData result) {
            super.onPostExecute(result);
            // The dialog closes before any outcome is shown.
            myProgressDialog.dismiss();
            if (result != null) {
                // 0 is success and closes the screen, -5 is a wrong verification code, -2 is
                // server busy; any other error code shows a system error.
                if (result.getErrcode() == LoginAndRegisterResultCode.SUCCESS) {
                    Toast.makeText(FindPasswordActivity.this, getString(R.string.change_password_success), Toast.LENGTH_LONG)
                            .show();
                    // Only a successful change closes the screen; every failure leaves the fields
                    // in place for another try.
                    finish();

                } else if (result.getErrcode() == LoginAndRegisterResultCode.CHECK_VER_FAIL) {
                    //验证码错误
                    Toast.makeText(FindPasswordActivity.this, getString(R.string.check_ver_fail), Toast.LENGTH_LONG)
                            .show();
                } else if (result.getErrcode() == LoginAndRegisterResultCode.SERVICE_BUSY) {
                    //服务忙
                    Toast.makeText(FindPasswordActivity.this, getString(R.string.service_busy_error), Toast.LENGTH_LONG)
                            .show();
                } else {
                    CommonUnit.toastShow(FindPasswordActivity.this, R.string.err_system);
                }
            } else {
                CommonUnit.toastShow(FindPasswordActivity.this, R.string.err_network);
            }
        }
    }


    /**
     * 获取验证码
     */
    class GetVerCodeTask extends AsyncTask<String, Void, ReceiveData> {
        MyProgressDialog myProgressDialog;

        @Override
        public void onPreExecute() {
            myProgressDialog = MyProgressDialog.createDialog(FindPasswordActivity.this);
            myProgressDialog.setMessage(R.string.get_verification_code);
            myProgressDialog.show();
        }

        @Override
        protected ReceiveData doInBackground(String... params) {
            BLAesHttpAccessor blAesHttpAccessor = new BLAesHttpAccessor(FindPasswordActivity.this);
            // JSON logging is on for this request, whose body is built from the email alone.
            blAesHttpAccessor.enableJsonLog(true);
            RegisterAndLoginHeadParams head = new RegisterAndLoginHeadParams();
            head.setTimestamp(System.currentTimeMillis());

            GetVerCodeSendParam getVerCodeSendParam = new GetVerCodeSendParam();
            // Only the trimmed email is sent, and it is not checked against emailFormat first.
            getVerCodeSendParam.setEmail(mEmailText.getText().toString().trim());

            return blAesHttpAccessor.execute(Constants.GET_VER_CODE_URL, head, JSON.toJSONString(getVerCodeSendParam), ReceiveData.class, false);
        }

        @Override
        protected void onPostExecute(ReceiveData result) {
            super.onPostExecute(result);
            // The dialog closes before the outcome toast.
            myProgressDialog.dismiss();
            if (result != null) {
                // 0 is success, -2 is server busy, -4 is an unknown user; other codes show a
                // system error.
                if (result.getErrcode() == LoginAndRegisterResultCode.SUCCESS) {
                    // Success only shows a toast and keeps the screen open so the code can be
                    // typed in.
                    Toast.makeText(FindPasswordActivity.this, getString(R.string.get_ver_code_success), Toast.LENGTH_LONG)
                            .show();
                } else if (result.getErrcode() == LoginAndRegisterResultCode.SERVICE_BUSY) {
                    //服务忙
                    Toast.makeText(FindPasswordActivity.this, getString(R.string.service_busy_error), Toast.LENGTH_LONG)
                            .show();
                } else if (result.getErrcode() == LoginAndRegisterResultCode.USER_NOT_EXIST) {
                    //用户不存在
                    Toast.makeText(FindPasswordActivity.this, getString(R.string.user_not_exist), Toast.LENGTH_LONG)
                            .show();
                } else {
                    CommonUnit.toastShow(FindPasswordActivity.this, R.string.err_system);
                }
            } else {
                // A null result is shown as a network error.
                CommonUnit.toastShow(FindPasswordActivity.this, R.string.err_network);
            }
        }
    }
}
