/*
 * Changes the account's registered email after confirming the login password. The current address
 * arrives in the intent under "old_Email"; init keeps it and initView shows it on each resume.
 * Save checks the new address locally, then ChangeRegisterEmailTask sends user name, new address
 * and password in the background and turns the server's code into a message. On success it opens
 * UserInfoSettingActivity with the new address and closes this screen.
 */
package com.quasalin.carryon.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.quasalin.carryon.BaseApplication;
import com.quasalin.carryon.R;
import com.quasalin.carryon.common.CommonUnit;
import com.quasalin.carryon.common.Constants;
import com.quasalin.carryon.data.http.BLAesHttpAccessor;
import com.quasalin.carryon.net.LoginAndRegisterResultCode;
import com.quasalin.carryon.net.data.ChangeRegisterEmailParams;
import com.quasalin.carryon.net.data.ReceiveData;
import com.quasalin.carryon.net.data.RegisterAndLoginHeadParams;
import com.quasalin.carryon.view.MyProgressDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChangeRegisterEmailActivity extends TitleActivity {
    private Button mBt_Save;
    private TextView mTVOld_email;
    private EditText mTVNew_new_email;
    private EditText mTV_login_pass;
    /**
     * Read once in init from the intent and written to the old-address label by initView on every
     * resume.
     */
    private String email;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_change_email_bypassword_layout);
        findView();
        init();
        setListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initView();
    }
    private void  findView(){
        mTVOld_email=(TextView)findViewById(R.id.tv_old_eamil);
        mTVNew_new_email=(EditText)findViewById(R.id.tv_new_email);
        mTV_login_pass=(EditText)findViewById(R.id.tv_login_pass);
        mBt_Save=(Button)findViewById(R.id.bt_confirm_change_email);
    }
    private void init(){
        setBackVisible();
        setTitle(R.string.email_modify_bypass);
        Bundle bundle=getIntent().getExtras();
        email=bundle.getString("old_Email");
    }
    private void setListener(){
        mBt_Save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the check fails, checkde has already shown the error, so nothing more
                // happens here.
                if(checkde()){
                    new ChangeRegisterEmailTask().execute();
                }
            }
            private boolean checkde(){
                boolean result=true;
                // The check reads the text untrimmed, so outer spaces make it fail, while the task
                // sends the trimmed text.
                String eamil=mTVNew_new_email.getText().toString();
                // Being over 60 characters and failing the pattern both show the same email error.
                if(eamil.length()>60||!emailFormat(eamil)){
                    CommonUnit.toastShow(ChangeRegisterEmailActivity.this,R.string.err_email);
                    result=false;
                }
                return result;
            }

            public boolean emailFormat(String email) {
                Pattern pattern = Pattern.compile("[\\w\\.\\-]+@([\\w\\-]+\\.)+[\\w\\-]+",Pattern.CASE_INSENSITIVE);
                Matcher mc = pattern.matcher(email);
                return mc.matches();
            }

        });
    }
    private void initView(){
        mTVOld_email.setText(email);
    }
    class ChangeRegisterEmailTask extends AsyncTask<String,Void,ReceiveData> {
        MyProgressDialog myProgressDialog;
        @Override
        public void onPreExecute(){
            myProgressDialog= MyProgressDialog.createDialog(ChangeRegisterEmailActivity.this);
            myProgressDialog.setMessage(R.string.hint_logining);
            myProgressDialog.show();
        }
        @Override
        protected ReceiveData doInBackground(String... params) {
            BLAesHttpAccessor blAesHttpAccessor=new BLAesHttpAccessor(ChangeRegisterEmailActivity.this);
            // the request carries the login password, so it is not logged
            blAesHttpAccessor.enableJsonLog(false);
            RegisterAndLoginHeadParams head=new RegisterAndLoginHeadParams();
            head.setTimestamp(System.currentTimeMillis());
            ChangeRegisterEmailParams  changeEmailParams=new ChangeRegisterEmailParams();
            changeEmailParams.setUserName(BaseApplication.mSettingUnit.getUserName().toString().trim());
            changeEmailParams.setNewEmail(mTVNew_new_email.getText().toString().trim());
            changeEmailParams.setPasswd(mTV_login_pass.getText().toString().trim());
            // The reply is parsed as ReceiveData; null means no usable reply and is shown below as
            // a network error.
            return  blAesHttpAccessor.execute(Constants.CHANGE_Email_BY_OLD_PASS,head,JSON.toJSONString(changeEmailParams),ReceiveData.class,false);
        }
        @Override
        protected void onPostExecute(ReceiveData result){
            super.onPostExecute(result);
            myProgressDialog.dismiss();
            if(result != null){
                if(result.getErrcode()==LoginAndRegisterResultCode.SUCCESS){
                    Toast.makeText(ChangeRegisterEmailActivity.this,getString(R.string.change_register_email_success),Toast.LENGTH_LONG).show();
                      // The new trimmed address goes to the settings screen under the "Email" key
                      // before this screen finishes.
                      CommonUnit.toActivity(mActivity, UserInfoSettingActivity.class, "Email",mTVNew_new_email.getText().toString().trim());
                    ChangeRegisterEmailActivity.this.finish();
                }else if(result.getErrcode()==LoginAndRegisterResultCode.NAME_OR_PWD_ERROR){
                    Toast.makeText(ChangeRegisterEmailActivity.this,getString(R.string.login_name_error),Toast.LENGTH_LONG).show();
                }else  if(result.getErrcode()==LoginAndRegisterResultCode.SERVICE_BUSY){
                    Toast.makeText(ChangeRegisterEmailActivity.this,getString(R.string.service_busy_error),Toast.LENGTH_LONG).show();
                }else{
                    Toast.makeText(ChangeRegisterEmailActivity.this,getString(R.string.err_system),Toast.LENGTH_LONG).show();
                }
            }else  {
                CommonUnit.toastShow(ChangeRegisterEmailActivity.this,R.string.err_network);
            }
        }
    }
}
