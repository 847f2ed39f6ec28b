/*
 * Started service that fetches contact details once and then stops itself. onStartCommand triggers
 * the fetch. When offline it shows a toast and stops. Otherwise it queries every Communic record
 * in the background and, on success with a non-empty list, copies the first record's WeiXin, QQ
 * and phone values into static Constant fields. It is meant to be started, not bound, because
 * onBind throws.
 */
package com.vf.headershow;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ixvirex.sdk.DroiError;
import com.ixvirex.sdk.core.DroiQuery;
import com.ixvirex.sdk.core.DroiQueryCallback;
import com.vf.headershow.config.Constant;
import com.vf.headershow.model.Communic;
import com.vf.headershow.util.NetUtils;
import com.vf.headershow.util.ToastUtil;

import java.util.List;

public class CacheService extends Service {
    public CacheService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startRequestNetDataCache();
        return super.onStartCommand(intent, flags, startId);
    }

    private void startRequestNetDataCache() {
        if (!NetUtils.isConnected(this)) {
            ToastUtil.showToast(this, "网络已断开，请检查网络连接!");
            stopSelf();
        } else {
            DroiQuery droiQuery = DroiQuery.Builder.newBuilder().query(Communic.class).build();
            droiQuery.runQueryInBackground(new DroiQueryCallback<Communic>() {
                @Override
                public void result(List<Communic> droiObjects, DroiError droiError) {
                    // On an error or an empty result the Constant fields keep whatever values they
                    // held before, and records after the first are ignored.
                    if (droiError.isOk() && !droiObjects.isEmpty()) {
                        Constant.WEIXIN_NUMBER = droiObjects.get(0).getWeiXin();
                        Constant.QQ_NUMBER = droiObjects.get(0).getQq();
                        Constant.TELL_NUMBER = droiObjects.get(0).getTell();
                    }
                    // Stops in both outcomes, so the service ends after a single fetch.
                    stopSelf();
                }
            });
        }
    }

}
