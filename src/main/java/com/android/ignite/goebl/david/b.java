package com.android.ignite.goebl.david;

/**
 * A response as the obfuscated callers see it (api/feed/FeedService): a() = the body,
 * b() = the HTTP status code. {@link Response} implements it.
 */
public interface b<T> {

    T a();

    int b();
}
