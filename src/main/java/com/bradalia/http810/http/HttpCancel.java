/*
 * Cancellation flag for one HTTP exchange that also disconnects the attached connection, if any.
 */
package com.bradalia.http810.http;

import java.net.HttpURLConnection;

/**
 * Http 통신을 중단하기 위한 객체
 */
public class HttpCancel {

	private boolean canceled = false;
	private HttpURLConnection httpUrlConnection = null;

	/**
	 * 생성자
	 */
	public HttpCancel() {
		this.canceled = false;
	}

	public HttpCancel(HttpURLConnection httpUrlConnection) {
		this.canceled = false;
		this.httpUrlConnection = httpUrlConnection;
	}

	public void setHttpUrlConnection(HttpURLConnection httpUrlConnection) {
		this.httpUrlConnection = httpUrlConnection;
	}

	public synchronized boolean isCanceled() {
		return canceled;
	}

	public synchronized void cancel() {
		// Disconnect runs on a new thread, so the caller returns without waiting for it. It starts
		// only on the first cancel with a connection set, but the flag is set either way.
		if (!this.canceled && (this.httpUrlConnection != null)) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					if (HttpCancel.this.httpUrlConnection != null) {
						HttpCancel.this.httpUrlConnection.disconnect();
					}
				}
			}).start();
		}
		this.canceled = true;
	}
}
