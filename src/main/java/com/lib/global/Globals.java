package com.lib.global;

/**
 * Marker shared by the home screen and the camera socket; it declares nothing.
 */
public interface Globals {
}
