// Stand-in for the AndPermission library (served versions lack what the app calls): one permission request of an activity.
package com.yanzhenjie.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.Arrays;

/**
 * send() runs the @PermissionYes method at once when all permissions are held; otherwise it asks
 * the rationale listener first when Android says a rationale is due, else asks Android directly.
 */
public class Request implements Rationale {

    private final Activity activity;
    private int requestCode;
    private String[] permissions = new String[0];
    private RationaleListener rationaleListener;

    Request(Activity activity) {
        this.activity = activity;
    }

    public Request requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public Request permission(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public Request rationale(RationaleListener listener) {
        this.rationaleListener = listener;
        return this;
    }

    public void send() {
        boolean granted = true;
        boolean rationaleDue = false;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                rationaleDue |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
            }
        }
        if (granted) {
            AndPermission.invoke(activity, PermissionYes.class, requestCode, Arrays.asList(permissions));
        } else if (rationaleDue && rationaleListener != null) {
            rationaleListener.showRequestPermissionRationale(requestCode, this);
        } else {
            resume();
        }
    }

    @Override
    public void resume() {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    @Override
    public void cancel() {
        AndPermission.invoke(activity, PermissionNo.class, requestCode, Arrays.asList(permissions));
    }
}
