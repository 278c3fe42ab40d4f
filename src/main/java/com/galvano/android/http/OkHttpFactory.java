/*
 * Picks the HTTP template for a method: GET gets HttpGet, and every other method, such as PUT,
 * gets HttpPost.
 */
package com.galvano.android.http;

class OkHttpFactory {

    static OKHttpTemplate create(HttpMethod method, String httpUrl) {
        OKHttpTemplate template;
        if (method.equals(HttpMethod.GET)) {
            template = new HttpGet(httpUrl);
        } else {
            template = new HttpPost(httpUrl);
        }
        return template;
    }
}
