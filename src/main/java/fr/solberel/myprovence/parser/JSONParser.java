/*
 * Turns server JSON responses into model objects: deals, categories, ideals, tags, contributors
 * and the current user's profile. Each parse method reads one top-level key and builds a fresh
 * list. On a JSONException it returns null rather than a partial result. parseBonPlan resolves
 * category ids against the category list held by GlobalClass, so parseCategory's result must be
 * stored there first. parseUser writes into the GlobalClass current user instead of creating a new
 * one.
 */
package fr.solberel.myprovence.parser;

import fr.solberel.myprovence.GlobalClass;
import fr.solberel.myprovence.model.BonPlan;
import fr.solberel.myprovence.model.Category;
import fr.solberel.myprovence.model.Ideal;
import fr.solberel.myprovence.model.Location;
import fr.solberel.myprovence.model.Tag;
import fr.solberel.myprovence.model.User;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class JSON Parser
 */

public class JSONParser
{
    /** Parser deal method **/
    public static List<BonPlan> parseBonPlan(String content)
    {
        List<BonPlan> bonPlanList = new ArrayList<BonPlan>();

        try
        {
            JSONObject contentJson = new JSONObject(content);
            JSONArray bonPlans = contentJson.getJSONArray("bonsplans");

            // The application context is cast to GlobalClass to reach the shared category list
            // used below to resolve each deal's categories.
            GlobalClass globalVariable = (GlobalClass) GlobalClass.getContext();

           for(int i = 0; i<bonPlans.length(); i++)
           {
                JSONObject bonPlanJson = bonPlans.getJSONObject(i);
                JSONObject contributorJson = bonPlanJson.getJSONObject("contributor");

                // ponderation stays 0 when the field holds the text "null".
                Integer ponderation = 0;

                // The string form is compared with "null"; any other value, such as 4, is then
                // read again with getInt.
                if (!bonPlanJson.getString("ponderation").equals("null")) {
                    ponderation = bonPlanJson.getInt("ponderation");
                }

                // Unlike parseContributor, this reads the name from "name" and also sets the city.
                User contributor = new User();

                contributor.setId(contributorJson.getInt("id"));
                contributor.setName(contributorJson.getString("name"));
                contributor.setUsername(contributorJson.getString("username"));
                contributor.setAvatar(contributorJson.getString("avatar"));
                contributor.setCity(contributorJson.getString("city"));

                BonPlan bonPlan = new BonPlan();
                bonPlan.setId(bonPlanJson.getInt("id"));
                bonPlan.setName(bonPlanJson.getString("name"));
                bonPlan.setDescription(bonPlanJson.getString("description"));
                bonPlan.setNotation(bonPlanJson.getInt("notation"));
                bonPlan.setPonderation(ponderation);
                bonPlan.setContributor(contributor);
                bonPlan.setIsFavorite(bonPlanJson.getBoolean("favorite"));

                // has_voted carries either "false" or the user's rating as text. For example, "3"
                // gives isVoted true and rate 3.
                if (bonPlanJson.getString("has_voted").equals("false")) {
                    bonPlan.setIsVoted(false);
                    bonPlan.setRate(0);
                } else {
                    bonPlan.setIsVoted(true);
                    bonPlan.setRate(Integer.parseInt(bonPlanJson.getString("has_voted")));
                }

                /*** Medias ***/

                ArrayList<String> mediaList = new ArrayList<String>();
                // Without a media key the list is set to null, not empty, so callers of getMedias
                // must check for null. Locations and categories follow the same pattern below.
                if (bonPlanJson.has("media")) {
                    JSONArray arrMedia = bonPlanJson.getJSONArray("media");

                    for(int t=0; t<arrMedia.length(); t++){
                        String media = arrMedia.getString(t);
                        mediaList.add(media);
                    }
                } else {
                    mediaList = null;
                }

                bonPlan.setMedias(mediaList);

                /*** Location ***/
                ArrayList<Location> locationList = new ArrayList<Location>();

                if (bonPlanJson.has("location")) {
                    JSONArray arrLocation = bonPlanJson.getJSONArray("location");

                    /**
                     * Si le deal a plusieurs location
                     */

                    for(int t=0; t<arrLocation.length(); t++){

                        Location location = new Location();

                        JSONObject locationObj = arrLocation.getJSONObject(t);

                        // id, latitude and longitude are required and throw JSONException if
                        // missing. Each nullable text field falls back to "" instead of being left
                        // null.
                        location.setId(locationObj.getInt("id"));
                        if (!locationObj.isNull("name")) {
                            location.setName(locationObj.getString("name"));
                        } else {
                            location.setName("");
                        }
                        if (!locationObj.isNull("address")) {
                            location.setAddress(locationObj.getString("address"));
                        } else {
                            location.setAddress("");
                        }
                        if (!locationObj.isNull("zip")) {
                            location.setZip(locationObj.getString("zip"));
                        } else {
                            location.setZip("");
                        }
                        if (!locationObj.isNull("city")) {
                            location.setCity(locationObj.getString("city"));
                        } else {
                            location.setCity("");
                        }

                        location.setLatitude(locationObj.getDouble("latitude"));
                        location.setLongitude(locationObj.getDouble("longitude"));
                        if (!locationObj.isNull("phone")) {
                            location.setPhone(locationObj.getString("phone"));
                        } else {
                            location.setPhone("");
                        }

                        if (!locationObj.isNull("website")) {
                            location.setWebsite(locationObj.getString("website"));
                        } else {
                            location.setWebsite("");
                        }

                        // The "ouverture" value is stored as the location's info.
                        if (!locationObj.isNull("ouverture")) {
                            location.setInfo(locationObj.getString("ouverture"));
                        } else {
                            location.setInfo("");
                        }
                        locationList.add(location);
                    }
                } else {
                    locationList = null;
                }

                bonPlan.setLocation(locationList);

                /*** Categories ***/
                ArrayList<Category> listCategory = new ArrayList<Category>();
                if (bonPlanJson.has("categories")) {
                    JSONArray arrCat = bonPlanJson.getJSONArray("categories");

                    /**
                     * Si le deal a plusieurs catégories
                     */
                    for (int t = 0; t < arrCat.length(); t++) {
                        JSONObject categoryObj = (JSONObject) arrCat.get(t);
                        // Each category id is looked up in the global list, and an id missing
                        // there is skipped. For example, ids 4 and 99 with only 4 loaded give the
                        // deal one category.
                        Category category = new Category().OneCategory(categoryObj.getInt("id"), null, globalVariable.getCategoryList());
                        if (category != null) {
                            listCategory.add(category);
                        }
                    }
                } else {
                    listCategory = null;
                }

                bonPlan.setCategory(listCategory);

                /*** Ideals ***/
                if (bonPlanJson.has("ideals")) {
                    JSONObject idealContent = bonPlanJson.getJSONObject("ideals");

                    // Ideals arrive either as an object of values or as an array under each key,
                    // and both forms are handled.
                    Iterator<String> keys = idealContent.keys();

                    while (keys.hasNext()) {
                        String key = keys.next();

                        try {

                            /*** Ideals given as an object of values ***/
                            if(idealContent.get(key) instanceof JSONObject){

                                // In object form only the values are kept, in key iteration order.
                                JSONObject objValues = (JSONObject) idealContent.get(key);
                                Iterator<String> subKeys = objValues.keys();

                                List<String> ideals = new ArrayList<String>();

                                while (subKeys.hasNext()) {
                                    String subKey = subKeys.next();
                                    ideals.add(objValues.get(subKey).toString());
                                }

                                // In this branch any key other than status or meteo is stored as
                                // periodes.
                                if (key.equals("status")) {
                                    bonPlan.setStatus(ideals);
                                } else if (key.equals("meteo")) {
                                    bonPlan.setMeteos(ideals);
                                } else {
                                    bonPlan.setPeriodes(ideals);
                                }

                            /*** Ideals given as an array ***/
                           }else{
                                // In array form only the keys periode, status and meteo are
                                // stored; any other key is read and discarded.
                                JSONArray objArray = (JSONArray) idealContent.get(key);

                                List<String> ideals = new ArrayList<String>();

                                for (int k = 0; k < objArray.length(); k++) {
                                    ideals.add(objArray.getString(k));
                                }

                                if (key.equals("periode")) {
                                    bonPlan.setPeriodes(ideals);
                                }
                                if (key.equals("status")) {
                                    bonPlan.setStatus(ideals);
                                }
                                if (key.equals("meteo")) {
                                    bonPlan.setMeteos(ideals);
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A failure inside the ideals returns null, so every deal already
                            // parsed is discarded too.
                            return null;
                        }
                    }
                }


            // A deal is added only after all of its parts have parsed.
            bonPlanList.add(bonPlan);
         }
        }
            catch (JSONException e)
        {
            e.printStackTrace();
            return null;
        }
       return bonPlanList;
    }

    /** Parser category method **/
    public static List<Category> parseCategory(String content)
    {
        List<Category> categoryList = new ArrayList<Category>();

        try
        {
            // Flattens the two-level tree into one list, with each parent followed by its
            // subcategories. For example, parent 1 with children 5 and 6 yields [1, 5, 6], where 5
            // and 6 have parentId 1.
            JSONArray ar = new JSONObject(content).getJSONArray("categories");

            for(int i = 0; i<ar.length(); i++)
            {
                JSONObject obj = ar.getJSONObject(i);

                Category category = new Category();

                category.setName(obj.getString("name"));
                category.setId(obj.getInt("id"));

                // Empty color and icon strings become null, so later code tests only for null.
                if(!obj.getString("color").equals(""))
                {
                 category.setColor(obj.getString("color"));
                } else
                {
                    category.setColor(null);
                }

                if(!obj.getString("icon").equals(""))
                {
                    category.setIcon(obj.getString("icon"));
                } else
                {
                    category.setIcon(null);
                }

                category.setParentId(null);

                categoryList.add(category);

                // Each parent must have "subcategories"; if it is missing, the whole parse returns
                // null.
                JSONArray arrSub = obj.getJSONArray("subcategories");

                for(int t=0; t<arrSub.length(); t++)
                {
                    JSONObject subCategoryObj = arrSub.getJSONObject(t);

                    Category subCategory = new Category();

                    subCategory.setName(subCategoryObj.getString("name"));
                    subCategory.setId(subCategoryObj.getInt("id"));

                    // Subcategories copy the parent's icon and color, already turned to null when
                    // empty.
                    subCategory.setIcon(category.getIcon());
                    subCategory.setColor(category.getColor());

                    subCategory.setParentId(category.getId());

                    categoryList.add(subCategory);
                }
            }

        } catch (JSONException e)
        {
            e.printStackTrace();
            return null;
        }

        return categoryList;
    }

    /** Parser ideal method **/
    public static List<Ideal> parseIdeal(String content)
    {
        List<Ideal> idealList = new ArrayList<Ideal>();

        try
        {
            // Each key of the ideals object is a type whose value is an array of ideal objects,
            // and that key is stored as each Ideal's type.
            JSONObject idealContent = new JSONObject(content).getJSONObject("ideals");

            Iterator<String> keys = idealContent.keys();

            while (keys.hasNext()) {

                String key = keys.next();

                try {

                    JSONArray objArray = (JSONArray) idealContent.get(key);

                    for (int i = 0; i < objArray.length(); i++) {

                        JSONObject obj = objArray.getJSONObject(i);

                        Ideal ideal = new Ideal();

                        ideal.setId(obj.getString("id"));
                        ideal.setName(obj.getString("name"));
                        ideal.setType(key);

                        // Empty image and image_text strings become null.
                        if (!obj.getString("image").equals("")) {
                            ideal.setIcon(obj.getString("image"));
                        } else {
                            ideal.setIcon(null);
                        }

                        if(!obj.getString("image_text").equals(""))
                        {
                            ideal.setIconText(obj.getString("image_text"));
                        } else
                        {
                            ideal.setIconText(null);
                        }

                        idealList.add(ideal);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return null;
                }

            }
        } catch (JSONException e)
        {
            e.printStackTrace();
            return null;
        }

        return idealList;
    }

    /** Parser tag method **/
    public static List<Tag> parseTag(String content)
    {
        List<Tag> tagList = new ArrayList<Tag>();

        try
        {
            // Each entry needs a name and an id; one bad entry returns null for the whole list.
            JSONArray ar = new JSONObject(content).getJSONArray("tags");

            for(int i = 0; i<ar.length(); i++)
            {
                JSONObject obj = ar.getJSONObject(i);

                Tag tag = new Tag();

                tag.setName(obj.getString("name"));
                tag.setId(obj.getInt("id"));

                tagList.add(tag);
            }

        } catch (JSONException e)
        {
            e.printStackTrace();
            return null;
        }

        return tagList;
    }

    /** Parser contributor method **/
    public static List<User> parseContributor(String content)
    {
        List<User> userList = new ArrayList<User>();

        try
        {
            JSONArray users = new JSONObject(content).getJSONArray("users");

            for(int i = 0; i<users.length(); i++)
            {
                JSONObject userJson = users.getJSONObject(i);

                User contributor = new User();

                contributor.setId(userJson.getInt("id"));
                // The name comes from the "contributor" field, the deal count from "nbbonsplans"
                // and the color from "levelcolor".
                contributor.setName(userJson.getString("contributor"));
                contributor.setUsername(userJson.getString("username"));
                contributor.setAvatar(userJson.getString("avatar"));
                contributor.setCountDeals(userJson.getInt("nbbonsplans"));
                contributor.setColor(userJson.getString("levelcolor"));

                userList.add(contributor);
            }

        } catch (JSONException e)
        {
            e.printStackTrace();
            return null;
        }

        return userList;
    }

    /** Parser user method **/
    public static User parseUser(String content) {

        GlobalClass globalVariable = (GlobalClass) GlobalClass.getContext();

        // The shared current user is changed in place and returned, so it must already exist in
        // GlobalClass.
        User currentUser = globalVariable.getCurrentUser();

        try {

            JSONObject userJson = new JSONObject(content).getJSONObject("profile");

            // Fields set before a JSONException stay changed on the shared user even though null
            // is returned.
            currentUser.setEmail(userJson.getString("email"));
            currentUser.setUsername(userJson.getString("username"));
            currentUser.setCity(userJson.getString("city"));

            // profiling is replaced only when it is a JSON object; any other form leaves the
            // previous list as it was.
            if(userJson.get("profiling") instanceof JSONObject){

                JSONObject categoryContent = userJson.getJSONObject("profiling");

                Iterator<String> keys = categoryContent.keys();

                List<Integer> profiling = new ArrayList<Integer>();

                // Only the keys are used, parsed to integers in key iteration order, so {"3":...,
                // "12":...} gives [3, 12]; the values are ignored.
                while (keys.hasNext()) {
                    String key = keys.next();
                    profiling.add(Integer.parseInt(key));
                }
                currentUser.setProfiling(profiling);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return currentUser;
    }
  }
