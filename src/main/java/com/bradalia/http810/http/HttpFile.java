/*
 * Describes one file part of a multipart body. prepare(boundary) builds the part's header bytes,
 * and getSize adds the file's length and a closing CRLF to them. The sender writes getDisposition,
 * then the file. getText returns null because the content comes from the file.
 */
package com.bradalia.http810.http;

import java.io.File;

/*
 * POST 요청 시 파일을 보내기 위한 멀티파트 객체
 */
public class HttpFile implements INTERFACE.Multipart {
	private byte[] disposition;

	private String name;
	private File file;
	private String fileName;

	public HttpFile(String name, File file, String fileName)
	{
		this.name = name;
		this.file = file;
		this.fileName = fileName;
	}

	@Override
	public String getName()
	{
		return this.name;
	}

	@Override
	public String getFileName()
	{
		return this.fileName;
	}

	@Override
	public File getFile()
	{
		return this.file;
	}

	@Override
	public byte[] getText()
	{
		return null;
	}

	/**
	 * Part header, file bytes and the CRLF after them. Valid after prepare().
	 */
	@Override
	public int getSize()
	{
		return this.disposition.length + (int) this.file.length() + "\r\n".length();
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
		sb.append("content-disposition: form-data;name=\"" + this.name + "\";filename=\"" + this.fileName + "\"\r\n");
		sb.append("content-type: application/octet-stream\r\n");
		sb.append("\r\n");

		// The header length is counted in UTF-8 bytes, not characters, so a non-ASCII name or file
		// name adds its encoded size to getSize.
		this.disposition = sb.toString().getBytes("UTF-8");
	}
}
