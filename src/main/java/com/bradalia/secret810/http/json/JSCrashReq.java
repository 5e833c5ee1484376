/*
 * The crash report body sent by Crash. The constructor takes the OS type and version, device
 * model, a category and the stack trace. The HttpJson base turns these fields into the JSON string
 * for the POST.
 */
package com.bradalia.secret810.http.json;

import com.bradalia.http810.json.HttpJson;

public class JSCrashReq extends HttpJson {

    // :: NOTICE IMPLEMENT -------------------------------------------------- //  
    protected String os_type;
    protected String os_version;
    protected String device_model;
    protected String category;
    protected String stack_trace;

    // :: Constructor
    public JSCrashReq(String os_type, String os_version, String device_model, String category, String stack_trace){
        this.os_type = os_type;
        this.os_version = os_version;
        this.device_model = device_model;
        this.category = category;
        this.stack_trace = stack_trace;
    }

}
