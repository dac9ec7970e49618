/*
 * Marks an object that can hand out its CookieStore to callers.
 */
package com.quavalor.jy.qiche.core.http.cookie.store;

public interface HasCookieStore {
    CookieStore getCookieStore();
}
