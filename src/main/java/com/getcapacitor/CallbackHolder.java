package com.getcapacitor;

/** Holds the callback that NotificationRunnable kind 0 hands its four strings to. */
public final class CallbackHolder {
    public interface Callback {
        void invoke(String imageUrl, String title, String body, String targetUrl);
    }

    public Callback callback;
}
