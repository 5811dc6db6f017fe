// Stand-in for the Facebook SDK 3 location of a place.
package com.facebook.model;

public interface GraphLocation {
    String getCity();
}
