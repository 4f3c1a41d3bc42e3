/*
 * Access-denied failure; ApiAsyncTask routes it to onFailAuth, the same as
 * ApiUnathorizedException.
 */
package com.belroria.invocation.api;

public class ApiForbiddenException extends ApiException {

    public ApiForbiddenException() {
    }

    public ApiForbiddenException(String detailMessage) {
        super(detailMessage);
    }
}
