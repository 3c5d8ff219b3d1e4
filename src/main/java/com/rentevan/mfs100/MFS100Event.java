/*
 * Callback contract for capture feedback: image metrics, then error code, finger count and
 * quality.
 */
package com.rentevan.mfs100;

public interface MFS100Event {

    void OnFeedback(float meanIntensity, float blur, int quality, int fingerType, float liveScore);

    void RDCaptureFeedback(int errorCode, int fingerCount, int qualityScore);
}
