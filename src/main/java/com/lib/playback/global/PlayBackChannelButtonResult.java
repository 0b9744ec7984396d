package com.lib.playback.global;

/**
 * Which camera the channel button shows for the playing channel. NONE hides the button.
 */
public enum PlayBackChannelButtonResult {
    CHANNCEL_NONE,
    CHANNCEL_FRONT,
    CHANNCEL_REAR,
    CHANNCEL_LEFT,
    CHANNCEL_RIGHT,
    CHANNCEL_DRIVER,
    CHANNCEL_INNER,
    CHANNCEL_PASSENGER
}
