/*
 * Contact screen that copies contact ids to the clipboard and opens the phone dialer. onCreate
 * prepares the no-SIM dialog and binds a long-press on tv_copy that copies a fixed id. The call
 * path asks AndPermission for CALL_PHONE under request code 100 and shows a rationale dialog when
 * the library asks for one. The system's answer is forwarded back to the library, which then runs
 * the method annotated for grant or denial. A grant leads to call(), which opens the dialer only
 * when the SIM is ready.
 */
package com.vf.headershow.activity.me;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;
import android.view.View;

import com.vf.headershow.R;
import com.vf.headershow.activity.base.ToolbarActivity;
import com.vf.headershow.config.Constant;
import com.vf.headershow.util.ToastUtil;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionNo;
import com.yanzhenjie.permission.PermissionYes;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

public class TellMeActivity extends ToolbarActivity {
    /**
     * Built once in onCreate and shown by call() when the SIM is not ready.
     */
    private AlertDialog dialog;
    private View copyView;
    /**
     * Replaced with a new dialog by createDialog on every rationale request.
     */
    private AlertDialog permissionDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tell_me);
        initDialog();
        copyView = (View) findView(R.id.tv_copy);
        copyView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                start();
                // Returning false leaves the long-press unconsumed.
                return false;
            }
        });

    }

    private void start() {
        ClipboardManager copy = (ClipboardManager) getSystemService(this.CLIPBOARD_SERVICE);
        ToastUtil.showToast(this, "李明的微信号复制成功");
        copy.setText("sample_wx_000");
    }

    @Override
    public String getTitleContent() {
        return "联系我们";
    }

    public void weiXin(View view) {
        // When the constant is null nothing happens, not even a toast; qq below follows the same
        // rule.
        if (Constant.WEIXIN_NUMBER != null) {
            ClipboardManager copy = (ClipboardManager) getSystemService(this.CLIPBOARD_SERVICE);
            ToastUtil.showToast(this, "微信号复制成功");
            copy.setText(Constant.WEIXIN_NUMBER);

        }
    }

    public void qq(View view) {
        if (Constant.QQ_NUMBER != null) {
            ClipboardManager copy = (ClipboardManager) getSystemService(this.CLIPBOARD_SERVICE);
            ToastUtil.showToast(this, "QQ号复制成功");
            copy.setText(Constant.QQ_NUMBER);
        }
    }

    /**
     * A non-null number still has to pass the permission check before the dialer opens.
     */
    public void call(View view) {
        if (Constant.TELL_NUMBER == null) {
            showToast("空号码");
        } else {
            check();
        }
    }
    private  void check(){
        // Request code 100 must match the values in @PermissionYes(100) and @PermissionNo(100)
        // below, or neither handler receives the result.
        AndPermission.with(this)
                .requestCode(100)
                .permission(Manifest.permission.CALL_PHONE)
                .rationale(rationaleListener)
                .send();
    }
    private RationaleListener rationaleListener = new RationaleListener() {
        @Override
        public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
            // The rationale dialog is built again for each request, so its buttons act on this
            // request's Rationale.
            createDialog(rationale);
            permissionDialog.show();
        }
    };
    /**
     * The buttons hand the decision back to the library through the Rationale: cancel ends the
     * request and resume lets it go on.
     */
    private  void createDialog(final Rationale rationale){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        permissionDialog = builder.setIcon(R.drawable.ic_call)
                .setTitle("需要拨打电话权限")
                .setNegativeButton("cancle", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        rationale.cancel();
                    }
                }).setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        rationale.resume();
                    }
                }).create();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Without this forward AndPermission never learns the outcome, and neither annotated
        // method runs.
        AndPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @PermissionYes(100)
    private void getLocationYes() {
        // Calls the private no-argument call(), not the public call(View), so the number is not
        // checked for null a second time.
        call();
    }

    @PermissionNo(100)
    private void getLocationNo() {
        showToast("获取拨打电话权限失败");
    }
    /**
     * A SIM that is missing or not ready shows the prepared SIM dialog instead of dialing.
     * ACTION_DIAL only opens the dialer with the number filled in, so no call is placed
     * automatically. Exceptions from the telephony query are caught and only printed.
     */
    private void call() {
        try {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            if (tm.getSimState() != TelephonyManager.SIM_STATE_READY) {
                dialog.show();
            } else {
                // Example: a TELL_NUMBER of 12345 gives the URI tel:12345.
                Uri uri = Uri.parse("tel:" + Constant.TELL_NUMBER);
                Intent it = new Intent();
                it.setAction(Intent.ACTION_DIAL);
                it.setData(uri);
                startActivity(it);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NonNull
    private AlertDialog initDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.ic_call);
        builder.setTitle("插入SIM卡才能开启此应用");

        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        dialog = builder.create();
        return dialog;
    }
}
