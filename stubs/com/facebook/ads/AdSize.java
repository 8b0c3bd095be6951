// Stand-in for the ad SDK (com.facebook.ads): the size of a banner.
package com.facebook.ads;

public enum AdSize {
    BANNER_HEIGHT_50
}
