/*
 * The top-level auth response. Its app_update field holds the update details that MenuActivity
 * reads.
 */
package com.bradalia.secret810.http.json;

public class JSAuth {

    // :: NOTICE IMPLEMENT -------------------------------------------------- //  
    protected JSAppUpdate app_update;


    public JSAppUpdate getApp_update() { return app_update; }

}
