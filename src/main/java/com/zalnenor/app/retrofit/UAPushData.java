/*
 * One tag entry of a push-tags response, with a URL name, client name and sort order.
 */
package com.zalnenor.app.retrofit;

public class UAPushData {

    String url_name, client_name;
    int tag_order;

    public int getTagOrder() {
        return this.tag_order;
    }

    public String getClientName() {
        return this.client_name;
    }

    public String getUrlName() {
        return this.url_name;
    }
}
