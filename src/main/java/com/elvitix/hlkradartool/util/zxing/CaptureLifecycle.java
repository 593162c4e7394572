/*
 * Lifecycle hooks that a capture component takes from its host: create, resume, pause and destroy.
 */
package com.elvitix.hlkradartool.util.zxing;

public interface CaptureLifecycle {

    void onCreate();

    void onResume();

    void onPause();

    void onDestroy();

}
