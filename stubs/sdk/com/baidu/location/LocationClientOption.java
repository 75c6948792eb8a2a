// Stand-in for the Baidu location SDK (not served by any registry): the device location is the
// city given by the setting online.location.city (a system property); without it no city is known.
package com.baidu.location;

/** What the location should hold: with the address, the city is filled in. */
public class LocationClientOption {
    private boolean needAddress;

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    boolean isNeedAddress() {
        return needAddress;
    }
}
