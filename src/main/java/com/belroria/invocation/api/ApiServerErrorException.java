/*
 * Server-side failure; ApiAsyncTask reports it through onFail with an internal-error default
 * message.
 */
package com.belroria.invocation.api;

public class ApiServerErrorException extends ApiException {

    public ApiServerErrorException() {
    }

    public ApiServerErrorException(String detailMessage) {
        super(detailMessage);
    }
}
