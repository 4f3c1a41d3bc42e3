/*
 * Unexpected-response failure; ApiAsyncTask reports it through onFail, with an
 * unsupported-response default message.
 */
package com.belroria.invocation.api;

public class ApiUnsupportedResponseException extends ApiException {

    public ApiUnsupportedResponseException() {
    }

    public ApiUnsupportedResponseException(String detailMessage) {
        super(detailMessage);
    }
}
