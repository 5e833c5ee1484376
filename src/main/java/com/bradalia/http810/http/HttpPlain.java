/*
 * One text part of a multipart/form-data body, sent as UTF-8 JSON. prepare(boundary) must be
 * called before getDisposition or getSize, because both read the header it builds.
 */
package com.bradalia.http810.http;

import java.io.File;

/*
 * POST 요청 시 텍스트(JSON) 본문을 보내기 위한 멀티파트 객체
 */
public class HttpPlain implements INTERFACE.Multipart {
	private byte[] disposition;
	private byte[] text;

	private String name;
	private String mimeType;

	public HttpPlain(String text) throws Exception
	{
		this("meta-data", text);
	}

	public HttpPlain(String name, String text) throws Exception
	{
		this.name = name;
		// The text is stored as UTF-8 bytes, so sizes count bytes, not characters.
		this.text = text.getBytes("UTF-8");
		this.mimeType = "application/json";
	}

	@Override
	public String getName()
	{
		return this.name;
	}

	@Override
	public byte[] getText()
	{
		return this.text;
	}

	@Override
	public int getSize()
	{
		// Header bytes plus text bytes plus 2 for the CRLF that ends the part.
		return this.disposition.length + this.text.length + "\r\n".length();
	}

	@Override
	public byte[] getDisposition()
	{
		return this.disposition;
	}

	@Override
	public void prepare(String boundary) throws Exception
	{
		StringBuffer sb = new StringBuffer();
		sb.append("--" + boundary + "\r\n");
		sb.append("content-disposition: form-data;name=\"" + this.name + "\"\r\n");
		sb.append("content-type: " + this.mimeType + ";charset=utf-8\r\n");
		sb.append("\r\n");

		this.disposition = sb.toString().getBytes("UTF-8");
	}

	@Override
	public File getFile() {
		return null;
	}

	@Override
	public String getFileName() {
		return "";
	}

}
