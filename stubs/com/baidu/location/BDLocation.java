// Stand-in for the Baidu location SDK (a device service): one position fix (coordinates, region, address).
package com.baidu.location;

public class BDLocation {
    private final String province;
    private final String city;
    private final String district;
    private final double latitude;
    private final double longitude;
    private final Address address;

    public BDLocation(String province, String city, String district) {
        // The coordinates default to 0 and the address to null in this stub, while the real SDK
        // fills a BDLocation from an actual position fix.
        this(province, city, district, 0, 0, null);
    }

    public BDLocation(String province, String city, String district, double latitude, double longitude, String address) {
        this.province = province;
        this.city = city;
        this.district = district;
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address == null ? null : new Address(address);
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public Address getAddress() {
        return address;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }
}
