/*
 * Holds one deal as a serializable bean: its identity, text, contributor, linked locations,
 * categories and media, the current user's favorite and vote state, and three lists of ideal
 * values. JSONParser.parseBonPlan fills it through the setters from the server response, and the
 * getters read it back. getIdeals merges the three ideal lists into one.
 */
package fr.solberel.myprovence.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BonPlan implements Serializable
{
    /**
     * A fixed serial version keeps byte arrays written by Serializer readable for as long as the
     * class shape stays compatible.
     */
    private static final long serialVersionUID = 9107072458243854482L;

    /**
     * Starts at 0 rather than null, so getId on a fresh object returns 0.
     */
    private Integer id = 0;
    private String name;
    private List<Location> location;
    private List<Category> category;
    private List<String> medias;
    private String description;
    private Integer notation;
    private Integer ponderation;
    private User contributor;
    private Boolean isFavorite;
    /**
     * The rating the current user gave: parseBonPlan sets 0 when has_voted is "false" and the
     * parsed number otherwise.
     */
    private int rate;

    /**
     * Set to true whenever has_voted is anything other than "false".
     */
    private Boolean isVoted;

    /**
     * These three lists are filled from the deal's "ideals" JSON and stay null when the response
     * has none.
     */
    private List<String> periodes;
    private List<String> status;
    private List<String> meteos;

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

    public void setLocation(List<Location> location)
    {
        this.location = location;
    }

    public List<Location> getLocation()
    {
        return this.location;
    }

    public void setCategory(List<Category> category)
    {
        this.category = category;
    }

    public List<Category> getCategory()
    {
        return this.category;
    }


    public void setMedias(List<String> medias)
    {
        this.medias = medias;
    }

    public List<String> getMedias()
    {
        return this.medias;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getDescription()
    {
        return this.description;
    }

    public void setNotation(Integer notation)
    {
        this.notation = notation;
    }

    public Integer getNotation()
    {
        return this.notation;
    }

    public void setPonderation(Integer ponderation)
    {
        this.ponderation = ponderation;
    }

    public Integer getPonderation()
    {
        return this.ponderation;
    }

    public void setContributor(User contributor)
    {
        this.contributor = contributor;
    }

    public User getContributor()
    {
        return this.contributor;
    }

    public void setIsFavorite(Boolean isFavorite)
    {
        this.isFavorite = isFavorite;
    }

    public Boolean getIsFavorite()
    {
        return this.isFavorite;
    }

    public void setIsVoted(Boolean isVoted)
    {
        this.isVoted = isVoted;
    }

    public Boolean getIsVoted()
    {
        return this.isVoted;
    }

    public void setRate(int rate)
    {
        this.rate = rate;
    }

    public int getRate()
    {
        return this.rate;
    }

    /** Ideals **/

    public void setPeriodes(List<String> ideals)
    {
        this.periodes = ideals;
    }

    public List<String> getPeriodes()
    {
        return this.periodes;
    }

    public void setStatus(List<String> ideals)
    {
        this.status = ideals;
    }

    public List<String> getStatus()
    {
        return this.status;
    }

    public void setMeteos(List<String> ideals)
    {
        this.meteos = ideals;
    }

    public List<String> getMeteos()
    {
        return this.meteos;
    }

    /**
     * Builds a new list on each call, in the order periodes, status, meteos. For example, 2
     * periodes, 1 status and 0 meteos give 3 entries. All three lists must be non-null, since
     * addAll of null throws NullPointerException.
     */
    public List<String> getIdeals()
    {
        List<String> ideals = new ArrayList<String>();
        ideals.addAll(this.getPeriodes());
        ideals.addAll(this.getStatus());
        ideals.addAll(this.getMeteos());

        return ideals;
    }
}
