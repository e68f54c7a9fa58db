// Stand-in for the ad SDK's banner sizes, which no registry serves: only the size MainView names.
package com.google.ads;

public class AdSize {
    /**
     * No width or height here; the SDK's BANNER is 320 by 50 dp.
     */
    public static final AdSize BANNER = new AdSize();
}
