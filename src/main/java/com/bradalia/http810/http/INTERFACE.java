/*
 * Declares two contracts: Multipart, which a body part implements to supply its disposition header
 * and text or file, and HttpListener, which receives final results and progress.
 */
package com.bradalia.http810.http;

import com.bradalia.http810.http.TYPEDEF.E_HTTP_ERROR;

import java.io.File;

public class INTERFACE {

	public interface Multipart {
		public void prepare(String boundary) throws Exception;
		public byte[] getDisposition();
		public String getName();
		public String getFileName();
		public byte[] getText();
		public File getFile();
		public int getSize();
	}
	
	public interface HttpListener {
		public void onResponse(int reqid, E_HTTP_ERROR errno, HttpResponse response);
		public void onProgress(int reqid, int current, int total);
	}
}
