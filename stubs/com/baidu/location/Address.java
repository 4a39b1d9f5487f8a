// Stand-in for the Baidu location SDK (a device service): the address of a position fix.
package com.baidu.location;

public class Address {
    public final String address;

    public Address(String address) {
        this.address = address;
    }

    @Override
    public String toString() {
        return address;
    }
}
