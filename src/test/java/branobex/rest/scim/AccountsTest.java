/*
 * Exercises the SCIM Accounts endpoint over HTTP as one or more callers, covering create, list,
 * read, update and delete, and the status and scimType of each rejection. Request bodies are built
 * as raw JSON text: account lays out the core members, and directory adds the Directory extension
 * with user and application ids looked up through idOf. create and update send those bodies as
 * ADMIN. The tests depend on seeded users, applications and accounts, and most tests that create
 * an account give it a native identity of its own, such as alice.u or alice.d.
 */
package branobex.rest.scim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.fasterxml.jackson.databind.JsonNode;

public class AccountsTest extends ScimHttpTest {

    /**
     * URN of the core account schema, which every body lists first in schemas.
     */
    private static final String CORE = "urn:ietf:params:scim:schemas:branobex:1.0:Account";
    /**
     * URN of the Directory application's account extension; it is listed in schemas and is also
     * the member name of the extension object.
     */
    private static final String DIRECTORY = "urn:ietf:params:scim:schemas:branobex:1.0:Application:Schema:Directory:account";




    /** An account body; null ids are left out, "more" holds further members. */
    private static String account(String identityId, String applicationId, String nativeIdentity, String more) {
        // Both schemas are always declared, even when the body carries no extension object, as in
        // the bodies built for immutableAttributesCannotChange.
        StringBuilder body = new StringBuilder("{\"schemas\":[\"" + CORE + "\",\"" + DIRECTORY + "\"]");
        // A null id leaves out the whole reference member, which
        // referencesAreRequiredAndApplicationsMustProvision uses to send an account with no
        // identity or no application.
        if (identityId != null) {
            body.append(",\"identity\":{\"value\":\"").append(identityId).append("\"}");
        }
        if (applicationId != null) {
            body.append(",\"application\":{\"value\":\"").append(applicationId).append("\"}");
        }
        // Values are concatenated without JSON escaping, so ids, logins and the more text must not
        // contain quotes or backslashes.
        body.append(",\"nativeIdentity\":\"").append(nativeIdentity).append("\"");
        // more is spliced in after a comma and must be complete members; for example,
        // "\"active\":false" ends the body with ...,"nativeIdentity":"x","active":false}.
        return body.append(more == null ? "" : "," + more).append("}").toString();
    }

    /** A Directory account of the user with the login, and "more" members. */
    private static String directory(String user, String login, String more) throws Exception {
        // The login is used both as nativeIdentity and as the extension's login. more is placed
        // after the extension object inside the outer object, not inside the extension. For
        // example, directory("alice", "alice.u", null) gives alice's id, the Directory id,
        // nativeIdentity alice.u and {"login":"alice.u"}.
        return account(idOf("Users", user), idOf("Applications", "Directory"), login,
                "\"" + DIRECTORY + "\":{\"login\":\"" + login + "\"}" + (more == null ? "" : "," + more));
    }

    private static Reply create(String user, String login, String more) throws Exception {
        return call("POST", "Accounts", ADMIN, directory(user, login, more));
    }

    private static Reply update(String id, String body, String... headers) throws Exception {
        // headers are passed on as name, value pairs, for example "If-Match" followed by an etag.
        return call("PUT", "Accounts/" + id, ADMIN, body, headers);
    }

    /** The native identities a list query returns. */
    private static List<String> nativeIdentities(String query) throws Exception {
        Reply reply = get("Accounts?" + query, ADMIN);
        // The reply body is the assertion message, so a failed query shows the server's error.
        assertEquals(reply.json().toString(), 200, reply.status());
        List<String> names = new ArrayList<>();
        for (JsonNode account : reply.json().path("Resources")) {
            // The names keep the order of Resources, so callers can compare them against a
            // requested sort order.
            names.add(account.get("nativeIdentity").asText());
        }
        return names;
    }

    @Test
    public void createsAnAccount() throws Exception {
        String bob = idOf("Users", "bob");
        // Here nativeIdentity (bob.two) differs from the extension login (bob2), and displayName
        // and region are sent as top-level members.
        Reply created = call("POST", "Accounts", ADMIN, account(bob, idOf("Applications", "Directory"), "bob.two",
                "\"displayName\":\"Bob Two\",\"region\":\"APAC\",\"" + DIRECTORY
                        + "\":{\"login\":\"bob2\",\"mail\":\"bob2@example.com\"}"));
        assertEquals(created.json().toString(), 201, created.status());
        // The reply declares both schemas, in the order they were sent.
        assertEquals(List.of(CORE, DIRECTORY), JSON.convertValue(created.json().get("schemas"), List.class));
        // Only the reference value was sent, but the reply fills in displayName from the
        // referenced user and application.
        assertEquals("Bob Brown", created.json().at("/identity/displayName").asText());
        assertEquals("Directory", created.json().at("/application/displayName").asText());
        assertEquals("APAC", created.text("region"));
        assertEquals("bob2@example.com", created.json().path(DIRECTORY).get("mail").asText());
        // The Location header and meta.location must name the same resource.
        assertEquals(created.location(), created.json().at("/meta/location").asText());

        assertEquals(200, get("Users/" + bob, ADMIN).status());
        // A filter on identity.value must find the new account under its owner.
        assertTrue(nativeIdentities(filter("identity.value eq \"" + bob + "\"")).contains("bob.two"));
    }

    @Test
    public void listsAccounts() throws Exception {
        String hr = filter("application.displayName eq \"HR\"");
        // The two seeded HR accounts come back in descending order, so E-1002 comes before E-1001.
        assertEquals(List.of("E-1002", "E-1001"), nativeIdentities(hr + "&sortBy=nativeIdentity&sortOrder=descending"));
        // startIndex is one-based, so startIndex=2 with count=1 over the ascending list E-1001,
        // E-1002 returns only E-1002. attributes=nativeIdentity trims the returned members, so
        // displayName is absent.
        Reply page = get("Accounts?" + hr + "&sortBy=nativeIdentity&startIndex=2&count=1&attributes=nativeIdentity", ADMIN);
        // totalResults counts every match (2), not only the one item on the page.
        assertEquals(2, page.json().get("totalResults").asInt());
        JsonNode only = page.json().at("/Resources/0");
        assertEquals("E-1002", only.get("nativeIdentity").asText());
        assertFalse(only.has("displayName"));
        // An and filter can combine a boolean member with sw on the referenced identity's
        // displayName.
        assertEquals(List.of("bob"), nativeIdentities(filter("locked eq true and identity.displayName sw \"Bob\"")));
    }

    @Test
    public void readsAnAccount() throws Exception {
        String id = get("Accounts?" + filter("nativeIdentity eq \"alice\""), ADMIN).json().at("/Resources/0/id").asText();
        Reply read = get("Accounts/" + id, ADMIN);
        assertEquals(200, read.status());
        assertEquals("EMEA", read.text("region"));
        assertEquals("Engineering", read.json().path(DIRECTORY).get("department").asText());
        // Sending the read's ETag back in If-None-Match yields 304 Not Modified.
        assertEquals(304, get("Accounts/" + id, ADMIN, "If-None-Match", read.etag()).status());
        Reply byName = get("Accounts/" + id + "?lookupByName=true", ADMIN);
        // Accounts answers lookupByName with 500, and the detail names the parameter.
        assertEquals(500, byName.status());
        assertTrue(byName.text("detail").contains("lookupByName"));
        assertEquals(404, get("Accounts/nope", ADMIN).status());
    }

    @Test
    public void updatesAnAccount() throws Exception {
        Reply created = create("alice", "alice.u", null);
        String id = created.text("id");
        // identity and application repeat their values, as the service needs them
        Reply updated = update(id, directory("alice", "alice.u", "\"" + DIRECTORY + "\":{\"login\":\"au\"}"),
                "If-Match", created.etag());
        assertEquals(updated.json().toString(), 200, updated.status());
        assertEquals("au", get("Accounts/" + id, ADMIN).json().path(DIRECTORY).get("login").asText());
        // The same ETag is stale after the first update changed the account, so a second PUT with
        // it yields 409.
        assertEquals(409, update(id, directory("alice", "alice.u", null), "If-Match", created.etag()).status());
    }

    @Test
    public void deletesAnAccount() throws Exception {
        String id = create("alice", "alice.d", null).text("id");
        // A delete answers 204, and a later read of the same id answers 404.
        assertEquals(204, call("DELETE", "Accounts/" + id, ADMIN, null).status());
        assertEquals(404, get("Accounts/" + id, ADMIN).status());
    }

    @Test
    public void immutableAttributesCannotChange() throws Exception {
        String id = create("alice", "alice.i", null).text("id");
        String directory = idOf("Applications", "Directory");
        // Compared with the created account, each body changes only one value: nativeIdentity, the
        // owning identity or the application. Each body must be refused with 400 and scimType
        // mutability.
        for (String body : List.of(account(idOf("Users", "alice"), directory, "other", null),
                account(idOf("Users", "bob"), directory, "alice.i", null),
                account(idOf("Users", "alice"), idOf("Applications", "Ticketing"), "alice.i", null))) {
            Reply reply = update(id, body);
            assertEquals(body, 400, reply.status());
            assertEquals(body, "mutability", reply.text("scimType"));
        }
    }

    @Test
    public void activeAndLockedBecomeRequests() throws Exception {
        Reply disabled = create("alice", "alice.a", "\"active\":false");
        // An account cannot be created disabled. The detail names the disabled state.
        assertEquals(400, disabled.status());
        assertTrue(disabled.text("detail").contains("disabled state"));

        String id = create("alice", "alice.a", null).text("id");
        // Sending active false disables the account. Both the PUT reply and a later read show it
        // as inactive.
        assertFalse(update(id, directory("alice", "alice.a", "\"active\":false")).json().get("active").asBoolean());
        assertFalse(get("Accounts/" + id, ADMIN).json().get("active").asBoolean());
        assertTrue(update(id, directory("alice", "alice.a", "\"active\":true")).json().get("active").asBoolean());
        // a missing value enables a disabled account, as true does
        assertFalse(update(id, directory("alice", "alice.a", "\"active\":false")).json().get("active").asBoolean());
        assertTrue(update(id, directory("alice", "alice.a", null)).json().get("active").asBoolean());

        // The seeded carol account starts out locked, and sending locked false unlocks it.
        String carol = get("Accounts?" + filter("nativeIdentity eq \"carol\""), ADMIN).json().at("/Resources/0/id").asText();
        assertTrue(get("Accounts/" + carol, ADMIN).json().get("locked").asBoolean());
        assertEquals(200, update(carol, directory("carol", "carol", "\"locked\":false")).status());
        assertFalse(get("Accounts/" + carol, ADMIN).json().get("locked").asBoolean());
    }

    @Test
    public void passwordsFollowThePolicy() throws Exception {
        Reply tooShort = create("alice", "alice.p", "\"password\":\"short\"");
        assertEquals(400, tooShort.status());
        assertEquals("invalidValue", tooShort.text("scimType"));
        // A refused create stores nothing, so no account with that native identity exists.
        assertEquals(List.of(), nativeIdentities(filter("nativeIdentity eq \"alice.p\"")));

        // The same native identity can be reused once the password meets the policy.
        String id = create("alice", "alice.p", "\"password\":\"longenough\"").text("id");
        // Updates are checked against the same password policy as creates.
        assertEquals(400, update(id, directory("alice", "alice.p", "\"password\":\"short\"")).status());
        assertEquals(200, update(id, directory("alice", "alice.p", "\"password\":\"longenough2\"")).status());
    }

    @Test
    public void referencesAreRequiredAndApplicationsMustProvision() throws Exception {
        String alice = idOf("Users", "alice");
        String directory = idOf("Applications", "Directory");
        // The three bodies lack the identity, lack the application, or have an extension without a
        // login. Each one is refused with 400 and scimType invalidValue.
        for (String body : List.of(account(null, directory, "alice.r", null), account(alice, null, "alice.r", null),
                account(alice, directory, "alice.r", "\"" + DIRECTORY + "\":{\"mail\":\"m\"}"))) {
            Reply reply = call("POST", "Accounts", ADMIN, body);
            assertEquals(body, 400, reply.status());
            assertEquals(body, "invalidValue", reply.text("scimType"));
        }
        // An identity id that does not exist yields 404 rather than invalidValue.
        assertEquals(404, call("POST", "Accounts", ADMIN, account("nope", directory, "alice.r", null)).status());

        // The HR application does not take provisioning calls: creating an account on it yields
        // 501, and so does deleting one of its seeded accounts.
        assertEquals(501, call("POST", "Accounts", ADMIN, account(alice, idOf("Applications", "HR"), "alice.r", null)).status());
        String hrAccount = get("Accounts?" + filter("nativeIdentity eq \"E-1001\""), ADMIN).json().at("/Resources/0/id").asText();
        assertEquals(501, call("DELETE", "Accounts/" + hrAccount, ADMIN, null).status());
    }

    @Test
    public void eachCallNeedsItsRight() throws Exception {
        String id = get("Accounts?" + filter("nativeIdentity eq \"bob\""), ADMIN).json().at("/Resources/0/id").asText();
        // HELPDESK may read an account but may not create or delete one.
        assertEquals(200, get("Accounts/" + id, HELPDESK).status());
        assertEquals(401, call("POST", "Accounts", HELPDESK, directory("bob", "bob.x", null)).status());
        assertEquals(401, call("DELETE", "Accounts/" + id, HELPDESK, null).status());
        // This token has none of the rights this endpoint needs, so listing, reading and updating
        // all yield 401.
        String reader = "Bearer user-reader-token";
        assertEquals(401, get("Accounts", reader).status());
        assertEquals(401, get("Accounts/" + id, reader).status());
        assertEquals(401, call("PUT", "Accounts/" + id, reader, directory("bob", "bob", null)).status());
    }
}
