// Stand-in for the Baidu location SDK (not served by any registry): the device location is the
// city given by the setting online.location.city (a system property); without it no city is known.
package com.baidu.location;

/** Receives the location; null when none is known. */
public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);
}
