/*
 * Shows the login confirmation for a scanned login code. onCreateView fills the title, labels and
 * avatar from the fragment arguments stored under the EXTRA_QR_* keys, which the scanner also puts
 * on its launch intent. The confirm button sends the scanned text with the current uin through
 * closeQRCode, and the outcome arrives as event 3 or 4 on the "QRCode" channel. Success sets
 * RESULT_OK, which makes the scanner finish as well; failure and the back button set
 * RESULT_CANCELED, which closes only this screen.
 */
package com.syteria.qrcode.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.syteria.qrcode.R;
import com.syteria.qrcode.common.AvatarImageView;
import com.qzonex.app.QzoneApi;
import com.tencent.component.plugin.PluginManager;
import com.tencent.component.utils.event.Event;
import com.tencent.component.utils.event.EventCenter;
import com.tencent.component.utils.event.IObserver;

public class QRCodeLoginConfirmFragment extends QRCodeBaseFragment implements IObserver.main {

    /**
     * Keys shared with the scanner, which puts the uin, nickname, optional app name and scanned
     * text under them.
     */
    public static final String EXTRA_QR_UIN = "qr_uin";
    public static final String EXTRA_QR_NAME = "qr_name";
    public static final String EXTRA_QR_APP_NAME = "qr_app_name";
    public static final String EXTRA_QR_RESULT = "qr_result";
    /**
     * The scanned text, kept for the confirm click.
     */
    private String mResultText;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Subscribes to events 3 and 4, the outcome of the confirm request.
        EventCenter.getInstance().addUIObserver(this, "QRCode", new int[]{3, 4});
    }



    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        ViewGroup root = (ViewGroup)(inflater.inflate(R.layout.fragment_qrcode_login, null));
        // 标题栏布局
        View titleView = PluginManager.getInstance(getActivity()).getGlobalLayoutInflater().inflate(2131296256, null);
        root.addView(titleView,0);
        TextView txtView = (TextView)root.findViewById(R.drawable.bg_qrcode_notice);

        Bundle arg = this.getArguments();
        // Bundle.getLong returns 0 when the key is absent.
        long uin = arg.getLong(EXTRA_QR_UIN);
        String nickName = arg.getString(EXTRA_QR_NAME);
        String appName = arg.getString(EXTRA_QR_APP_NAME);
        mResultText = arg.getString(EXTRA_QR_RESULT);
        txtView.setText("登录授权");
        final Button backButton = (Button)root.findViewById(R.drawable.bitmap_bg_login);
        backButton.setVisibility(View.VISIBLE);
        backButton.setText("二维码");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The scanner ignores non-OK results, so it stays open and can keep scanning.
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
        Button confirmButton = (Button)(root.findViewById(R.id.qrcode_confirm));
        // For example, an app name of "X" gives "登录X", and an empty or null name gives just "登录".
        confirmButton.setText("登录" + (TextUtils.isEmpty(appName)? "" : appName));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
             // No dialog is shown here; the screen waits for event 3 or 4.
             QzoneApi.closeQRCode(String.valueOf(QzoneApi.getUin()), mResultText);
            }
        });

        TextView uinTxtView = (TextView)(root.findViewById(R.id.qrcode_uin));
        uinTxtView.setText( String.valueOf(uin));

        TextView nicknameTxtView = (TextView)(root.findViewById(R.id.qrcode_username));
        nicknameTxtView.setText(nickName);

        AvatarImageView headImageView = (AvatarImageView)(root.findViewById(R.id.qrcode_user_avatar));
        headImageView.loadAvatar( uin);
        return root;


    }


    @Override
    public void onEventUIThread(Event event) {
        switch(event.what){
            case 3:
                // Index 0 of the success params is shown in the toast.
                showToast("已在电脑成功登录QQ号:"+obtainNotifyData(event.params, 0), Toast.LENGTH_SHORT);
                setResult(Activity.RESULT_OK);
                finish();
                break;
            case 4:
                // Index 1 of the failure params is logged as the error code.
                Log.e("QRCodeLoginConfirm","错误码:"+
                        obtainNotifyData(event.params, 1)+"]");
                showToast("认证失败", Toast.LENGTH_SHORT);
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
        }
    }

    /**
     * Same lookup as in the scanner: returns the element at index when params is an Object[]
     * and the index is in range, otherwise null.
     */
    private Object obtainNotifyData(Object params, int index) {

        if (params != null) {
            if ((params instanceof Object[])) {
                Object[] array = (Object[])params;
                if ((index >= 0) && (index < array.length)) {
                    return array[index];
                }

            }

        }
        return null;
    }

}
