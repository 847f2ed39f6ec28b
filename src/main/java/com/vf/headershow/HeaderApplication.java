/*
 * Runs once per process at startup and does four things in order: keeps itself in a static context
 * for getApplicationInstance, registers the model classes, turns off automatic anonymous users,
 * then calls Appinit.init.
 */
package com.vf.headershow;

import android.app.Application;
import android.content.Context;

import com.vf.headershow.config.Appinit;
import com.vf.headershow.config.RegisterHelper;
import com.vf.headershow.model.HSUser;

public class HeaderApplication extends Application {

    public static Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        //将Object子类注册给Droi，为上传、读取准备
        RegisterHelper.registerAppModel();
        HSUser.setAutoAnonymousUser(false);
        Appinit.init(this);
    }

    public static Context getApplicationInstance() {
        return mContext;
    }

}
