/*
 * Posts a crash report to the server. send stores the JSCrashReq in a field and starts the
 * request. The base sender's flow then calls onHttpRequest, which sets headers, builds the URL and
 * serializes the stored object as the body. The json field is the state shared between these two
 * methods, so it must be set before request runs. BugReportActivity calls send with a null
 * listener.
 */
package com.bradalia.secret810.http.api;

import android.content.Context;

import com.bradalia.http810.http.HttpResponse;
import com.bradalia.http810.http.Http_;
import com.bradalia.http810.http.INTERFACE;
import com.bradalia.http810.http.TYPEDEF;
import com.bradalia.secret810.common.Archive;
import com.bradalia.secret810.http.Secret810HttpSender;
import com.bradalia.secret810.http.json.JSCrashReq;

// :: NOTICE -------------------------------------------------------
// :: 
// :: POST
// :: request JSCrashReq, response -
// :: /main/crash
// -----------------------------------------------------------------
public class Crash extends Secret810HttpSender {

    // :: Json Variable
    private JSCrashReq json = null;

    // :: Constructor
    public Crash(Context context) {
        super(context);
    }

    // :: NOTICE IMPLEMENT -------------------------------------------------- //
    @Override
    protected TYPEDEF.E_HTTP_ERROR onHttpRequest(Http_ http_) {

        // :: NOTICE IMPLEMENT ------------------------------------
        // :: 통신 규약에 맞게 헤더, 패스, URI 등을 구현한다.
        // ----------------------------------------------

        http_.putHeader("Accept-Encoding", "gzip");
        // Same header pair as Auth, so the server sees the app version on crash reports too.
        http_.putHeader(HEADER_APP_VERSION, Archive.getVersion(context));

        // The base URL must come before the endpoint because putPath pieces are joined in call
        // order.
        http_.putPath(getUrl()); // FIXME 매번 호출하지 않도록 한다.
        http_.putPath("/main/crash");

        // With no stored request object, putBody is skipped and the POST is made without a body.
        if (json != null) {
            // json2String from the HttpJson base turns the report fields into the request body
            // text.
            http_.putBody(json.json2String());
        }

        return http_.post();
    }

    // :: NOTICE IMPLEMENT -------------------------------------------------- //
    @Override
    protected void onHttpResponse(int requestType, TYPEDEF.E_HTTP_ERROR error, HttpResponse response) {

        response.HTTP_OK();

        // Passing the response on lets the base sender finish its own handling of the result.
        super.onHttpResponse(requestType, error, response);

    }

    // :: NOTICE IMPLEMENT -------------------------------------------------- //
    public int send(INTERFACE.HttpListener listener, JSCrashReq json) {
        // This is set before request so onHttpRequest reads it. A later send on the same instance
        // overwrites it.
        this.json = json;
        return request(1, listener);
    }
}
