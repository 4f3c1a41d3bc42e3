/*
 * Pairs each confirm-dialog kind with the string resource ids for its positive and negative button
 * labels; these are app strings except OK_CANCEL, which uses the platform's ok and cancel strings.
 */
package com.belroria.utils;

import belroria.mywifi.R;

public enum ConfirmDialogType {

	YES_NO(R.string.yes, R.string.no),

	OK_CANCEL(android.R.string.ok, android.R.string.cancel),

	CHANGE_NET_QUIT(R.string.change_net, R.string.quit);

	/**
	 * Both ids are set once in the constructor and only read afterwards.
	 */
	private int positiveButtonResId;
	private int negativeButtonResId;

	ConfirmDialogType(int posButtonResId, int negButtonResId) {
		positiveButtonResId = posButtonResId;
		negativeButtonResId = negButtonResId;
	}

	public int getPositiveButtonResId() {
		return positiveButtonResId;
	}

	public int getNegativeButtonResId() {
		return negativeButtonResId;
	}

}
