package com.rentevan.mfs100;

public interface MFS100Event {

    void OnFeedback(float status, float finger_type, int nfiq, int nq, float errorDesc);

    /**
     * Unlike OnFeedback, every argument of this callback is an int.
     */
    void RDCaptureFeedback(int status, int errorCode, int errorDesc);
}
