/*
 * Keeps cookies in memory as a map from host to cookie list, and every method synchronizes on the
 * store. add files cookies under the response host, replacing entries with the same name, domain
 * and path and dropping expired ones. get scans every host's list, prunes expired cookies as it
 * goes, and returns those whose own rules match the URL. A domain cookie saved under one host can
 * therefore reach a sibling host.
 */
package com.quavalor.jy.qiche.core.http.cookie.store;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * 保存在内存中的 cookie，进程结束即失效（启动页每次都会重新登录）
 */
public class MemoryCookieStore implements CookieStore {

    // host -> cookies
    private final Map<String, List<Cookie>> allCookies = new HashMap<>();

    @Override
    public synchronized void add(HttpUrl uri, List<Cookie> cookies) {
        // The list is created on first use and stays in the map afterwards, even when every cookie
        // in it later expires.
        List<Cookie> hostCookies = allCookies.get(uri.host());
        if (hostCookies == null) {
            hostCookies = new ArrayList<>();
            allCookies.put(uri.host(), hostCookies);
        }
        for (Cookie cookie : cookies) {
            // 同名同路径的 cookie 被新的替换
            Iterator<Cookie> it = hostCookies.iterator();
            while (it.hasNext()) {
                Cookie old = it.next();
                if (old.name().equals(cookie.name()) && old.domain().equals(cookie.domain())
                        && old.path().equals(cookie.path())) {
                    it.remove();
                }
            }
            // An already expired cookie is not added, but the removal above has still run, so a
            // server can delete a cookie by resending it with a past expiry.
            if (cookie.expiresAt() > System.currentTimeMillis()) {
                hostCookies.add(cookie);
            }
        }
    }

    @Override
    public synchronized List<Cookie> get(HttpUrl uri) {
        List<Cookie> result = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (List<Cookie> hostCookies : allCookies.values()) {
            Iterator<Cookie> it = hostCookies.iterator();
            while (it.hasNext()) {
                Cookie cookie = it.next();
                if (cookie.expiresAt() <= now) {
                    it.remove();
                } else if (cookie.matches(uri)) {
                    result.add(cookie);
                }
            }
        }
        return result;
    }

    @Override
    public synchronized List<Cookie> getCookies() {
        List<Cookie> result = new ArrayList<>();
        for (List<Cookie> hostCookies : allCookies.values()) {
            result.addAll(hostCookies);
        }
        return result;
    }

    @Override
    public synchronized boolean remove(HttpUrl uri, Cookie cookie) {
        List<Cookie> hostCookies = allCookies.get(uri.host());
        return hostCookies != null && hostCookies.remove(cookie);
    }

    @Override
    public synchronized boolean removeAll() {
        allCookies.clear();
        return true;
    }
}
