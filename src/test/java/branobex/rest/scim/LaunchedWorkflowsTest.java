/*
 * Launches workflows through the LaunchedWorkflows endpoint and reads them back as task results,
 * checking how typed inputs are converted into output, listing, lookup by id or by name, and
 * access rights. launch puts the workflow name and its input entries inside the LaunchedWorkflow
 * extension. output indexes the returned output entries by key. PLAN_XML is package-visible and
 * CheckedPolicyViolationsTest reuses it.
 */
package branobex.rest.scim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.fasterxml.jackson.databind.JsonNode;

public class LaunchedWorkflowsTest extends ScimHttpTest {

    private static final String TASK_RESULT = "urn:ietf:params:scim:schemas:branobex:1.0:TaskResult";
    private static final String LAUNCHED = "urn:ietf:params:scim:schemas:branobex:1.0:LaunchedWorkflow";
    /**
     * A plan for alice with one Modify request on HR. The repeated accountRequests element wraps
     * the list and each of its items.
     */
    static final String PLAN_XML = "<ProvisioningPlan><identity>alice</identity><accountRequests><accountRequests>"
            + "<application>HR</application><operation>Modify</operation></accountRequests></accountRequests>"
            + "</ProvisioningPlan>";

    /** One input entry. */
    static String entry(String key, String type, String value) throws Exception {
        Map<String, String> map = new HashMap<>();
        map.put("key", key);
        map.put("type", type);
        map.put("value", value);
        // Values are JSON-encoded here, so XML or JSON text such as PLAN_XML can be passed safely
        // as a value.
        return JSON.writeValueAsString(map);
    }

    private static Reply launch(String workflow, String... entries) throws Exception {
        // The entries are joined with commas into the input array, so launching with no entries
        // sends an empty input array.
        return call("POST", "LaunchedWorkflows", ADMIN, "{\"schemas\":[\"" + TASK_RESULT + "\",\"" + LAUNCHED + "\"],\""
                + LAUNCHED + "\":{\"workflowName\":\"" + workflow + "\",\"input\":[" + String.join(",", entries) + "]}}");
    }

    /** The output entries of a launched workflow by key. */
    private static Map<String, JsonNode> output(Reply reply) {
        Map<String, JsonNode> entries = new HashMap<>();
        for (JsonNode entry : reply.json().path(LAUNCHED).path("output")) {
            // A later entry with the same key replaces an earlier one.
            entries.put(entry.get("key").asText(), entry);
        }
        return entries;
    }

    private static List<String> names(String query) throws Exception {
        Reply reply = get("LaunchedWorkflows?" + query, ADMIN);
        // The reply body is the assertion message, so a failed query shows the server's error.
        assertEquals(reply.json().toString(), 200, reply.status());
        List<String> names = new ArrayList<>();
        for (JsonNode result : reply.json().path("Resources")) {
            names.add(result.get("name").asText());
        }
        return names;
    }


    @Test
    public void launchesAWorkflow() throws Exception {
        // The inputs are one each of string, int, date and XML plan, so every conversion shows up
        // in the output.
        Reply launched = launch("Onboard User", entry("identityName", "application/string", "alice"),
                entry("count", "application/int", "42"), entry("start", "application/date", "2024-06-01T10:00:00Z"),
                entry("plan", "application/xml", PLAN_XML));
        assertEquals(launched.json().toString(), 201, launched.status());
        // The result's name starts with the workflow name, and launcher is the calling user.
        assertTrue(launched.text("name").startsWith("Onboard User"));
        assertEquals("Workflow", launched.text("type"));
        assertEquals("admin", launched.text("launcher"));
        assertEquals("LaunchedWorkflow", launched.json().at("/meta/resourceType").asText());
        assertEquals("Onboard User", launched.json().path(LAUNCHED).get("workflowName").asText());
        assertEquals("alice", launched.json().path(LAUNCHED).get("identityName").asText());
        // Inputs are not echoed back; they come back only as output entries.
        assertFalse(launched.json().path(LAUNCHED).has("input"));

        Map<String, JsonNode> output = output(launched);
        assertEquals("alice", output.get("identityName").get("value").asText());
        // The string type sent on input is not repeated on output, while the other types are kept.
        assertFalse(output.get("identityName").has("type"));
        assertEquals("42", output.get("count").get("value").asText());
        assertEquals("application/int", output.get("count").get("type").asText());
        assertEquals("application/date", output.get("start").get("type").asText());
        assertEquals("application/xml", output.get("plan").get("type").asText());
        assertTrue(output.get("plan").get("value").asText().contains("<identity>alice</identity>"));
    }

    @Test
    public void listsLaunchedWorkflows() throws Exception {
        // Among the seeded results, only one name starts with Joiner.
        assertEquals(List.of("Joiner - carol"), names(filter("name sw \"Joiner\"")));
        Reply page = get("LaunchedWorkflows?sortBy=name&startIndex=2&count=1", ADMIN);
        // Other tests may add launches, so only a lower bound on totalResults is asserted.
        assertTrue(page.json().get("totalResults").asInt() >= 2);
        assertEquals(1, page.json().get("itemsPerPage").asInt());
        // Index 1 of the zero-based list is the second name, which matches the one-based
        // startIndex=2.
        assertEquals(names("sortBy=name").get(1), page.json().at("/Resources/0/name").asText());
    }

    @Test
    public void readsALaunchedWorkflowByIdOrName() throws Exception {
        // URLEncoder encodes spaces as +, which is replaced with %20 so the name is right inside a
        // path segment.
        Reply byName = get("LaunchedWorkflows/" + URLEncoder.encode("Joiner - carol", StandardCharsets.UTF_8)
                .replace("+", "%20") + "?lookupByName=true", ADMIN);
        assertEquals(200, byName.status());
        assertEquals("LCM", byName.text("type"));
        assertEquals("carol", byName.json().path(LAUNCHED).get("identityName").asText());

        String id = launch("Reset Password", entry("identityName", null, "bob")).text("id");
        Reply byId = get("LaunchedWorkflows/" + id, ADMIN);
        assertEquals(200, byId.status());
        assertEquals("bob", byId.json().path(LAUNCHED).get("identityName").asText());
        assertEquals(404, get("LaunchedWorkflows/nope", ADMIN).status());

        // A second launch with the same inputs gets its own result. Looking up its name returns
        // this launch's id, not the earlier one's.
        Reply again = launch("Reset Password", entry("identityName", null, "bob"));
        assertEquals(again.text("id"), get("LaunchedWorkflows/" + URLEncoder.encode(again.text("name"),
                StandardCharsets.UTF_8).replace("+", "%20") + "?lookupByName=true", ADMIN).text("id"));
    }

    @Test
    public void onlyWorkflowAndLcmResultsAreLaunchedWorkflows() throws Exception {
        // count=100 fetches the listing in one page. An aggregation result is missing from the
        // listing, the filter and the name lookup.
        List<String> all = names("count=100");
        assertTrue(all.containsAll(List.of("Onboard User - alice", "Joiner - carol")));
        assertFalse(all.contains("Directory Aggregation"));
        assertEquals(List.of(), names(filter("name eq \"Directory Aggregation\"")));
        assertEquals(404, get("LaunchedWorkflows/Directory%20Aggregation?lookupByName=true", ADMIN).status());
    }

    @Test
    public void typedInputsAreConverted() throws Exception {
        // A value beyond int range keeps its long type, TRUE is normalised to true, and a JSON
        // plan is returned in XML form.
        Map<String, JsonNode> output = output(launch("Onboard User",
                entry("big", "application/long", "12345678901"), entry("flag", "application/boolean", "TRUE"),
                entry("plan", "application/branobex.object.ProvisioningPlan+json",
                        "{\"identity\":\"alice\",\"accountRequests\":[{\"application\":\"HR\",\"operation\":\"Delete\"}]}")));
        assertEquals("application/long", output.get("big").get("type").asText());
        assertEquals("true", output.get("flag").get("value").asText());
        assertEquals("application/boolean", output.get("flag").get("type").asText());
        assertEquals("application/xml", output.get("plan").get("type").asText());
        assertTrue(output.get("plan").get("value").asText().contains("<operation>Delete</operation>"));
    }

    @Test
    public void badTypedInputsAreInvalidValues() throws Exception {
        // The six bad inputs are an int of abc, a long of 1.5, a boolean of yes, an unparsable
        // date, XML that is not a plan, and JSON for a type that is not a plan. Each must be
        // refused as invalidValue.
        for (String bad : List.of(entry("n", "application/int", "abc"), entry("n", "application/long", "1.5"),
                entry("n", "application/boolean", "yes"), entry("n", "application/date", "yesterday"),
                entry("n", "application/xml", "<Nope/>"), entry("n", "application/java.lang.String+json", "{}"))) {
            Reply reply = launch("Onboard User", bad);
            assertEquals(bad, 400, reply.status());
            assertEquals(bad, "invalidValue", reply.text("scimType"));
        }
        // Launching a workflow that does not exist yields 404.
        assertEquals(404, launch("No Such Workflow").status());
    }

    @Test
    public void launchingAndReadingNeedTheirRights() throws Exception {
        // HELPDESK gets 401 for launching, listing and reading by id.
        assertEquals(401, call("POST", "LaunchedWorkflows", HELPDESK, "{\"schemas\":[\"" + TASK_RESULT + "\"],\""
                + LAUNCHED + "\":{\"workflowName\":\"Onboard User\"}}").status());
        assertEquals(401, get("LaunchedWorkflows", HELPDESK).status());
        assertEquals(401, get("LaunchedWorkflows/nope", HELPDESK).status());
    }
}
