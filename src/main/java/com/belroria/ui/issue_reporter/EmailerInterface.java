/*
 * Lets the report form hand a fully built Mail to its host activity, which must implement this
 * interface.
 */
package com.belroria.ui.issue_reporter;

import com.belroria.utils.Mail;

public interface EmailerInterface {
	
	void sendEmail(Mail m);
}
