/*
 * Exercises the read-only SCIM endpoints over HTTP, using the get, Reply, ADMIN and HELPDESK
 * members inherited from ScimHttpTest. Small helpers build a query string from name/value pairs,
 * issue a GET as ADMIN, assert a 200 status and pull fields or ids out of the JSON reply. Tests
 * chain these helpers: they first look up a resource by name or filter to learn its generated id,
 * then read it by id. The expected names, counts and orders all depend on the data the server
 * holds when the tests run.
 */
package branobex.rest.scim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * The read-only types: Applications, Entitlements, Roles, Workflows, TaskResults, ObjectConfig and
 * PolicyViolations, list and read.
 */
public class ReadOnlyTypesTest extends ScimHttpTest {

    /**
     * The two loop tests read "/Resources/0/id" from an unfiltered listing, so every endpoint
     * added here must hold at least one resource.
     */
    private static final List<String> ENDPOINTS = List.of("Applications", "Entitlements", "Roles", "Workflows",
            "TaskResults", "ObjectConfig", "PolicyViolations");

    private static String encode(String value) {
        // URLEncoder does form encoding, which turns a space into "+"; swapping that for "%20"
        // keeps spaces intact in both path segments and query values. A literal "+" in the input
        // is already encoded as "%2B", so the swap never touches it. For example, "Onboard User"
        // becomes "Onboard+User" and then "Onboard%20User".
        return URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20");
    }

    /** A list call with name/value query parameters. */
    private static Reply list(String endpoint, String... params) throws Exception {
        // The query always ends with a bare '?' or a trailing '&'. For example, list("Workflows",
        // "filter", "name sw \"Reset\"") requests "Workflows?filter=name%20sw%20%22Reset%22&".
        StringBuilder query = new StringBuilder(endpoint).append('?');
        // The parameters must come in name/value pairs; an odd count makes params[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < params.length; i += 2) {
            query.append(params[i]).append('=').append(encode(params[i + 1])).append('&');
        }
        Reply reply = get(query.toString(), ADMIN);
        // The reply body is the assertion message, so a failing call shows the server's error
        // response.
        assertEquals(reply.json().toString(), 200, reply.status());
        return reply;
    }

    /** The values of a field of the listed resources. */
    private static List<String> values(Reply reply, String field) {
        List<String> values = new ArrayList<>();
        // path() yields a missing node when "Resources" is absent, and iterating it yields
        // nothing, so the list is empty. A resource without the field adds "", because asText on a
        // missing node returns an empty string.
        for (JsonNode resource : reply.json().path("Resources")) {
            values.add(resource.path(field).asText());
        }
        return values;
    }

    private static Reply byName(String endpoint, String name) throws Exception {
        // The name is URL-encoded into the path, and lookupByName=true makes the server resolve
        // that segment as a name.
        Reply reply = get(endpoint + "/" + encode(name) + "?lookupByName=true", ADMIN);
        assertEquals(reply.json().toString(), 200, reply.status());
        return reply;
    }

    private static String idWhere(String endpoint, String filter) throws Exception {
        // Returns the id of the first match, or "" when nothing matches, because at() on an absent
        // path yields a missing node.
        return list(endpoint, "filter", filter).json().at("/Resources/0/id").asText();
    }

    /** The entry of a key/value list with that key. */
    private static JsonNode entry(JsonNode entries, String field, String key) {
        // Linear scan returning the first entry whose field equals the key, or null when none
        // does.
        for (JsonNode entry : entries) {
            if (key.equals(entry.path(field).asText())) {
                return entry;
            }
        }
        return null;
    }

    @Test
    public void listsApplications() throws Exception {
        // Only name and owner are requested, yet id is still expected while type is left out.
        Reply reply = list("Applications", "filter", "owner eq \"carol\"", "attributes", "name,owner");
        assertEquals(1, reply.json().get("totalResults").asInt());
        JsonNode hr = reply.json().at("/Resources/0");
        assertEquals("HR", hr.get("name").asText());
        assertEquals("carol", hr.get("owner").asText());
        assertFalse(hr.has("type"));
        assertTrue(hr.has("id"));
    }

    @Test
    public void readsAnApplication() throws Exception {
        // Two requests: a by-name lookup supplies the id, then the resource is read by that id.
        Reply reply = get("Applications/" + byName("Applications", "Directory").text("id"), ADMIN);
        assertEquals(200, reply.status());
        assertEquals("LDAP", reply.text("type"));
        assertEquals("[\"PROVISIONING\",\"PASSWORD\"]", reply.json().get("features").toString());
        assertEquals("admin", reply.text("owner"));
        JsonNode schemas = reply.json().get("applicationSchemas");
        assertEquals(1, schemas.size());
        assertEquals("urn:ietf:params:scim:schemas:branobex:1.0:Application:Schema:Directory:account",
                schemas.at("/0/value").asText());
        assertEquals("account", schemas.at("/0/type").asText());
        assertEquals("Application", reply.json().at("/meta/resourceType").asText());
    }

    @Test
    public void listsEntitlements() throws Exception {
        // The filter reaches a sub-attribute (application.displayName) and compares a boolean
        // literal. Under the descending sort, "Domain Admins" comes before "Directory Admins"
        // because 'o' sorts after 'i'.
        Reply reply = list("Entitlements", "filter", "application.displayName eq \"Directory\" and requestable eq false",
                "sortBy", "displayName", "sortOrder", "descending", "attributes", "displayName");
        assertEquals(List.of("Domain Admins", "Directory Admins"), values(reply, "displayName"));
        // Only displayName was requested, so the value attribute must be absent.
        assertFalse(reply.json().at("/Resources/0").has("value"));
    }

    @Test
    public void readsAnEntitlement() throws Exception {
        String appId = byName("Applications", "Directory").text("id");
        Reply reply = get("Entitlements/" + idWhere("Entitlements", "value eq \"Domain Admins\""), ADMIN);
        assertEquals(200, reply.status());
        assertEquals("groups", reply.text("attribute"));
        assertEquals(appId, reply.json().at("/application/value").asText());
        assertEquals("Directory", reply.json().at("/application/displayName").asText());
        // The $ref ends with the application's path and id, so the test checks only its suffix.
        assertTrue(reply.json().at("/application/$ref").asText().endsWith("/Applications/" + appId));
        JsonNode descriptions = reply.json().get("descriptions");
        assertEquals(2, descriptions.size());
        assertEquals("Domain-Administratoren", entry(descriptions, "locale", "de_DE").get("value").asText());
    }

    @Test
    public void listsRoles() throws Exception {
        // startIndex is 1-based. Of the four roles sorted by name, startIndex 2 with count 2
        // returns the second and third, while totalResults still reports all four.
        Reply reply = list("Roles", "sortBy", "name", "startIndex", "2", "count", "2", "attributes", "name");
        assertEquals(4, reply.json().get("totalResults").asInt());
        assertEquals(2, reply.json().get("startIndex").asInt());
        assertEquals(2, reply.json().get("itemsPerPage").asInt());
        assertEquals(List.of("Directory Administrator", "Engineering Manager"), values(reply, "name"));
    }

    @Test
    public void readsARole() throws Exception {
        Reply reply = byName("Roles", "Developer");
        assertEquals("Software Developer", reply.text("displayName"));
        assertEquals("business", reply.json().at("/type/name").asText());
        assertEquals("Business role", reply.json().at("/type/displayName").asText());
        assertEquals("carol", reply.text("owner"));
    }

    @Test
    public void listsWorkflows() throws Exception {
        Reply reply = list("Workflows", "filter", "name sw \"Reset\"", "excludedAttributes", "description");
        assertEquals(List.of("Reset Password"), values(reply, "name"));
        assertFalse(reply.json().at("/Resources/0").has("description"));
    }

    @Test
    public void readsAWorkflow() throws Exception {
        Reply reply = get("Workflows/" + byName("Workflows", "Onboard User").text("id"), ADMIN);
        assertEquals("IdentityLifecycle", reply.text("type"));
        assertEquals("Sets up the accounts of a new user", reply.text("description"));
    }

    @Test
    public void listsTaskResults() throws Exception {
        // Two dateTime literals bound the completed range. totalResults counts all three matches,
        // while count 1 with a descending sort returns only the latest one.
        Reply reply = list("TaskResults", "filter",
                "completed gt \"2024-05-02T12:00:00Z\" and completed lt \"2024-06-01T00:00:00Z\"",
                "sortBy", "completed", "sortOrder", "descending", "count", "1");
        assertEquals(3, reply.json().get("totalResults").asInt());
        assertEquals(List.of("Grant VPN - bob"), values(reply, "name"));
    }

    @Test
    public void readsATaskResult() throws Exception {
        Reply reply = byName("TaskResults", "Grant VPN - bob");
        assertEquals("admin", reply.text("launcher"));
        // The dateTime is written in UTC with milliseconds and a Z suffix.
        assertEquals("2024-05-04T10:15:00.000Z", reply.text("completed"));
        JsonNode attributes = reply.json().get("attributes");
        // Each entry in attributes is a key/value pair whose value is compared as text. The
        // expected type varies by entry, and identityName has no type at all.
        assertEquals("1", entry(attributes, "key", "approvals").get("value").asText());
        assertEquals("application/int", entry(attributes, "key", "approvals").get("type").asText());
        assertEquals("application/boolean", entry(attributes, "key", "notified").get("type").asText());
        assertFalse(entry(attributes, "key", "identityName").has("type"));
        assertEquals("application/xml", entry(attributes, "key", "plan").get("type").asText());
        // The plan is returned as an XML string, so the test checks its prefix and a fragment
        // rather than the full text.
        assertTrue(reply.text("plan").startsWith("<ProvisioningPlan><identity>bob</identity>"));
        assertTrue(reply.text("plan").contains("<nativeIdentity>bob</nativeIdentity>"));
    }

    @Test
    public void listsObjectConfigs() throws Exception {
        Reply reply = list("ObjectConfig", "sortBy", "name", "attributes", "name");
        assertEquals(List.of("Application", "Bundle", "Identity", "Link", "ManagedAttribute"), values(reply, "name"));
        assertFalse(reply.json().at("/Resources/0").has("objectAttributes"));
        assertEquals(List.of("Link"), values(list("ObjectConfig", "filter", "name eq \"Link\""), "name"));
    }

    @Test
    public void readsAnObjectConfig() throws Exception {
        // Reads entries by position, so the test depends on the order in which objectAttributes
        // are returned.
        JsonNode attributes = byName("ObjectConfig", "Identity").json().get("objectAttributes");
        assertEquals("costCenter", attributes.at("/0/name").asText());
        assertEquals(true, attributes.at("/0/searchable").asBoolean());
        assertEquals("identity", attributes.at("/1/type").asText());
        assertEquals(false, attributes.at("/1/multiValued").asBoolean());
    }

    @Test
    public void listsPolicyViolations() throws Exception {
        Reply reply = list("PolicyViolations", "filter", "identity.displayName eq \"Bob Brown\"");
        assertEquals(List.of("Contractor Access"), values(reply, "policyName"));
    }

    @Test
    public void readsAPolicyViolation() throws Exception {
        String aliceId = byName("Users", "alice").text("id");
        Reply reply = get("PolicyViolations/" + idWhere("PolicyViolations", "policyName eq \"Separation of Duties\""),
                ADMIN);
        assertEquals(200, reply.status());
        assertEquals("Developer vs Directory Admins", reply.text("constraintName"));
        assertEquals(aliceId, reply.json().at("/identity/value").asText());
        assertEquals("Alice Adams", reply.json().at("/identity/displayName").asText());
        assertTrue(reply.json().at("/identity/$ref").asText().endsWith("/Users/" + aliceId));
    }

    @Test
    public void eachTypeNeedsItsReadRight() throws Exception {
        for (String endpoint : ENDPOINTS) {
            // The ADMIN listing supplies a real id, so any 401 below comes from the token's rights
            // and not from a missing resource.
            String id = list(endpoint).json().at("/Resources/0/id").asText();
            assertEquals(endpoint, 200, get(endpoint, "Bearer catalog-reader-token").status());
            assertEquals(endpoint, 200, get(endpoint + "/" + id, "Bearer catalog-reader-token").status());
            // The HELPDESK credentials get 401 on both the collection and the single-resource path
            // of every endpoint.
            assertEquals(endpoint, 401, get(endpoint, HELPDESK).status());
            assertEquals(endpoint, 401, get(endpoint + "/" + id, HELPDESK).status());
        }
    }

    @Test
    public void unknownIdsAreNotFoundAndNamesOnlyWhereAllowed() throws Exception {
        for (String endpoint : ENDPOINTS) {
            Reply reply = get(endpoint + "/nope", ADMIN);
            assertEquals(endpoint, 404, reply.status());
            // The error body repeats the status as the string "404", which is how the SCIM error
            // schema writes it.
            assertEquals(endpoint, "404", reply.text("status"));
        }
        // Entitlements and policy violations are read by id only.
        for (String endpoint : List.of("Entitlements", "PolicyViolations")) {
            // A real id is used so that the 500 can only come from the lookupByName flag.
            String id = list(endpoint).json().at("/Resources/0/id").asText();
            Reply reply = get(endpoint + "/" + id + "?lookupByName=true", ADMIN);
            assertEquals(500, reply.status());
            assertTrue(reply.text("detail").contains("does not support lookupByName"));
        }
        // By name, an id is no name.
        assertEquals(404, get("Roles/" + byName("Roles", "Developer").text("id") + "?lookupByName=true", ADMIN)
                .status());
    }

    @Test
    public void referencesAreShownAndSearchedByName() throws Exception {
        // Owner is compared by the referenced object's name, here "Engineering Team", and not by
        // its id.
        assertEquals(List.of("Ticketing"),
                values(list("Applications", "filter", "owner eq \"Engineering Team\""), "name"));
        // No sortBy is given, so the expected order is whatever order the server lists these two
        // roles in.
        assertEquals(List.of("VPN Access", "Directory Administrator"),
                values(list("Roles", "filter", "type.name eq \"it\""), "name"));
        assertEquals("IT role", byName("Roles", "VPN Access").json().at("/type/displayName").asText());
        assertEquals(List.of("Developer"), values(list("Roles", "filter", "owner eq \"carol\""), "name"));
    }

    @Test
    public void missingValuesAreLeftOut() throws Exception {
        JsonNode hr = byName("Applications", "HR").json();
        assertFalse(hr.has("features"));
        assertTrue(hr.has("applicationSchemas"));
        // path() on an absent field yields a node of size 0, so this passes whether
        // applicationSchemas is an empty array or missing.
        assertEquals(0, byName("Applications", "Ticketing").json().path("applicationSchemas").size());
        JsonNode aggregation = byName("TaskResults", "Directory Aggregation").json();
        assertFalse(aggregation.has("plan"));
        assertFalse(aggregation.has("type"));
    }

    @Test
    public void extendedAttributesOfTheObjectConfigAreReadAndSearched() throws Exception {
        // riskLevel is not one of the attributes read elsewhere, yet it can be both filtered on
        // and returned.
        Reply ticketing = list("Applications", "filter", "riskLevel eq \"low\"");
        assertEquals(List.of("Ticketing"), values(ticketing, "name"));
        assertEquals("low", ticketing.json().at("/Resources/0/riskLevel").asText());

        assertEquals(true, get("Entitlements/" + idWhere("Entitlements", "value eq \"Domain Admins\""), ADMIN)
                .json().get("privileged").asBoolean());

        String carolId = byName("Users", "carol").text("id");
        // The approver is shown as a reference to a User, carrying value, displayName and $ref.
        JsonNode approver = byName("Roles", "Directory Administrator").json().get("approver");
        assertEquals(carolId, approver.get("value").asText());
        assertEquals("Carol Chen", approver.get("displayName").asText());
        assertTrue(approver.get("$ref").asText().endsWith("/Users/" + carolId));
        // A role without an approver omits the attribute rather than returning an empty one.
        assertFalse(byName("Roles", "Developer").json().has("approver"));
    }
}
