// Stand-in for the Baidu map SDK's MKGeocoderAddressComponent (com.baidu.mapapi.search, v2 API), which
// no registry serves. A plain holder of an address's city.
package com.baidu.mapapi.search;

public class MKGeocoderAddressComponent {
    public String city;
}
