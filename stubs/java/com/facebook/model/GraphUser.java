// Stand-in for the Facebook SDK 3 user as the sign-in hands it.
package com.facebook.model;

public interface GraphUser {
    String getId();

    String getName();

    Object getProperty(String name);

    GraphPlace getLocation();
}
