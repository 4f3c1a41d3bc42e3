/*
 * Creates Api clients bound to a base URL, with one method per concrete implementation; each call
 * returns a new instance.
 */
package com.belroria.invocation.api;

import com.belroria.invocation.noapi.M7600NoApiService;
import com.belroria.invocation.noapi.NoApiService;

public class ApiFactory {

    public static Api getNoApiServiceInstance(String baseUrl) {
        return new NoApiService(baseUrl);
    }

    public static Api getM7600NoApiServiceInstance(String baseUrl) {
        return new M7600NoApiService(baseUrl);
    }
}
