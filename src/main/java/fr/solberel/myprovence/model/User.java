/*
 * A plain holder of a user's profile fields, with one setter per field and getters for most.
 * Geolocation is the only flag with its own method pair, and it can only go from off to on.
 */
package fr.solberel.myprovence.model;

import java.io.Serializable;
import java.util.List;

/**
 * The logged-in user (GlobalClass) or a deal's contributor. It travels inside a serialized BonPlan.
 */
public class User implements Serializable
{
    /**
     * 0 until setId; Deal sends it as the id when asking for a contributor's deals.
     */
    private Integer id = 0;
    private String name;
    private String username;
    private String avatar;
    private String city;
    private String email;
    /**
     * Sent as "token" in every request Deal builds for a logged-in user.
     */
    private String token;
    private String color;
    /**
     * Primitive, so 0 until set.
     */
    private int countDeals;
    /**
     * Null until set; after a profile reply the tests expect a list such as [11, 12, 21].
     */
    private List<Integer> profiling;
    /**
     * Primitives that default to 0.0; neither has a getter.
     */
    private double latitude;
    private double longitude;
    private boolean geolocation = false;

    public void setId(Integer id)
    {
        this.id = id;
    }

    public Integer getId()
    {
        return this.id;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return this.name;
    }

    public void setUsername(String username)
    {
        this.username = username;
    }

    public String getUsername()
    {
        return this.username;
    }

    public void setAvatar(String avatar)
    {
        this.avatar = avatar;
    }

    public String getAvatar()
    {
        return this.avatar;
    }

    public void setCity(String city)
    {
        this.city = city;
    }

    public void setEmail(String email)
    {
        this.email = email;
    }

    public void setToken(String token)
    {
        this.token = token;
    }

    public String getToken()
    {
        return this.token;
    }

    public void setColor(String color)
    {
        this.color = color;
    }

    public String getColor()
    {
        return this.color;
    }

    public void setCountDeals(int countDeals)
    {
        this.countDeals = countDeals;
    }

    public int getCountDeals()
    {
        return this.countDeals;
    }

    public void setProfiling(List<Integer> profiling)
    {
        this.profiling = profiling;
    }

    public List<Integer> getProfiling()
    {
        return this.profiling;
    }

    public void setLatitude(double latitude)
    {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude)
    {
        this.longitude = longitude;
    }

    /**
     * The user agreed to be located (pre-home dialog).
     */
    public void enableGeolocation()
    {
        this.geolocation = true;
    }

    public boolean isGeolocationEnabled()
    {
        return this.geolocation;
    }
}
