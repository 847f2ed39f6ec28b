package com.ixvirex.sdk.core;

import android.content.Context;

import java.util.concurrent.atomic.AtomicReference;

final class  OauthCoreHelper$2 extends DroiRunnable {
		final /* synthetic */ Context val$appContext;
		final /* synthetic */ AtomicReference val$atomId;

		OauthCoreHelper$2(Context appContext, AtomicReference atomId) {
			super();
			val$appContext = appContext;
			val$atomId = atomId;
		}

		/**
		 * Core must be initialized before the device id is read. The id is handed back through the
		 * shared reference.
		 */
		@Override
		public void run() {
			Core.initialize(val$appContext);
			val$atomId.set(Core.getDroiDeviceId());
		}
	}
