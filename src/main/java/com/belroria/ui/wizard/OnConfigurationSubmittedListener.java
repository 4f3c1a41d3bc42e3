/*
 * Callback for a submitted country and IspConfig, in one form with a username and password and one
 * without.
 */
package com.belroria.ui.wizard;

import com.belroria.ui.model.IspConfig;

public interface OnConfigurationSubmittedListener {
	
	public void onConfigurationSubmitted(String country, IspConfig ispConfig, String username, String password);
	
	public void onConfigurationSubmitted(String country, IspConfig ispConfig);
}
