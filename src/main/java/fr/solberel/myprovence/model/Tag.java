/*
 * A Serializable id and name pair; the id is 0 until setId and the name is null until setName.
 */
package fr.solberel.myprovence.model;

import java.io.Serializable;

/**
 * A tag as built by JSONParser.parseTag.
 */
public class Tag implements Serializable
{
    private Integer id = 0;
    private String name;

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
}
