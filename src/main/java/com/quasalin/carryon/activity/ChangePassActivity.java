/*
 * Changes the signed-in user's password by sending the old and new passwords to the server.
 * Clicking save first compares the new password with its confirmation. When they match, a
 * ChangePassTask shows a progress dialog, posts the user name and both passwords on a worker
 * thread, and then maps the server's error code to a message. Only a success closes the screen.
 */
package com.quasalin.carryon.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.quasalin.carryon.BaseApplication;
import com.quasalin.carryon.R;
import com.quasalin.carryon.common.CommonUnit;
import com.quasalin.carryon.common.Constants;
import com.quasalin.carryon.data.http.BLAesHttpAccessor;
import com.quasalin.carryon.net.LoginAndRegisterResultCode;
import com.quasalin.carryon.net.data.ChangePasswordByOldPassParams;
import com.quasalin.carryon.net.data.ReceiveData;
import com.quasalin.carryon.net.data.RegisterAndLoginHeadParams;
import com.quasalin.carryon.view.MyProgressDialog;

public class ChangePassActivity extends TitleActivity{
    private EditText mTVOld_pass;
    private EditText mTVNew_pass;
    private EditText mTV_confirm_new_pass;
    private Button mBt_Save;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.change_password_by_old_pass_layout);
        findView();
        init();
        setListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initView();
    }
    private void findView(){
        mTVNew_pass=(EditText)findViewById(R.id.password);
        mTVOld_pass=(EditText)findViewById(R.id.edit_oldPasswd);
        mTV_confirm_new_pass=(EditText)findViewById(R.id.confim_password);
        mBt_Save=(Button)findViewById(R.id.btn_confirm);
    }
    private void init(){
        setBackVisible();
        setTitle(R.string.change_password);
    }
    private void setListener(){
        mBt_Save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the two new-password fields are compared here; the old password is checked
                // by the server.
                if(Check()){
                    new ChangePassTask().execute();
                }else{
                    CommonUnit.toastShow(ChangePassActivity.this,R.string.password_inconformity);
                }
            }
           // Both values are trimmed before comparing, so entries differing only in outer spaces
           // match, and two empty fields count as equal and pass.
           private boolean Check(){
               String new_pass=mTVNew_pass.getText().toString().trim();
               String Confirm_new_pass=mTV_confirm_new_pass.getText().toString().trim();
               if(new_pass.equals(Confirm_new_pass)){
                   return true;
               }else  {
                   return false;
               }
           }
        });
    }
    private void initView(){

    }
    /**
     * Runs the request off the main thread; the dialog made in onPreExecute is dismissed in
     * onPostExecute whatever the result.
     */
    class ChangePassTask extends AsyncTask<String,Void,ReceiveData> {
        MyProgressDialog myProgressDialog;
        @Override
        public void onPreExecute(){
            myProgressDialog= MyProgressDialog.createDialog(ChangePassActivity.this);
            myProgressDialog.setMessage(R.string.waiting);
            myProgressDialog.show();
        }
        @Override
        protected ReceiveData doInBackground(String... params) {
            BLAesHttpAccessor blAesHttpAccessor=new BLAesHttpAccessor(ChangePassActivity.this);
            // the request carries passwords, so it is not logged
            blAesHttpAccessor.enableJsonLog(false);
            RegisterAndLoginHeadParams head=new RegisterAndLoginHeadParams();
            // Each request carries the time it was built as its timestamp.
            head.setTimestamp(System.currentTimeMillis());
            ChangePasswordByOldPassParams changepassSendParams=new ChangePasswordByOldPassParams();
            // The user name comes from the stored settings, not from this screen; the passwords
            // are trimmed the same way as in the check.
            changepassSendParams.setUserName(BaseApplication.mSettingUnit.getUserName().toString().trim());
            changepassSendParams.setOldPasswd(mTVOld_pass.getText().toString().trim());
            changepassSendParams.setNewPasswd(mTVNew_pass.getText().toString().trim());
            // The body is the parameter object as JSON and the reply is parsed as ReceiveData; a
            // null reply is treated below as a network failure.
            return  blAesHttpAccessor.execute(Constants.CHANGE_PASSWORD_BY_OLD_PASS,head,JSON.toJSONString(changepassSendParams),ReceiveData.class,false);
        }
        @Override
        protected void onPostExecute(ReceiveData result){
            super.onPostExecute(result);
            myProgressDialog.dismiss();
            if(result != null){
                if(result.getErrcode()==LoginAndRegisterResultCode.SUCCESS){
                    // After a successful change the remember-password setting is turned off.
                    BaseApplication.mSettingUnit.setRememberPassword(false);
                    Toast.makeText(ChangePassActivity.this,getString(R.string.change_password_success),Toast.LENGTH_LONG).show();
                    ChangePassActivity.this.finish();
                }else if(result.getErrcode()==LoginAndRegisterResultCode.NAME_OR_PWD_ERROR){
                    Toast.makeText(ChangePassActivity.this,getString(R.string.old_pass_error),Toast.LENGTH_LONG).show();
                }else  if(result.getErrcode()==LoginAndRegisterResultCode.SERVICE_BUSY){
                    Toast.makeText(ChangePassActivity.this,getString(R.string.service_busy_error),Toast.LENGTH_LONG).show();
                }else{
                    Toast.makeText(ChangePassActivity.this,getString(R.string.err_system),Toast.LENGTH_LONG).show();
                }
            }else  {
                CommonUnit.toastShow(ChangePassActivity.this,R.string.err_network);
            }
        }
    }
}
