// Stand-in for the Baidu location SDK (not served by any registry): the device location is the
// city given by the setting online.location.city (a system property); without it no city is known.
package com.baidu.location;

/** A located position: only its city is read. */
public class BDLocation {
    private final String city;

    public BDLocation(String city) {
        this.city = city;
    }

    public String getCity() {
        return city;
    }
}
