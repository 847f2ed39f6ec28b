/*
 * Acts as a named lock by binding an Android LocalServerSocket to the name; while another holder
 * keeps that name bound, binding throws IOException. lock retries until it succeeds, timedLock
 * stops at a deadline, and release frees the name.
 */
package com.ixvirex.sdk.core;

import android.net.LocalServerSocket;

import java.io.IOException;

public class SocketLock {
	private final String name;

	private LocalServerSocket serverSocket;

	public SocketLock(String name) {
		this.name = name;
	}

	/**
	 * 尝试获取锁，获取失败时每隔 10 毫秒重试一次，直到成功
	 */
	public final synchronized void lock() {
		do {
			try {
				this.tryLock();
				return;
			} catch (IOException e) {
				try {
					// Interruptions are swallowed and retrying continues.
					Thread.sleep(10L, 0);
				} catch (InterruptedException ie) {
				}
			}
		} while(true);
	}

	/**
	 * 释放锁
	 */
	public final synchronized void release() {
		if(this.serverSocket != null) {
			try {
				this.serverSocket.close();
			} catch (IOException e) {
			}
			this.serverSocket = null;
		}

	}

	/**
	 * 在指定的超时时间内尝试获取锁
	 *
	 * @param timeoutMillis
	 * 		超时时间（毫秒）
	 * @return
	 * 		成功获取到锁，则返回 true，否则返回 false
	 */
	public final synchronized boolean timedLock(int timeoutMillis) {
		boolean locked = false;
		long deadline = System.currentTimeMillis() + timeoutMillis;

		// The deadline is inclusive, and each failed attempt waits 10 ms before retrying.
		while(System.currentTimeMillis() <= deadline) {
			try {
				this.tryLock();
				locked = true;
				break;
			} catch (IOException e) {
				try {
					Thread.sleep(10L, 0);
				} catch (InterruptedException ie) {
				}
			}
		}

		return locked;
	}

	/**
	 * A second tryLock on an instance that already holds the lock throws IllegalStateException,
	 * which lock and timedLock do not catch.
	 */
	public final synchronized void tryLock() throws IOException {
		if(this.serverSocket != null) {
			throw new IllegalStateException("tryLock but has locked");
		} else {
			this.serverSocket = new LocalServerSocket(this.name);
		}
	}
}
