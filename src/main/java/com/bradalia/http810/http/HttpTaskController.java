/*
 * Limits how many requests run at once and runs each admitted request on its own thread. request
 * admits a request only while below maxRunners, numbers it, and starts a worker. The worker calls
 * onRequest, frees the slot, then builds an HttpResponse and calls onResponse.
 */
package com.bradalia.http810.http;

/**
 * 서버와의 통신에 대하여 동시 접속자를 관리하기 위한 클래스
 * 서비스의 특성에 따라 동시접속 횟수를 다르게 설정한다.
 */
public class HttpTaskController
{
	public int currentRunners = 0;
	public int maxRunners = 0;
	public int sequence = 0;

	public HttpTaskController(int maxRunners)
	{
		this.maxRunners = maxRunners;
	}

	public synchronized int request(HttpRequest request)
	{
		// At the limit the request is refused with -1 rather than queued.
		if (this.currentRunners >= this.maxRunners)
		{
			return -1;
		}

		this.currentRunners++;
		this.sequence++;

		new Thread(new HttpTask(request, this.sequence)).start();
		return this.sequence;
	}

	public synchronized void release(int seq)
	{
		this.currentRunners--;
	}

	public class HttpTask implements Runnable
	{
		private HttpRequest httpRequest;

		public HttpTask(HttpRequest request, int sequence)
		{
			this.httpRequest = request;
			this.httpRequest.setHttpSequence(sequence);
		}

		private TYPEDEF.E_HTTP_ERROR request()
		{
			// REQUEST remains the status if onRequest throws.
			TYPEDEF.E_HTTP_ERROR status = TYPEDEF.E_HTTP_ERROR.REQUEST;
			try
			{
				status = this.httpRequest.onRequest();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				// The slot is freed in finally, so a throwing onRequest still releases it; this
				// happens before onResponse runs.
				release(this.httpRequest.getHttpSequence());
			}

			return status;
		}

		private void afterRequest(TYPEDEF.E_HTTP_ERROR status)
		{
			try
			{
				if (status == TYPEDEF.E_HTTP_ERROR.SUCCEED)
				{
					int code = this.httpRequest.getHttp().getResponseCode();
					String content = this.httpRequest.getHttp().getResponseContent();
					this.httpRequest.onResponse(this.httpRequest.getHttpSequence(), status, new HttpResponse(status, code, content));
				}
				else
				{
					this.httpRequest.onResponse(this.httpRequest.getHttpSequence(), status, new HttpResponse(status));
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		@Override
		public void run()
		{
			afterRequest(request());
		}

	}
}
