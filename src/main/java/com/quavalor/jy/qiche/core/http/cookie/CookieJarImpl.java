/*
 * Bridges OkHttp's cookie callbacks to a CookieStore. Cookies from each response are handed to the
 * store, and each request gets whatever the store returns for its URL.
 */
package com.quavalor.jy.qiche.core.http.cookie;

import com.quavalor.jy.qiche.core.http.cookie.store.CookieStore;
import com.quavalor.jy.qiche.core.http.cookie.store.HasCookieStore;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * OkHttp 的 CookieJar，cookie 交给 CookieStore 保存
 */
public class CookieJarImpl implements CookieJar, HasCookieStore {

    /**
     * Handed out through getCookieStore, so changes made there, such as clearing it, affect later
     * requests.
     */
    private final CookieStore cookieStore;

    public CookieJarImpl(CookieStore cookieStore) {
        this.cookieStore = cookieStore;
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        cookieStore.add(url, cookies);
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        return cookieStore.get(url);
    }

    @Override
    public CookieStore getCookieStore() {
        return cookieStore;
    }
}
