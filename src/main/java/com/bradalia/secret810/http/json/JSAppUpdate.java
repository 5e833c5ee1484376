/*
 * Holds the app_update part of the auth response: latest app version, store link and description.
 * It is read through getters once JSON parsing has filled the fields by name.
 */
package com.bradalia.secret810.http.json;

public class JSAppUpdate {

    // :: NOTICE IMPLEMENT -------------------------------------------------- //  
    protected String app_version;
    protected String market_url;
    protected String description;


    public String getApp_version() { return app_version; }
    public String getMarket_url() { return market_url; }
    public String getDescription() { return description; }
}
