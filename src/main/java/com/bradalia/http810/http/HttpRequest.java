/*
 * Base for a request run by the task controller. It owns an Http_ built from the context, and
 * subclasses perform the exchange in onRequest and receive the result in onResponse.
 */
package com.bradalia.http810.http;

import android.content.Context;

/**
 * HTTP 요청을 실행하기 위한 인터페이스 클래스이다.
 */
public abstract class HttpRequest implements INTERFACE.HttpListener
{

	protected Http_ httpObject = null;
	protected int httpSequence = 0;

	public HttpRequest(Context ctx)
	{
		this.httpObject = new Http_(ctx);
		this.httpSequence = 0;
	}

	public Http_ getHttp()
	{
		return this.httpObject;
	}

	public int getHttpSequence()
	{
		return this.httpSequence;
	}

	/**
	 * Keeps the sequence in step with the Http_ object.
	 */
	public void setHttpSequence(int sequence)
	{
		this.httpSequence = sequence;
		this.httpObject.setHttpSequence(sequence);
	}

	@Override
	public void onProgress(int sequence, int step, int percent)
	{

	}

	public abstract TYPEDEF.E_HTTP_ERROR onRequest() throws Exception;

}
