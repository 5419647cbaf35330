/*
 * Builds a two-button dialog from a custom layout: the constructor inflates it, centres the window
 * and finds the title, message and button views, and init() must then fill them from string
 * resource ids and attach the click listeners. init() returns the dialog itself so a call such as
 * show() can follow.
 */
package com.quasalin.carryon.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quasalin.carryon.R;

public class CustomAlertDialog extends Dialog {

    private TextView mTVTitle;
    private TextView mTVMessage;

    private Button mBtnLeft;
    private Button mBtnRight;

    public CustomAlertDialog(Context context) {
        super(context, R.style.BLTheme_Dialog);

        // 获取LayoutInflater对象
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        // 由layoutInflater对象生成一个View对象
        LinearLayout layout = (LinearLayout) layoutInflater.inflate(R.layout.dialog_custom_alert, null);
        // A minimum width far beyond usual screen widths makes the layout stretch as wide as the
        // dialog window allows.
        layout.setMinimumWidth(10000);
        Window w = getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.x = 0;
        lp.gravity = Gravity.CENTER;
        onWindowAttributesChanged(lp);
        setCanceledOnTouchOutside(true);
        // Order matters: setCanceledOnTouchOutside(true) also turns cancelable on, and this call
        // turns it back off, which the platform Dialog checks before closing on a back press or an
        // outside touch.
        setCancelable(false);
        setContentView(layout);

        mTVTitle = (TextView) layout.findViewById(R.id.tv_title);
        mTVMessage = (TextView) layout.findViewById(R.id.tv_msg);
        mBtnLeft = (Button) layout.findViewById(R.id.btn_left);
        mBtnRight = (Button) layout.findViewById(R.id.btn_right);
    }

    public CustomAlertDialog init(int titleId, int msgId, int leftId, int rightId, View.OnClickListener leftListener, View.OnClickListener rightListener) {
        mTVTitle.setText(titleId);
        mTVMessage.setText(msgId);
        mBtnLeft.setText(leftId);
        mBtnRight.setText(rightId);
        mBtnLeft.setOnClickListener(leftListener);
        // A button click does not dismiss the dialog by itself; each listener has to do that.
        mBtnRight.setOnClickListener(rightListener);
        return this;
    }
}
