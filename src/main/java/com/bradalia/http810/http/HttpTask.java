/*
 * Record that links a caller-chosen type and a controller sequence to the request and its
 * listener, used by HttpSender to find and answer a finished request.
 */
package com.bradalia.http810.http;

public class HttpTask
{
	private int type;
	private int sequence;

	private HttpRequest httpRequest;
	private INTERFACE.HttpListener httpListener;

	public HttpTask(int type, int sequence, HttpRequest httpRequest, INTERFACE.HttpListener httpListener)
	{
		this.type = type;
		this.sequence = sequence;
		this.httpRequest = httpRequest;
		this.httpListener = httpListener;
	}

	public int getType()
	{
		return type;
	}

	public int getSequence()
	{
		return this.sequence;
	}

	public HttpRequest getRequest()
	{
		return this.httpRequest;
	}

	public INTERFACE.HttpListener getListener()
	{
		return this.httpListener;
	}
}
