/*
 * Lazily opens a writable database named headershow.db through DaoMaster's DevOpenHelper and hands
 * out one DaoSession, made on the first request and reused afterwards. The context given to init
 * is what the helper opens the database with.
 */
package com.vf.headershow.dao;

import android.content.Context;

/**
 * Process-wide holder of the one database session; init must run before getDaoSession.
 */
public class DaoManager {
    private static final String DB_NAME = "headershow.db";

    private static volatile DaoManager manager;
    private Context context;
    private DaoMaster daoMaster;
    private DaoSession daoSession;

    public static DaoManager getInstance() {
        // Double-checked locking; volatile on manager makes the fully built instance visible to
        // other threads.
        if (manager == null) {
            synchronized (DaoManager.class) {
                if (manager == null) {
                    manager = new DaoManager();
                }
            }
        }
        return manager;
    }

    private DaoManager() {
    }

    /**
     * Keeps the application context of the first caller.
     */
    public void init(Context context) {
        // Later calls are ignored, so the first context wins; keeping the application context
        // avoids holding on to an activity.
        if (this.context == null) {
            this.context = context.getApplicationContext();
        }
    }

    public synchronized DaoSession getDaoSession() {
        if (daoSession == null) {
            if (daoMaster == null) {
                // The database is opened on the first getDaoSession call, on the calling thread;
                // if init has not run, context is still null here.
                DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, DB_NAME);
                daoMaster = new DaoMaster(helper.getWritableDb());
            }
            daoSession = daoMaster.newSession();
        }
        return daoSession;
    }
}
