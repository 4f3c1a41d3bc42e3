/*
 * Runs one API call on the AsyncTask background thread and records any exception instead of
 * letting it escape. On completion it sorts the outcome and passes it on to an optional listener.
 * doInBackground calls the subclass's doApiCallInBackground and stores any failure in a field.
 * onPostExecute reads that field to pick onOk, onFailAuth, onFailRouterNotResponsive or onFail,
 * and fills in a default message when the exception's message is blank. The class implements the
 * listener interface itself, so subclasses can override the callbacks as well as, or instead of,
 * setting a listener.
 */
package com.belroria.invocation.api;

import android.os.AsyncTask;

import com.belroria.Log;
import com.belroria.utils.StringUtils;

public abstract class ApiAsyncTask<PARAMS, PROGRESS, RESULT> extends AsyncTask<PARAMS, PROGRESS, RESULT> implements ApiAsyncTaskListener<RESULT> {

    private static final String LOG_PREFIX = ApiAsyncTask.class.getSimpleName() + " -> ";

    /**
     * Set only in doInBackground and read in onPostExecute; null means success, even when the
     * result itself is null.
     */
    private Exception mException;
    /**
     * Optional; while it is null every callback is dropped.
     */
    private ApiAsyncTaskListener<RESULT> mListener;

    public void setListener(ApiAsyncTaskListener<RESULT> listener) {
        this.mListener = listener;
    }

    @Override
    protected RESULT doInBackground(PARAMS... params) {
        // Any exception is logged and kept, so the result stays null and onPostExecute reports a
        // failure rather than success.
        RESULT result = null;

        try {
            result = doApiCallInBackground(params);
        }
        catch (Exception e) {
            Log.e(e);
            mException = e;
        }
        return result;
    }

    protected abstract RESULT doApiCallInBackground(PARAMS... params) throws Exception;

    @Override
    protected void onPostExecute(RESULT result) {
        super.onPostExecute(result);

        if (mException == null) {
            if (Log.isDebug()) {
                Log.d(LOG_PREFIX + "Api invocation complete, RESULT: " + result);
            }

            onOk(result);
        }
        else if (mException instanceof ApiException) {

            String exceptionMessage = mException.getMessage();

            // Forbidden and unauthorized failures share one callback, e.g. an
            // ApiForbiddenException with a blank message reaches onFailAuth with the default text.
            if ((mException instanceof ApiForbiddenException) || (mException instanceof ApiUnathorizedException)) {
                if (StringUtils.isBlank(exceptionMessage)) {
                    exceptionMessage = "Unauthorized, Forbidden or Session expired";
                }
                onFailAuth(exceptionMessage);
            }
            else if (mException instanceof ApiTooManyRequestsException) {
                if (StringUtils.isBlank(exceptionMessage)) {
                    exceptionMessage = "Belroria access point is not responsive";
                }
                onFailRouterNotResponsive(exceptionMessage);
            }
            else if (mException instanceof ApiNotFoundException) {
                if (StringUtils.isBlank(exceptionMessage)) {
                    exceptionMessage = "Wrong invocation URL";
                }
                onFail(exceptionMessage);
            }
            else if (mException instanceof ApiServerErrorException) {
                if (StringUtils.isBlank(exceptionMessage)) {
                    exceptionMessage = "Internal error in Belroria access point";
                }
                onFail(exceptionMessage);
            }
            else if (mException instanceof ApiUnsupportedResponseException) {
                if (StringUtils.isBlank(exceptionMessage)) {
                    exceptionMessage = "Unsupported HTTP response from Belroria access point";
                }
                onFail(exceptionMessage);
            }
            else if (mException instanceof ApiBadRequestException) {
                if (StringUtils.isBlank(exceptionMessage)) {
                    exceptionMessage = "Wrong invocation parameters";
                }
                onFail(exceptionMessage);
            }
        }
        else {
            // Non-API exceptions pass their own message unchanged, which getMessage may return as
            // null.
            onFail(mException.getMessage());
        }
    }

    @Override
    public void onOk(RESULT result) {
        if (mListener != null) {
            mListener.onOk(result);
        }
    }

    @Override
    public void onFailAuth(String message) {
        if (mListener != null) {
            mListener.onFailAuth(message);
        }
    }

    @Override
    public void onFailRouterNotResponsive(String message) {
        if (mListener != null) {
            mListener.onFailRouterNotResponsive(message);
        }
    }

    @Override
    public void onFail(String message) {
        if (mListener != null) {
            mListener.onFail(message);
        }
    }
}
