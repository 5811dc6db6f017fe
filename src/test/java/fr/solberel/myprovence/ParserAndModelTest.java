/*
 * Feeds small JSON strings to JSONParser and checks the model objects it builds and the helper
 * searches on Category and Ideal. The strings use unquoted keys and single quotes, which the
 * lenient org.json reader accepts. Before each test the category feed is parsed into the
 * application's list, giving a flat list in which each parent comes before its subcategories.
 * Other tests parse deals, ideals, tags, contributors and the profile, and round-trip a parsed
 * deal through Serializer.
 */
package fr.solberel.myprovence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import fr.solberel.myprovence.model.BonPlan;
import fr.solberel.myprovence.model.Category;
import fr.solberel.myprovence.model.Ideal;
import fr.solberel.myprovence.model.User;
import fr.solberel.myprovence.parser.JSONParser;
import fr.solberel.myprovence.parser.Serializer;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ParserAndModelTest {

    /**
     * Two parents: Food with subcategories 11 and 12, and Fun with an empty color and icon and an
     * empty subcategory array.
     */
    private static final String CATEGORIES = "{categories:["
            + "{id:1,name:'Food',color:'#FF0000',icon:'aWNvbg==',subcategories:[{id:11,name:'Bars'},{id:12,name:'Markets'}]},"
            + "{id:2,name:'Fun',color:'',icon:'',subcategories:[]}]}";

    /**
     * The object is left open with no closing brace, so each test adds its own remaining keys and
     * then closes it.
     */
    private static final String DEAL = "{id:5,name:'Deal',description:'d',notation:3,favorite:true,"
            + "contributor:{id:7,name:'N',username:'u',avatar:'a',city:'c'}";

    private final GlobalClass app = (GlobalClass) RuntimeEnvironment.getApplication();

    @Before
    public void loadCategories() {
        // Runs before every test, so changes a test makes to the shared list don't carry over into
        // the next.
        app.setCategoryList(JSONParser.parseCategory(CATEGORIES));
    }

    @Test
    public void categoriesListEachParentFollowedByItsSubcategories() {
        List<Category> categories = app.getCategoryList();
        // Two parents plus two subcategories give four: Food at 0, Bars at 1, Markets at 2, then
        // Fun at 3.
        assertEquals(4, categories.size());
        assertNull(categories.get(0).getParentId());
        assertEquals(Integer.valueOf(1), categories.get(1).getParentId());
        // Subcategories take the parent's color and icon; empty ones become null.
        assertEquals("#FF0000", categories.get(2).getColor());
        assertEquals("aWNvbg==", categories.get(2).getIcon());
        assertNull(categories.get(3).getColor());
        assertNull(categories.get(3).getIcon());
        // A parent with no subcategories key makes the whole parse return null, not a shorter
        // list.
        assertNull(JSONParser.parseCategory("{categories:[{id:1,name:'x',color:'',icon:''}]}"));
    }

    @Test
    public void categoryHelpersSearchTheGivenList() {
        Category tool = new Category();
        List<Category> categories = app.getCategoryList();
        // An id wins over the name; without one the name is matched exactly.
        assertEquals("Bars", tool.OneCategory(11, "Markets", categories).getName());
        assertEquals(Integer.valueOf(12), tool.OneCategory(null, "Markets", categories).getId());
        // Id 99 matches nothing and there is no name to fall back on, so the result is null.
        assertNull(tool.OneCategory(99, null, categories));
        assertNull(tool.OneCategory(null, null, categories));
        // Food and Fun are the two entries with no parent id.
        assertEquals(Integer.valueOf(2), tool.CountParentCategory(categories));
        assertEquals(2, tool.AllParentCategory(categories).size());
        assertEquals(2, tool.AllSubCategory(1, categories).size());
        // A null parent id gives an empty list, not the parents.
        assertTrue(tool.AllSubCategory(null, categories).isEmpty());
        // Substring match on names: "ar" is found in Bars and Markets, and the empty string is
        // found in all four names.
        assertEquals(2, Category.searchCategory(categories, "ar").size());
        assertEquals(4, Category.searchCategory(categories, "").size());
    }

    @Test
    public void dealsTakeTheirRulesFromTheFeed() {
        // The first deal has a null ponderation, a known and an unknown category, a location with
        // null texts and ideals as arrays plus an extra key. The second has ideals as objects and
        // no media or location.
        List<BonPlan> deals = JSONParser.parseBonPlan("{bonsplans:["
                + DEAL + ",ponderation:null,has_voted:'false',media:['m1'],categories:[{id:11},{id:99}],"
                + "location:[{id:1,name:null,address:'a',zip:null,city:'Aix',latitude:43.5,longitude:5.4,phone:null,website:null,ouverture:null}],"
                + "ideals:{periode:['p'],status:['s'],meteo:['m','p'],other:['x']}},"
                + DEAL + ",ponderation:4,has_voted:'3',ideals:{periode:{a:'p1'},status:{b:'s1'},meteo:{c:'m1'}}}]}");

        BonPlan first = deals.get(0);
        // A null ponderation becomes 0.
        assertEquals(Integer.valueOf(0), first.getPonderation());
        assertFalse(first.getIsVoted());
        // has_voted is a string: 'false' gives not voted and rate 0, while '3' gives voted and
        // rate 3.
        assertEquals(0, first.getRate());
        // Unknown category ids are dropped; locations never hold a null text.
        assertEquals(1, first.getCategory().size());
        assertEquals("", first.getLocation().get(0).getName());
        assertEquals(Double.valueOf(43.5), first.getLocation().get(0).getLatitude());
        // Ideals are joined in periode, status, meteo order; the 'other' key is ignored and the
        // repeated 'p' is kept.
        assertEquals(Arrays.asList("p", "s", "m", "p"), first.getIdeals());

        BonPlan second = deals.get(1);
        assertEquals(Integer.valueOf(4), second.getPonderation());
        assertTrue(second.getIsVoted());
        assertEquals(3, second.getRate());
        // Keys missing from the feed leave the lists null, not empty.
        assertNull(second.getMedias());
        assertNull(second.getLocation());
        // Object-form ideals contribute their values in the same key order as the arrays.
        assertEquals(Arrays.asList("p1", "s1", "m1"), second.getIdeals());

        // A deal missing a required key fails the whole list.
        assertNull(JSONParser.parseBonPlan("{bonsplans:[" + DEAL + ",has_voted:'false'}]}"));
    }

    @Test
    public void idealsAreTypedByTheirKeyAndSearchedById() {
        // The type comes from the key the ideal sits under, and an empty image becomes a null
        // icon.
        List<Ideal> ideals = JSONParser.parseIdeal("{ideals:{meteo:[{id:'m1',name:'Soleil',image:'',image_text:'t'}]}}");
        assertEquals("meteo", ideals.get(0).getType());
        assertNull(ideals.get(0).getIcon());
        assertEquals("t", ideals.get(0).getIconText());
        assertSame(ideals.get(0), Ideal.searchIdeal(ideals, "m1"));
        // An unknown id returns an Ideal whose id is null, not null itself.
        assertNull(Ideal.searchIdeal(ideals, "m2").getId());
        // Names are matched by substring, so "Sol" finds "Soleil".
        assertEquals(1, Ideal.searchMultiIdeal(ideals, "Sol").size());
        assertEquals(2, JSONParser.parseTag("{tags:[{id:1,name:'a'},{id:2,name:'b'}]}").size());
    }

    @Test
    public void usersComeFromContributorsAndTheProfile() {
        // The display name is read from the 'contributor' key and the deal count from
        // 'nbbonsplans'.
        User contributor = JSONParser.parseContributor("{users:[{id:3,contributor:'Marie',username:'m',"
                + "avatar:'a',nbbonsplans:4,levelcolor:'#00FF00'}]}").get(0);
        assertEquals("Marie", contributor.getName());
        assertEquals(4, contributor.getCountDeals());

        User current = new User();
        app.setUser(current);
        // parseUser fills the application's current user and returns that same instance; the
        // profiling object's keys become integer ids 11 and 12.
        assertSame(current, JSONParser.parseUser("{profile:{email:'e',username:'u',city:'c',profiling:{'11':'Bars','12':'Markets'}}}"));
        assertEquals(Arrays.asList(11, 12), current.getProfiling());
        // A profiling sent as an array leaves the previous one.
        JSONParser.parseUser("{profile:{email:'e',username:'u',city:'c',profiling:[]}}");
        assertEquals(Arrays.asList(11, 12), current.getProfiling());
    }

    @Test
    public void serializerRoundTripsADealAndGivesNullOnFailure() {
        // The location has every field set, so the copy must carry the nested contributor and
        // location objects too.
        List<BonPlan> deals = JSONParser.parseBonPlan("{bonsplans:[" + DEAL + ",ponderation:2,has_voted:'false',"
                + "location:[{id:1,name:'n',address:'a',zip:'z',city:'c',latitude:1,longitude:2,phone:'p',website:'w',ouverture:'o'}]}]}");
        BonPlan copy = (BonPlan) Serializer.deserializeObject(Serializer.serializeObject(deals.get(0)));
        assertEquals("Deal", copy.getName());
        assertEquals("u", copy.getContributor().getUsername());
        assertEquals("c", copy.getLocation().get(0).getCity());
        // A plain Object is not Serializable, so serializing it gives null instead of throwing;
        // random bytes likewise deserialize to null.
        assertNull(Serializer.serializeObject(new Object()));
        assertNull(Serializer.deserializeObject(new byte[]{1, 2, 3}));
    }
}
