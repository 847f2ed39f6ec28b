package com.ixvirex.sdk.core;

import com.ixvirex.sdk.DroiCallback;
import com.ixvirex.sdk.DroiError;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Reports the device id held in the shared reference to the callback. A null id is reported with
 * error code 1070001.
 */
final class  OauthCoreHelper$1 extends DroiRunnable {
		final /* synthetic */ AtomicReference val$atomId;
		final /* synthetic */ DroiCallback val$callback;

		OauthCoreHelper$1(AtomicReference atomId, DroiCallback callback) {
			super();
			val$atomId = atomId;
			val$callback = callback;
		}

		@Override
		public void run() {
			DroiError error = new DroiError();
			String deviceId = (String) val$atomId.get();
			if(deviceId == null) {
				error.setCode(1070001);
			}

			if(val$callback != null) {
				val$callback.result(deviceId, error);
			}

		}
	}
