/*
 * Represents a category or subcategory inside one flat list, where a null parentId marks a
 * top-level entry and a non-null one holds the parent's id. The instance helpers ignore the
 * receiver's own fields and work only on the list passed in, so callers create a throwaway
 * Category to call them, as JSONParser does with OneCategory. The helpers find one entry by id or
 * by name, count or list the top-level entries, list the children of one parent, and search names
 * by substring.
 */
package fr.solberel.myprovence.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Category implements Serializable
{
    private static final long serialVersionUID = 9107072435243854852L;

    /**
     * id defaults to 0 while parentId defaults to null, so a new Category counts as top-level.
     */
    private Integer id = 0;
    private Integer parentId = null;

    private String name = null;
    private String color = null;
    private String icon = null;


    /**
     * Prints each field, or the text "null" when it is unset. The icon prints only as the word
     * "icon", not its value, so a category reads like 5 Food #ff0000 icon null.
     */
    @Override
    public synchronized String toString(){

        return this.id+" "+
            ((this.name!=null)?this.name:"null")+" "+
            ((this.color!=null)?this.color:"null")+" "+
            ((this.icon!=null)?"icon":"null")+" "+
            ((this.parentId!=null)?this.parentId:"null");
    }


    public void setId(Integer id )
    {
        this.id = id;
    }

    public Integer getId()
    {
        return this.id;
    }

    public void setParentId(Integer parentId)
    {
        this.parentId = parentId;
    }

    public Integer getParentId()
    {
        return this.parentId;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return this.name;
    }

    public void setColor(String color)
    {
        this.color = color;
    }

    public String getColor()
    {
        return this.color;
    }

    public void setIcon(String icon)
    {
        this.icon = icon;
    }

    public String getIcon()
    {
        return this.icon;
    }

    /**
    *   Return one category by ID, or by name when no ID is given
    */
    public Category OneCategory(Integer id, String name, List<Category> categoryList)
    {
        if(categoryList != null)
        {
           for (int i=0; i<categoryList.size(); i++){
                // An id, when given, wins and the name is ignored. With both null, the first
                // iteration returns null, and an empty or null list also yields null.
                if(id != null){
                    // equals is used rather than ==, so boxed ids outside the Integer cache still
                    // match: an id of 500 matches a separately boxed 500.
                    if(categoryList.get(i).getId() != null && id.equals(categoryList.get(i).getId()))
                    {
                        return categoryList.get(i);
                    }
                } else if(name != null) {
                    // The name match is exact and case-sensitive.
                    if(categoryList.get(i).getName() != null && categoryList.get(i).getName().equals(name))
                    {
                        return categoryList.get(i);
                    }
                } else {
                    return null;
                }
            }
          }
        // Reached when nothing matches, so callers must handle a null result.
        return null;
    }

    /**
     *   Count all parent category
     */
    public Integer CountParentCategory(List<Category> categoryList)
    {
        Integer count = 0;

           if(categoryList != null)
           {
                Integer categoryLength = categoryList.size();

            for(int i = 0; i<categoryLength; i++){
                // Counts entries with a null parentId. For example, [A(null), B(A), C(null)] gives
                // 2.
                if(categoryList.get(i).getParentId() == null)
                {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     *   Return all parent category
     */
    public List<Category> AllParentCategory(List<Category> categoryList)
    {
        // Returns a new list, never null, in input order; it is empty when the input is null.
        List<Category> categoryListContainer = new ArrayList<Category>();
        if(categoryList != null)
        {
              Integer categoryLength = categoryList.size();
            for(int i = 0; i<categoryLength; i++){

                if(categoryList.get(i).getParentId() == null)
                {
                    categoryListContainer.add(categoryList.get(i));
                }
            }
        }
        return categoryListContainer;
    }

    /**
     *   Return all Subcategory for an parent category
     */
    public List<Category> AllSubCategory(Integer parentId, List<Category> categoryList)
    {
        List<Category> categoryListContainer = new ArrayList<Category>();

        if(categoryList != null)
        {
            Integer categoryLength = categoryList.size();

            for(int i = 0; i<categoryLength; i++){
                // A null parentId yields an empty list, because top-level entries cannot be
                // selected here. For example, parentId 3 over [3/null, 7/3, 8/3] gives [7, 8].
                if(parentId != null && parentId.equals(categoryList.get(i).getParentId()))
                {
                    categoryListContainer.add(categoryList.get(i));
                }
            }
        }

      return categoryListContainer;
    }

    // To Search in Categories by keyword...

    public static List<Category> searchCategory(List<Category> categoryList, String search)
    {
        // Unlike the other helpers this one is static. It returns an empty list, not null, when
        // the input is null.
        List<Category> categoryResult = new ArrayList<Category>();

        if(categoryList != null)
        {
        Integer categoryLength = categoryList.size();

        for(int i = 0; i<categoryLength;i++){
            Category currentCategory = categoryList.get(i);
            // The match is a case-sensitive substring test, so an empty search matches every
            // entry. Each name must be non-null for contains to be called.
            if(currentCategory.getName().contains(search))
            {
                categoryResult.add(currentCategory);
            }
        }
    }
       return categoryResult;
}
}
