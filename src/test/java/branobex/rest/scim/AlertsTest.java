/*
 * Exercises the SCIM Alerts endpoint: create, list, read, immediate or deferred processing, task
 * launching, typed attribute checks, application references and access rights. alert builds each
 * body as raw JSON text, and entry builds the key, type and value objects used for both attributes
 * and inputs. The AlertInput extension steers how an alert is processed, and the reply does not
 * echo it back. attribute and displayNames pick values out of replies for the assertions.
 */
package branobex.rest.scim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.fasterxml.jackson.databind.JsonNode;

public class AlertsTest extends ScimHttpTest {

    /**
     * URN of the core alert schema.
     */
    private static final String ALERT = "urn:ietf:params:scim:schemas:branobex:1.0:Alert";
    /**
     * URN of the extension that carries input entries. The caller's input text becomes the body of
     * this object.
     */
    private static final String INPUT = "urn:ietf:params:scim:schemas:branobex:1.0:AlertInput";

    /** An alert body; input, when given, is the content of the AlertInput extension. */
    private static String alert(String displayName, String more, String input) {
        // Both schemas are always declared. more is spliced in raw after displayName, and input is
        // wrapped as the extension object. For example, alert("X", null, null) gives
        // {"schemas":[...],"displayName":"X"}.
        return "{\"schemas\":[\"" + ALERT + "\",\"" + INPUT + "\"],\"displayName\":\"" + displayName + "\""
                + (more == null ? "" : "," + more) + (input == null ? "" : ",\"" + INPUT + "\":{" + input + "}") + "}";
    }

    private static Reply create(String displayName, String more, String input) throws Exception {
        return call("POST", "Alerts", ADMIN, alert(displayName, more, input));
    }

    private static String entry(String key, String type, String value) {
        // A null type leaves out the type member, so entry("host", null, "srv1") gives
        // {"key":"host","value":"srv1"}. Nothing is escaped.
        return "{\"key\":\"" + key + "\"," + (type == null ? "" : "\"type\":\"" + type + "\",") + "\"value\":\""
                + value + "\"}";
    }



    /** The entry of the alert's attributes with the given key. */
    private static JsonNode attribute(JsonNode alert, String key) {
        // path yields a missing node when there are no attributes, so the loop runs zero times and
        // the method returns null.
        for (JsonNode entry : alert.path("attributes")) {
            if (key.equals(entry.path("key").asText())) {
                return entry;
            }
        }
        // Callers chain get on the result, so a missing key fails with a NullPointerException
        // rather than an assertion message.
        return null;
    }

    /** The displayNames of the alerts a list query returns. */
    private static List<String> displayNames(String query) throws Exception {
        Reply reply = get("Alerts?" + query, ADMIN);
        // The reply body is the assertion message, so a failed query shows the server's error.
        assertEquals(reply.json().toString(), 200, reply.status());
        List<String> names = new ArrayList<>();
        for (JsonNode alert : reply.json().path("Resources")) {
            names.add(alert.get("displayName").asText());
        }
        return names;
    }

    @Test
    public void createsAnAlert() throws Exception {
        String hr = idOf("Applications", "HR");
        // The alert sets every top-level field, an application reference and three attributes
        // (untyped, int and boolean), and names a creation rule in its input.
        Reply created = create("Disk full", "\"type\":\"Ops\",\"nativeId\":\"n-1\",\"targetId\":\"t-1\","
                + "\"targetType\":\"Identity\",\"targetDisplayName\":\"Bob Brown\",\"alertDate\":\"2026-01-02T03:04:05Z\","
                + "\"application\":{\"value\":\"" + hr + "\"},\"attributes\":[" + entry("host", null, "srv1") + ","
                + entry("count", "application/int", "5") + "," + entry("locked", "application/boolean", "true") + "]",
                "\"input\":[" + entry("alertCreationRule", null, "Directory Alert Creation") + "]");
        assertEquals(created.json().toString(), 201, created.status());
        JsonNode json = created.json();
        // The server makes the alert's name, and it begins with "Alert-".
        assertTrue(created.text("name").startsWith("Alert-"));
        assertEquals(created.location(), json.at("/meta/location").asText());
        // The ETag header equals meta.version.
        assertEquals(created.etag(), json.at("/meta/version").asText());
        assertEquals("Ops", created.text("type"));
        assertEquals("n-1", created.text("nativeId"));
        assertEquals("Bob Brown", created.text("targetDisplayName"));
        // Only the prefix of alertDate is compared, so any fraction or offset form the server
        // appends is accepted.
        assertTrue(created.text("alertDate").startsWith("2026-01-02T03:04:05"));
        assertEquals("HR", json.at("/application/displayName").asText());
        assertTrue(json.at("/application/$ref").asText().endsWith("/Applications/" + hr));
        assertEquals("srv1", attribute(json, "host").get("value").asText());
        // An attribute sent without a type comes back without one, while typed attributes keep
        // their type.
        assertFalse(attribute(json, "host").has("type"));
        assertEquals("application/int", attribute(json, "count").get("type").asText());
        assertEquals("5", attribute(json, "count").get("value").asText());
        assertEquals("application/boolean", attribute(json, "locked").get("type").asText());
        // The input extension is used on create and is not returned.
        assertFalse(json.has(INPUT));
    }

    @Test
    public void listsAlerts() throws Exception {
        // Creating the alerts out of order shows that the sorted listing reorders them. The shared
        // type Listed sets them apart from other alerts.
        for (String name : List.of("List B", "List C", "List A")) {
            create(name, "\"type\":\"Listed\"", null);
        }
        String listed = filter("type eq \"Listed\"");
        assertEquals(List.of("List C", "List B", "List A"), displayNames(listed + "&sortBy=displayName&sortOrder=descending"));
        // With the ascending order List A, List B, List C and a one-based startIndex, startIndex=2
        // with count=1 returns List B alone, while totalResults stays 3.
        Reply page = get("Alerts?" + listed + "&sortBy=displayName&startIndex=2&count=1", ADMIN);
        assertEquals(3, page.json().get("totalResults").asInt());
        assertEquals(1, page.json().path("Resources").size());
        assertEquals("List B", page.json().at("/Resources/0/displayName").asText());
    }

    @Test
    public void readsAnAlert() throws Exception {
        Reply created = create("Read me", "\"type\":\"Read\"", null);
        Reply read = get("Alerts/" + created.text("id"), ADMIN);
        assertEquals(200, read.status());
        assertEquals(created.text("name"), read.text("name"));
        assertEquals("Read me", read.text("displayName"));
        assertEquals(read.etag(), read.json().at("/meta/version").asText());
        assertEquals(404, get("Alerts/nope", ADMIN).status());
    }

    @Test
    public void processesAtOnceUnlessProcessImmediatelyIsFalse() throws Exception {
        // Without a processImmediately input, including when other inputs are present, the alert
        // is processed at once and carries lastProcessed.
        assertTrue(create("Now", null, null).json().has("lastProcessed"));
        assertTrue(create("Now too", null, "\"input\":[" + entry("note", null, "x") + "]").json().has("lastProcessed"));

        // A boolean-typed processImmediately of false leaves the alert unprocessed, both in the
        // create reply and on a later read.
        Reply later = create("Later", null, "\"input\":[" + entry("processImmediately", "application/boolean", "false") + "]");
        assertEquals(201, later.status());
        assertFalse(later.json().has("lastProcessed"));
        assertFalse(get("Alerts/" + later.text("id"), ADMIN).json().has("lastProcessed"));
    }

    @Test
    public void taskInputsRunTheirTasks() throws Exception {
        // The nanoTime suffix makes each task name unique, so the TaskResults filter matches
        // exactly one result.
        String aggregation = "Alert aggregation " + System.nanoTime();
        String processor = "Alert processor " + System.nanoTime();
        // One create launches two tasks: an aggregation limited to HR and a processor task. Each
        // is named by its name input, and each must leave one TaskResult.
        Reply created = create("Tasks", null, "\"input\":[" + entry("processImmediately", null, "false") + "],"
                + "\"aggregationTaskInput\":[" + entry("name", null, aggregation) + "," + entry("applications", null, "HR")
                + "],\"processorTaskInput\":[" + entry("name", null, processor) + "]");
        assertEquals(201, created.status());
        for (String task : List.of(aggregation, processor)) {
            Reply results = get("TaskResults?" + filter("name eq \"" + task + "\""), ADMIN);
            assertEquals(task, 1, results.json().get("totalResults").asInt());
        }
    }

    @Test
    public void typedAttributeValuesAreCheckedAndKept() throws Exception {
        // Date and long values are stored with their types. 12345678901 is above the int range,
        // and it comes back unchanged as text.
        JsonNode typed = create("Typed", "\"attributes\":[" + entry("when", "application/date", "2026-01-02T03:04:05Z")
                + "," + entry("big", "application/long", "12345678901") + "]", null).json();
        assertEquals("application/date", attribute(typed, "when").get("type").asText());
        assertEquals("application/long", attribute(typed, "big").get("type").asText());
        assertEquals("12345678901", attribute(typed, "big").get("value").asText());

        // A boolean of yes, an int of abc and an unparsable date are each refused with 400 and
        // scimType invalidValue.
        for (String bad : List.of(entry("b", "application/boolean", "yes"), entry("i", "application/int", "abc"),
                entry("d", "application/date", "soon"))) {
            Reply reply = create("Badly typed", "\"attributes\":[" + bad + "]", null);
            assertEquals(bad, 400, reply.status());
            assertEquals(bad, "invalidValue", reply.text("scimType"));
        }
        // None of the refused alerts was stored.
        assertEquals(List.of(), displayNames(filter("displayName eq \"Badly typed\"")));
    }

    @Test
    public void applicationIsAReferenceById() throws Exception {
        String directory = idOf("Applications", "Directory");
        Reply created = create("From directory", "\"application\":{\"value\":\"" + directory + "\"}", null);
        assertEquals(201, created.status());
        // application.value filters by the referenced id, and application.displayName filters by
        // the application's name.
        assertEquals(List.of("From directory"),
                displayNames(filter("application.value eq \"" + directory + "\" and displayName eq \"From directory\"")));
        assertTrue(displayNames(filter("application.displayName eq \"Directory\"")).contains("From directory"));

        // An application id that does not exist is refused as invalidValue, and nothing is stored.
        Reply unknown = create("Unknown app", "\"application\":{\"value\":\"nope\"}", null);
        assertEquals(400, unknown.status());
        assertEquals("invalidValue", unknown.text("scimType"));
        assertEquals(List.of(), displayNames(filter("displayName eq \"Unknown app\"")));
    }

    @Test
    public void eachCallNeedsItsRight() throws Exception {
        String id = create("Guarded", null, null).text("id");
        // HELPDESK gets 401 for creating, listing and reading alerts, including one that ADMIN
        // created.
        assertEquals(401, call("POST", "Alerts", HELPDESK, alert("Not allowed", null, null)).status());
        assertEquals(401, get("Alerts", HELPDESK).status());
        assertEquals(401, get("Alerts/" + id, HELPDESK).status());
    }
}
