/*
 * Splits a finished request into failure and success callbacks, and hands native ownership away
 * while the request is pending.
 */
package com.bravilin.qx.web;

public abstract class AbstractWebServiceListener extends BaseWebService.RequestListener {

    public AbstractWebServiceListener() {
        super();
        // Gives up ownership of the native listener at construction, so this Java object is not
        // deleted while the request is outstanding.
        swigReleaseOwnership();
    }

    public void onRequestFinished(final QliqWebError err) {
        // Takes ownership back before dispatching, so the native listener is freed once this Java
        // object is collected.
        swigTakeOwnership();

        if (err.isError())
            onRequestFailed(err);
        else
            onRequestSucceeded();
    }

    public abstract void onRequestFailed(final QliqWebError err);

    public abstract void onRequestSucceeded();
}
