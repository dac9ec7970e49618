/*
 * Declares storage for OkHttp cookies keyed by request URL: save cookies per URL, read them per
 * URL or all together, and delete one or all.
 */
package com.quavalor.jy.qiche.core.http.cookie.store;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public interface CookieStore {

    //保存cookie
    void add(HttpUrl uri, List<Cookie> cookies);

    //获取这个Url链接下面的cookie
    List<Cookie> get(HttpUrl uri);

    //获取所有cookie
    List<Cookie> getCookies();

    //移除这个cookie
    boolean remove(HttpUrl uri, Cookie cookie);

    //移除所有cookie
    boolean removeAll();
}
