// Stand-in for the AndPermission library (served versions lack what the app calls): shows why permissions are needed.
package com.yanzhenjie.permission;

public interface RationaleListener {
    void showRequestPermissionRationale(int requestCode, Rationale rationale);
}
