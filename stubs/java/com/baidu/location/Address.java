// Stand-in for the location SDK's address of a location: city, district and the full address text.
package com.baidu.location;

public class Address {

    public final String city;
    public final String district;
    public final String address;

    Address(String city, String district, String address) {
        this.city = city;
        this.district = district;
        this.address = address;
    }
}
