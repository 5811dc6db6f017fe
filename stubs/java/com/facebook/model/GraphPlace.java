// Stand-in for the Facebook SDK 3 place (a user's home town).
package com.facebook.model;

public interface GraphPlace {
    GraphLocation getLocation();
}
