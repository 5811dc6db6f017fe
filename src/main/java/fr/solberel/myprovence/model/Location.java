/*
 * Holds one place's id, name, address, zip, city, coordinates, phone, website and info, filled
 * through setters. It is Serializable, so it can go through Java serialization with the objects
 * that hold it.
 */
package fr.solberel.myprovence.model;

import java.io.Serializable;

/**
 * One place of a deal, as built by JSONParser.parseBonPlan.
 */
public class Location implements Serializable
{
    /**
     * 0 until setId is called.
     */
    private Integer id = 0;
    private String name;
    private String address;
    private String zip;
    private String city;
    /**
     * Boxed, so a coordinate never set reads back as null, not 0.
     */
    private Double latitude;
    private Double longitude;
    private String phone;
    private String website;
    private String info;

    public void setId(Integer id)
    {
        this.id = id;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * Name, city and the two coordinates are the only fields with getters.
     */
    public String getName()
    {
        return this.name;
    }

    public void setAddress(String address)
    {
        this.address = address;
    }

    public void setZip(String zip)
    {
        this.zip = zip;
    }

    public void setCity(String city)
    {
        this.city = city;
    }

    public String getCity()
    {
        return this.city;
    }

    public void setLatitude(Double latitude)
    {
        this.latitude = latitude;
    }

    public Double getLatitude()
    {
        return this.latitude;
    }

    public void setLongitude(Double longitude)
    {
        this.longitude = longitude;
    }

    public Double getLongitude()
    {
        return this.longitude;
    }

    public void setPhone(String phone)
    {
        this.phone = phone;
    }

    public void setWebsite(String website)
    {
        this.website = website;
    }

    public void setInfo(String info)
    {
        this.info = info;
    }
}
