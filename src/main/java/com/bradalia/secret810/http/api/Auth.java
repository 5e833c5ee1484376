/*
 * Builds the authentication GET request, which reports the app version and device details as query
 * parameters. send starts a request of type 1 through the inherited request method. The base
 * sender then calls onHttpRequest to fill in headers and path, and onHttpResponse when the result
 * arrives. MenuActivity uses the response to decide on update dialogs.
 */
package com.bradalia.secret810.http.api;

import android.content.Context;

import com.bradalia.http810.http.HttpResponse;
import com.bradalia.http810.http.Http_;
import com.bradalia.http810.http.INTERFACE;
import com.bradalia.http810.http.TYPEDEF;
import com.bradalia.secret810.common.Android;
import com.bradalia.secret810.common.Archive;
import com.bradalia.secret810.common.Phone;
import com.bradalia.secret810.http.Secret810HttpSender;

// :: NOTICE -------------------------------------------------------
// :: 
// :: GET
// :: response JSAuth
// :: /main/auth
// -----------------------------------------------------------------
public class Auth extends Secret810HttpSender {

    // :: Constructor
    public Auth(Context context) { super(context); }
    
    // :: NOTICE IMPLEMENT -------------------------------------------------- //
    @Override
    protected TYPEDEF.E_HTTP_ERROR onHttpRequest(Http_ http_) {

        // :: NOTICE IMPLEMENT ------------------------------------
        // :: 통신 규약에 맞게 헤더, 패스, URI 등을 구현한다.
        // ----------------------------------------------

        http_.putHeader("Accept-Encoding", "gzip");
        // The version comes from Archive, the same source MenuActivity compares with the server's
        // app_version.
        http_.putHeader(HEADER_APP_VERSION, Archive.getVersion(context));

        // Path pieces are appended in call order, so the parts must follow a fixed sequence: base
        // URL, endpoint, the first parameter starting with '?', then each later one with '&'.
        http_.putPath(getUrl()); // FIXME 매번 호출하지 않도록 한다.
        http_.putPath("/main/auth");
        // Spaces become underscores before a value enters the query. A model reported as "A B" is
        // sent as "A_B". If a getter returns null, string concatenation writes the text "null".
        http_.putPath("?os_type=" + (Android.getType() != null ? Android.getType().replace(" ", "_") : null));
        http_.putPath("&os_version=" + (Android.getVersion() != null ? Android.getVersion().replace(" ", "_") : null));
        // The device id is appended as returned, without the space replacement used for the other
        // values.
        http_.putPath("&device_id=" + Phone.getDeviceID(context));
        http_.putPath("&device_model=" + (Android.getDevice() != null ? Android.getDevice().replace(" ", "_") : null));

        // The error code from get() is handed back to the base sender as the request outcome.
        return http_.get();
    }
    
    // :: NOTICE IMPLEMENT -------------------------------------------------- //
    @Override
    protected void onHttpResponse(int requestType, TYPEDEF.E_HTTP_ERROR error, HttpResponse response) {

        response.HTTP_OK();
        
        // Delegating to the base handler keeps its processing of the response in the path.
        super.onHttpResponse(requestType, error, response);
        
    }
    
    // :: NOTICE IMPLEMENT -------------------------------------------------- //
    public int send(INTERFACE.HttpListener listener) {
        // The listener given here gets the outcome; MenuActivity reads the response code from it.
        return request(1, listener);
    }

}
