/*
 * Callback with a confirm (onOk) and a cancel (onCancel) outcome.
 */
package com.belroria.utils;

public interface ConfirmDialogCallback extends SimpleDialogCallback {
	public void onOk();

	public void onCancel();
}
