/*
 * Abstract root of checked API failures; ApiAsyncTask branches on its concrete subclasses.
 */
package com.belroria.invocation.api;

public abstract class ApiException extends Exception {

    protected ApiException() {
    }

    protected ApiException(String detailMessage) {
        super(detailMessage);
    }

}
