package com.bradalia.http810.http;

import com.bradalia.http810.http.INTERFACE.Multipart;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Http_ 요청 하나의 파라미터: 메소드, 본문, 멀티파트, 받을 파일, 타임아웃, 재시도, 진행 상황
 */
public class HttpParam {

	private String method = TYPEDEF.E_HTTP_METHOD.GET.name();
	private String body = null;
	private File outFile = null;
	private String boundary = null;
	private List<Multipart> multiparts = new ArrayList<>();

	private int connectTimeo = 10000;
	private int execTimeo = 30000;
	private int maxTries = 1;

	/**
	 * True when progress counts the answer (GET), false when it counts what is sent.
	 */
	private boolean downloading = false;
	private int totalBytes = 0;
	private int currentBytes = 0;

	private int sequence = 0;
	private INTERFACE.HttpListener listener = null;

	public void clear() {
		this.multiparts.clear();
		this.body = null;
		this.outFile = null;
		this.listener = null;
	}

	public String getMethod() { return this.method; }
	public void setMethod(String method) { this.method = method; }

	public String getBody() { return this.body; }
	public void setBody(String body) { this.body = body; }

	public File getOutFile() { return this.outFile; }
	public void setOutFile(File outFile) { this.outFile = outFile; }

	public String getBoundary() { return this.boundary; }
	public void setBoundary(String boundary) { this.boundary = boundary; }

	public List<Multipart> getMultiparts() { return this.multiparts; }

	public boolean hasMultipart() { return this.multiparts.size() > 0; }

	public int getConnectTimeo() { return this.connectTimeo; }
	public void setConnectTimeo(int connectTimeo) { this.connectTimeo = connectTimeo; }

	public int getExecTimeo() { return this.execTimeo; }
	public void setExecTimeo(int execTimeo) { this.execTimeo = execTimeo; }

	public int getMaxTries() { return this.maxTries; }
	public void setMaxTries(int maxTries) { this.maxTries = maxTries; }

	public void setDownloading(boolean downloading) { this.downloading = downloading; }

	public void setListener(int sequence, INTERFACE.HttpListener listener) {
		this.sequence = sequence;
		this.listener = listener;
	}

	/**
	 * The body as UTF-8 bytes, or null without a body.
	 */
	public byte[] getContents() throws Exception {
		return (this.body != null ? this.body.getBytes("UTF-8") : null);
	}

	public byte[] getLastDisposition() throws Exception {
		return ("--" + this.boundary + "--\r\n").getBytes("UTF-8");
	}

	public int getTotalBytes() { return this.totalBytes; }

	/**
	 * Http_ sets the answer's length here before reading it, so the count starts again.
	 */
	public void setTotalBytes(int totalBytes) {
		this.totalBytes = totalBytes;
		this.currentBytes = 0;
	}

	/**
	 * Before each try: prepares the parts with the boundary and counts the bytes to send, as
	 * Http_ writes them.
	 */
	public void prepare(HttpParam param) throws Exception {
		int total = 0;
		if (param.hasMultipart()) {
			for (Multipart media : param.getMultiparts()) {
				media.prepare(param.getBoundary());
				total += media.getSize();
			}
			total += param.getLastDisposition().length;
		} else if (param.getContents() != null) {
			total = param.getContents().length;
		}
		param.setTotalBytes(total);
	}

	/**
	 * The transfer in the counted direction is complete.
	 */
	public void progress(boolean download) {
		progress(0, download, true);
	}

	/**
	 * Counts bytes in one direction and tells the listener, when that is the counted direction.
	 */
	public void progress(int bytes, boolean download, boolean complete) {
		if (download != this.downloading) {
			return;
		}
		this.currentBytes = (complete ? Math.max(this.totalBytes, this.currentBytes) : this.currentBytes + bytes);
		if (this.listener != null) {
			this.listener.onProgress(this.sequence, this.currentBytes, this.totalBytes);
		}
	}
}
