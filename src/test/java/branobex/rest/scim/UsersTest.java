package branobex.rest.scim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.fasterxml.jackson.databind.JsonNode;

public class UsersTest extends ScimHttpTest {

    private static final String CORE = "urn:ietf:params:scim:schemas:core:2.0:User";
    private static final String ENTERPRISE = "urn:ietf:params:scim:schemas:extension:enterprise:2.0:User";
    private static final String BRANOBEX = "urn:ietf:params:scim:schemas:branobex:1.0:User";

    private static String user(String userName, String more) {
        return "{\"schemas\":[\"" + CORE + "\",\"" + ENTERPRISE + "\",\"" + BRANOBEX + "\"],\"userName\":\"" + userName
                + "\"" + (more == null ? "" : "," + more) + "}";
    }

    private static Reply create(String userName, String more) throws Exception {
        return call("POST", "Users", ADMIN, user(userName, more));
    }


    /** The userNames a list query returns. */
    private static List<String> names(String query) throws Exception {
        Reply reply = get("Users?" + query, ADMIN);
        assertEquals(reply.json().toString(), 200, reply.status());
        List<String> names = new ArrayList<>();
        for (JsonNode user : reply.json().path("Resources")) {
            names.add(user.get("userName").asText());
        }
        return names;
    }


    @Test
    public void createsAUser() throws Exception {
        Reply created = create("frank", "\"name\":{\"givenName\":\"Frank\",\"familyName\":\"Fox\"},"
                + "\"emails\":[{\"value\":\"frank@example.com\"}],\"active\":false,\"userType\":\"contractor\","
                + "\"password\":\"longenough\",\"" + ENTERPRISE + "\":{\"employeeNumber\":\"7\",\"manager\":{\"value\":\""
                + idOf("Users", "carol") + "\"}},\"" + BRANOBEX + "\":{\"costCenter\":\"CC-900\"}");
        assertEquals(201, created.status());
        assertEquals(created.location(), created.json().at("/meta/location").asText());
        assertEquals(created.etag(), created.json().at("/meta/version").asText());

        Reply read = get("Users/" + created.text("id"), ADMIN);
        assertEquals("Fox", read.json().at("/name/familyName").asText());
        assertEquals("frank@example.com", read.json().at("/emails/0/value").asText());
        assertEquals(false, read.json().get("active").asBoolean());
        assertEquals("contractor", read.text("userType"));
        assertEquals("Carol Chen", read.json().path(ENTERPRISE).at("/manager/displayName").asText());
        assertEquals("CC-900", read.json().path(BRANOBEX).get("costCenter").asText());
        assertFalse(read.json().has("password"));
        assertEquals(read.etag(), read.json().at("/meta/version").asText());
    }

    @Test
    public void listsUsersButNoWorkgroups() throws Exception {
        List<String> names = names("count=100");
        assertTrue(names.containsAll(List.of("admin", "alice", "bob", "carol")));
        assertFalse(names.contains("Engineering Team"));
    }

    @Test
    public void readsAUserByIdOrName() throws Exception {
        Reply byName = get("Users/alice?lookupByName=true", ADMIN);
        assertEquals(200, byName.status());
        Reply byId = get("Users/" + byName.text("id"), ADMIN);
        assertEquals("Alice Adams", byId.text("displayName"));
        assertEquals("Developers", byId.json().at("/entitlements/0/value").asText());
        assertTrue(byId.json().at("/entitlements/0/$ref").asText().contains("/Entitlements/"));
        assertEquals("Developer", byId.json().at("/roles/0/value").asText());
        assertEquals("SystemAdministrator", get("Users/admin?lookupByName=true", ADMIN)
                .json().path(BRANOBEX).at("/capabilities/0").asText());
        assertEquals(404, get("Users/nope", ADMIN).status());
    }

    @Test
    public void updatesAUser() throws Exception {
        Reply created = create("gina", "\"displayName\":\"Gina\",\"password\":\"ginapass\"");
        Reply updated = call("PUT", "Users/" + created.text("id"), ADMIN, user("gina", "\"displayName\":\"Gina G\""),
                "If-Match", created.etag());
        assertEquals(200, updated.status());
        assertEquals("Gina G", get("Users/" + created.text("id"), ADMIN).text("displayName"));
        assertFalse(created.etag().equals(updated.etag()));
        assertEquals("User does not have access.", get("Users", basic("gina", "ginapass")).text("detail"));
    }

    @Test
    public void deletesAUser() throws Exception {
        String id = create("hank", null).text("id");
        assertEquals(204, call("DELETE", "Users/" + id, ADMIN, null).status());
        assertEquals(404, get("Users/" + id, ADMIN).status());
    }

    @Test
    public void filtersMapToProperties() throws Exception {
        assertEquals(List.of("alice"), names(filter("userName eq \"alice\"")));
        assertFalse(names(filter("userName ne \"alice\"")).contains("alice"));
        assertEquals(List.of("admin", "alice"), names(filter("userName sw \"a\"") + "&sortBy=userName"));
        assertEquals(List.of("bob"), names(filter("emails.value co \"brown\"")));
        assertEquals(List.of("bob", "carol"),
                names(filter("name.familyName eq \"Chen\" or (userName eq \"bob\" and not (userType eq \"employee\"))")
                        + "&sortBy=userName"));
        assertTrue(names(filter("emails pr")).contains("alice"));
        assertEquals(List.of(), names(filter("meta.lastModified lt \"2000-01-01T00:00:00Z\"")));
        assertTrue(names(filter("meta.lastModified gt \"2000-01-01T00:00:00Z\"")).contains("alice"));
        List<String> managed = names(filter(ENTERPRISE + ":manager.value eq \"" + idOf("Users", "carol") + "\""));
        assertTrue(managed.containsAll(List.of("alice", "bob")));
        assertFalse(managed.contains("carol"));
        assertEquals(List.of("alice", "bob"), names(filter(BRANOBEX + ":costCenter eq \"CC-200\"") + "&sortBy=userName"));
        assertEquals(List.of("bob"), names(filter(BRANOBEX + ":sponsor.value eq \"" + idOf("Users", "alice") + "\"")));

        create("ivan", "\"active\":false");
        assertTrue(names(filter("active eq false")).contains("ivan"));
        assertFalse(names(filter("active eq true")).contains("ivan"));
    }

    @Test
    public void badFiltersAndSortsAreInvalidFilter() throws Exception {
        for (String query : List.of(filter("nope eq 1"), filter("userName eq"), filter("roles.value eq \"x\""),
                "sortBy=nope")) {
            Reply reply = get("Users?" + query, ADMIN);
            assertEquals(query, 400, reply.status());
            assertEquals(query, "invalidFilter", reply.text("scimType"));
        }
    }

    @Test
    public void pagesAndLimitsTheCount() throws Exception {
        Reply page = get("Users?sortBy=userName&sortOrder=descending&startIndex=2&count=2", ADMIN);
        int total = page.json().get("totalResults").asInt();
        assertTrue(total > 2);
        assertEquals(2, page.json().get("startIndex").asInt());
        assertEquals(2, page.json().get("itemsPerPage").asInt());
        List<String> all = names("sortBy=userName&sortOrder=descending");
        assertEquals(all.subList(1, 3).get(0), page.json().at("/Resources/0/userName").asText());

        Reply tooMany = get("Users?count=101", ADMIN);
        assertEquals(400, tooMany.status());
        assertEquals("tooMany", tooMany.text("scimType"));
        Reply none = get("Users?count=0", ADMIN);
        assertEquals(total, none.json().get("totalResults").asInt());
        assertEquals(0, none.json().path("Resources").size());
    }

    @Test
    public void attributesAndExcludedAttributesFollowReturnedRules() throws Exception {
        JsonNode only = get("Users/alice?lookupByName=true&attributes=userName," + BRANOBEX + ":costCenter", ADMIN).json();
        assertEquals("alice", only.get("userName").asText());
        assertNotNull(only.get("id"));
        assertFalse(only.has("displayName"));
        assertEquals("CC-200", only.path(BRANOBEX).get("costCenter").asText());

        JsonNode excluded = get("Users/alice?lookupByName=true&excludedAttributes=displayName,id,costCenter", ADMIN).json();
        assertFalse(excluded.has("displayName"));
        assertNotNull(excluded.get("id"));
        assertEquals("CC-200", excluded.path(BRANOBEX).get("costCenter").asText());
    }

    @Test
    public void etagsMakeRequestsConditional() throws Exception {
        Reply created = create("jill", null);
        String path = "Users/" + created.text("id");
        assertEquals(304, get(path, ADMIN, "If-None-Match", created.etag()).status());
        assertEquals(200, get(path, ADMIN, "If-None-Match", "W/\"1\"").status());
        assertEquals(409, call("PUT", path, ADMIN, user("jill", null), "If-Match", "W/\"1\"").status());
        assertEquals(412, call("DELETE", path, ADMIN, null, "If-Match", "W/\"1\"").status());
    }

    @Test
    public void userNameIsUniqueAndCannotChange() throws Exception {
        Reply taken = create("alice", null);
        assertEquals(409, taken.status());
        assertEquals("uniqueness", taken.text("scimType"));

        Reply renamed = call("PUT", "Users/" + idOf("Users", "bob"), ADMIN, user("robert", null));
        assertEquals(400, renamed.status());
        assertEquals("mutability", renamed.text("scimType"));
    }

    @Test
    public void badValuesAreRefusedAndLeaveNoUser() throws Exception {
        Reply shortPassword = create("kate", "\"password\":\"short\"");
        assertEquals(400, shortPassword.status());
        assertEquals("invalidValue", shortPassword.text("scimType"));
        assertEquals(404, get("Users/kate?lookupByName=true", ADMIN).status());

        Reply badType = create("kate", "\"userType\":\"alien\"");
        assertEquals(400, badType.status());
        assertTrue(badType.text("detail").contains("employee,contractor"));

        assertEquals(400, create("kate", "\"" + ENTERPRISE + "\":{\"manager\":{\"value\":\"nope\"}}").status());
        assertEquals(404, get("Users/kate?lookupByName=true", ADMIN).status());
    }

    @Test
    public void eachCallNeedsItsRight() throws Exception {
        assertEquals(200, get("Users", HELPDESK).status());
        String id = idOf("Users", "bob");
        assertEquals(401, call("POST", "Users", HELPDESK, user("lena", null)).status());
        assertEquals(401, call("PUT", "Users/" + id, HELPDESK, user("bob", null)).status());
        assertEquals(401, call("DELETE", "Users/" + id, HELPDESK, null).status());
        assertEquals(401, get("Users", "Bearer schema-reader-token").status());
    }
}
