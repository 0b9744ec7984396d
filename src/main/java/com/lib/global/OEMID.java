package com.lib.global;

/**
 * Brands the shared code branches on. OEM_GNET is the base brand, used by any build whose
 * BuildConfig.OEM names no other brand (this DR760 build among them).
 */
public enum OEMID {
    OEM_GNET,
    OEM_IROAD,
    OEM_iDRIVE,
    OEM_AMEX,
    OEM_MOTORONE,
    OEM_SMITH_CLUB
}
