// Stand-in for the location SDK's location result: the address a LocationClient read from its setting.
package com.baidu.location;

public class BDLocation {

    public static final int TypeGpsLocation = 61;
    public static final int TypeNetWorkLocation = 161;

    private final Address address;
    private final int locType;

    BDLocation(Address address, int locType) {
        this.address = address;
        this.locType = locType;
    }

    public Address getAddress() {
        return address;
    }

    public String getAddrStr() {
        return address == null ? null : address.address;
    }

    public String getCity() {
        return address == null ? null : address.city;
    }

    public String getDistrict() {
        return address == null ? null : address.district;
    }

    /**
     * Always TypeNetWorkLocation here, set by LocationClient; the SDK reports the actual fix type.
     */
    public int getLocType() {
        return locType;
    }
}
