// Stand-in for the AndPermission library (served versions lack what the app calls): permission requests with annotated results.
package com.yanzhenjie.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class AndPermission {

    public static Request with(Activity activity) {
        return new Request(activity);
    }

    /** Runs the activity's @PermissionYes(requestCode) method when all were granted, else its @PermissionNo one. */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        if (denied.isEmpty() && !granted.isEmpty()) {
            invoke(activity, PermissionYes.class, requestCode, granted);
        } else {
            invoke(activity, PermissionNo.class, requestCode, denied);
        }
    }

    /** Calls each method of the activity's class (and its superclasses) marked type(requestCode); it may take the List of permissions. */
    static void invoke(Activity activity, Class<? extends Annotation> type, int requestCode, List<String> perms) {
        for (Class<?> c = activity.getClass(); c != null && c != Activity.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                Annotation a = m.getAnnotation(type);
                int code = a instanceof PermissionYes ? ((PermissionYes) a).value()
                        : a instanceof PermissionNo ? ((PermissionNo) a).value() : -1;
                if (a == null || code != requestCode) {
                    continue;
                }
                try {
                    m.setAccessible(true);
                    if (m.getParameterTypes().length == 1) {
                        m.invoke(activity, perms);
                    } else {
                        m.invoke(activity);
                    }
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(e.getCause());
                }
            }
        }
    }
}
