package com.bradalia.http810.http;

import java.net.HttpURLConnection;
import java.util.Timer;
import java.util.TimerTask;

/**
 * HTTP 통신을 위한 타이머 객체
 */
public class HttpTimer {

	private Timer timer;
	private volatile boolean interrupted;
	private HttpURLConnection httpUrlConnection;

	/**
	 * Fires once after the delay. It marks the timer interrupted, then disconnects so that blocked
	 * reads or writes on the connection fail.
	 */
	private TimerTask task = new TimerTask() {

		@Override
		public void run() {
			HttpTimer.this.interrupted = true;
			try {
				if (HttpTimer.this.httpUrlConnection != null) {
					HttpTimer.this.httpUrlConnection.disconnect();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * 생성자
	 */
	public HttpTimer(HttpURLConnection httpUrlConnection) {
		this.timer = new Timer();
		this.interrupted = false;
		this.httpUrlConnection = httpUrlConnection;
	}

	/**
	 * Timer 를 시작한다.
	 */
	public void start(long time) {
		this.timer.schedule(this.task, time);
	}

	/**
	 * Timer 를 종료한다.
	 */
	public void stop() {
		// After this the timer cannot be started again, and a task that is already running still
		// finishes.
		this.timer.cancel();
	}

	/**
	 * 타이머가 만료되어 연결이 중단되었는지를 확인할 수 있다.
	 * 
	 * @return 중단된 경우 true
	 */
	public boolean isInterrupted() {
		return this.interrupted;
	}

}
