package com.qq.e.ads.banner;

/**
 * Stand-in for the ad SDK's banner sizes, which no registry serves.
 */
public enum ADSize {
    BANNER
}
