// Stand-in for the AndPermission library (served versions lack what the app calls): lets the rationale UI go on or give up.
package com.yanzhenjie.permission;

public interface Rationale {
    /** Asks Android for the permissions. */
    void resume();

    /** Gives up: the @PermissionNo method runs. */
    void cancel();
}
