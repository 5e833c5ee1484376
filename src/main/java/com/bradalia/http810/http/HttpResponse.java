package com.bradalia.http810.http;

/**
 * One answer: the status of the exchange, the HTTP code and the content. Code is -1 and content
 * null when the exchange failed.
 */
public class HttpResponse {

	private TYPEDEF.E_HTTP_ERROR httpReason;
	private int code = -1;
	private String contents = null;
	private int invokeType = 0;
	private int step = -1;

	public HttpResponse(TYPEDEF.E_HTTP_ERROR httpReason) {
		this.httpReason = httpReason;
	}

	public HttpResponse(TYPEDEF.E_HTTP_ERROR httpReason, int code, String contents) {
		this.httpReason = httpReason;
		this.code = code;
		this.contents = contents;
	}

	public int getCode() { return this.code; }

	public String getContents() { return this.contents; }

	public boolean HTTP_OK() { return this.code == 200; }

	public boolean HTTP_NOT_ACCEPTABLE() { return this.code == 406; }

	public TYPEDEF.E_HTTP_ERROR getHttpReason() { return this.httpReason; }
	public void setHttpReason(TYPEDEF.E_HTTP_ERROR httpReason) { this.httpReason = httpReason; }

	/**
	 * The caller's type given to HttpSender.request.
	 */
	public int getInvokeType() { return this.invokeType; }
	public void setInvokeType(int invokeType) { this.invokeType = invokeType; }

	public int getStep() { return this.step; }
	public void setStep(int step) { this.step = step; }
}
