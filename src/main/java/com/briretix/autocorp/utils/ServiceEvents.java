package com.briretix.autocorp.utils;

/**
 * Callbacks of a GetServices request, all delivered on the main thread in the order
 * StartedRequest, then Finished or FinishedWithException, then EndedRequest.
 */
public interface ServiceEvents {

    void StartedRequest();

    void EndedRequest();

    void Finished(String response, Object url);

    void FinishedWithException(Exception x);
}
