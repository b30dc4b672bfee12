package com.dalvenor.app.callback;

/** A screen's callback for actions taken on it; the code calls no member of it. */
public interface ActionCallback {
}
