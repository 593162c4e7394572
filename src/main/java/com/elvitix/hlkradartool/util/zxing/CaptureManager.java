/*
 * Gives access to the scan screen's shared helpers: camera, ambient light, inactivity timer and
 * beep.
 */
package com.elvitix.hlkradartool.util.zxing;

import com.elvitix.hlkradartool.util.zxing.camera.CameraManager;

public interface CaptureManager {

    CameraManager getCameraManager();

    AmbientLightManager getAmbientLightManager();

    InactivityTimer getInactivityTimer();

    BeepManager getBeepManager();

}
