package com.briretix.autocorp.utils;

/**
 * Callbacks of a GetServices request, all delivered on the main thread in the order
 * StartedRequest, then Finished or FinishedWithException, then EndedRequest.
 */
public interface ServiceEvents {

    void StartedRequest();

    void EndedRequest();

    /**
     * taskName is the response body and val the URL that was requested.
     */
    void Finished(String taskName, Object val);

    void FinishedWithException(Exception x);
}
