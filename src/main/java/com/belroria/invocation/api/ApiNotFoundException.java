/*
 * Missing-resource failure; ApiAsyncTask reports it through onFail, with a wrong-URL default
 * message.
 */
package com.belroria.invocation.api;

public class ApiNotFoundException extends ApiException {

    public ApiNotFoundException() {
    }

    public ApiNotFoundException(String detailMessage) {
        super(detailMessage);
    }
}
