/*
 * Signals rejected invocation parameters; ApiAsyncTask reports it through onFail with a default
 * message.
 */
package com.belroria.invocation.api;

public class ApiBadRequestException extends ApiException {

    public ApiBadRequestException() {
    }

    public ApiBadRequestException(String detailMessage) {
        super(detailMessage);
    }
}
