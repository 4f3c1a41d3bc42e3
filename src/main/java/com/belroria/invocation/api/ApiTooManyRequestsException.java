/*
 * Failure that ApiAsyncTask routes to onFailRouterNotResponsive rather than to the generic onFail.
 */
package com.belroria.invocation.api;

public class ApiTooManyRequestsException extends ApiException {

    public ApiTooManyRequestsException() {
    }

    public ApiTooManyRequestsException(String detailMessage) {
        super(detailMessage);
    }
}
