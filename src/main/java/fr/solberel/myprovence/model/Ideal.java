/*
 * Describes one selectable ideal value, identified by a string id and grouped by type, which
 * JSONParser.parseIdeal sets to the key the value came under. Two static helpers look ideals up in
 * a list, one by exact id and one by name substring.
 */
package fr.solberel.myprovence.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Ideal implements Serializable
{
    private static final long serialVersionUID = 2907078452243359882L;

    private String id = null;
    private String name = null;
    private String type = null;
    private String icon = null;
    private String iconText = null;

    public void setId(String id)
    {
        this.id = id;
    }

    public String getId()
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

    public void setType(String type)
    {
        this.type = type;
    }

    public String getType()
    {
        return this.type;
    }

    public void setIcon(String icon)
    {
        this.icon = icon;
    }

    public String getIcon()
    {
        return this.icon;
    }

    public void setIconText(String iconText)
    {
        this.iconText = iconText;
    }

    public String getIconText()
    {
        return this.iconText;
    }

    /**
     * Returns the first ideal whose id equals search. If none matches, or the list is null, it
     * returns a new Ideal with all fields null rather than null itself, so callers can call
     * getters without a null check. Each listed ideal needs a non-null id.
     */
    public static Ideal searchIdeal(List<Ideal> idealList, String search)
    {
        Ideal ideal = null;

        if (idealList != null) {
            Integer idealLength = idealList.size();

            for (int i = 0; i < idealLength; i++) {
                ideal = idealList.get(i);
                if (ideal.getId().equals(search)) {
                    return ideal;
                }
            }
        }

        ideal = new Ideal();

        return ideal;
    }

    public static List<Ideal> searchMultiIdeal(List<Ideal> idealList, String search)
    {
        List<Ideal> idealResult = new ArrayList<Ideal>();

        if(idealList != null)
        {
            Integer idealLength = idealList.size();

            for(int i = 0; i<idealLength; i++){
                Ideal currentIdeal= idealList.get(i);
                // Case-sensitive substring test on the name, so an empty search returns every
                // entry. The result is empty, not null, when the list is null.
                if(currentIdeal.getName().contains(search))
                {
                    idealResult.add(currentIdeal);
                }
            }
        }
        return idealResult;
    }

}
