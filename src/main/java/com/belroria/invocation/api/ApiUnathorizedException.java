/*
 * Authorization failure; ApiAsyncTask routes it to onFailAuth along with ApiForbiddenException.
 */
package com.belroria.invocation.api;

public class ApiUnathorizedException extends ApiException {

    public ApiUnathorizedException() {
    }

    public ApiUnathorizedException(String detailMessage) {
        super(detailMessage);
    }
}
