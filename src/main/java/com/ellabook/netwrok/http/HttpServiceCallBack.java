package com.ellabook.netwrok.http;

/**
 * Answer of one request, delivered on the main thread: either the result or the error code and
 * the server's message.
 */
public interface HttpServiceCallBack<T> {
    void onHttpServiceFinished(T result);

    void onHttpServiceError(int code, String msg);
}
