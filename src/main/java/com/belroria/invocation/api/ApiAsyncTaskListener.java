/*
 * Callbacks for an API task's outcome: one success path and three failure kinds.
 */
package com.belroria.invocation.api;

public interface ApiAsyncTaskListener<RESULT> {

    void onOk(RESULT result);

    void onFailAuth(String message);

    void onFailRouterNotResponsive(String message);

    void onFail(String message);

}
