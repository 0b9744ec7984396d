package com.lib.global;

/**
 * Marker shared by the home screen and the camera socket; the first commit reads no constant
 * from it.
 */
public interface Globals {
}
