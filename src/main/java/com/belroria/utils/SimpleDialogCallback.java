/*
 * Callback with a single hook, onClosed, run when a dialog closes.
 */
package com.belroria.utils;

public interface SimpleDialogCallback {
    void onClosed();
}
