/*
 * Posts policy checks to the CheckedPolicyViolations endpoint for a named identity and a
 * provisioning plan, then compares the policy names of the violations that come back. A plan is a
 * typed value object, either XML (reusing LaunchedWorkflowsTest.PLAN_XML) or JSON text of the same
 * shape. An optional policies array limits which policies are checked. Bad identities and bad
 * plans must be refused as invalidValue.
 */
package branobex.rest.scim;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.fasterxml.jackson.databind.JsonNode;

public class CheckedPolicyViolationsTest extends ScimHttpTest {

    private static final String CHECKED = "urn:ietf:params:scim:schemas:branobex:1.0:CheckedPolicyViolation";
    /**
     * The plan value must be a JSON string, so quote encodes the XML text with its quotes escaped.
     */
    private static final String XML_PLAN = "{\"type\":\"application/xml\",\"value\":"
            + quote(LaunchedWorkflowsTest.PLAN_XML) + "}";
    /**
     * The JSON form names the plan type in its media type, and its value is JSON text carried as a
     * string.
     */
    private static final String JSON_PLAN = "{\"type\":\"application/branobex.object.ProvisioningPlan+json\",\"value\":"
            + quote("{\"identity\":\"alice\",\"accountRequests\":[{\"application\":\"HR\",\"operation\":\"Modify\"}]}")
            + "}";

    private static String quote(String text) {
        try {
            // writeValueAsString declares a checked exception. Wrapping it lets quote be called
            // from the static field initializers.
            return JSON.writeValueAsString(text);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Checks an identity; plan is a JSON object or null, policies a JSON array or null. */
    private static Reply check(String auth, String identity, String plan, String policies) throws Exception {
        // A null plan or policies leaves the member out. The identity is inserted without
        // escaping.
        return call("POST", "CheckedPolicyViolations", auth, "{\"schemas\":[\"" + CHECKED + "\"],\"identity\":\""
                + identity + "\"" + (plan == null ? "" : ",\"plan\":" + plan)
                + (policies == null ? "" : ",\"policies\":" + policies) + "}");
    }

    /** The policy names of the violations a check returns. */
    private static List<String> policies(Reply reply) {
        // Every check read through this helper must have answered 200, and the reply body is shown
        // if it did not.
        assertEquals(reply.json().toString(), 200, reply.status());
        List<String> names = new ArrayList<>();
        for (JsonNode violation : reply.json().path("violations")) {
            names.add(violation.get("policyName").asText());
        }
        return names;
    }

    @Test
    public void checksPolicyViolations() throws Exception {
        // When checking is limited to Separation of Duties, exactly that policy is reported, with
        // the named constraint. The reply echoes the identity and the plan type.
        Reply reply = check(ADMIN, "alice", XML_PLAN, "[\"Separation of Duties\"]");
        assertEquals(List.of("Separation of Duties"), policies(reply));
        assertEquals("Developer vs Directory Admins", reply.json().at("/violations/0/constraintName").asText());
        assertEquals("alice", reply.text("identity"));
        assertEquals("application/xml", reply.json().at("/plan/type").asText());
    }

    @Test
    public void checkInputsSelectTheViolations() throws Exception {
        // The JSON plan gives the same result as the XML plan. Only Separation of Duties is
        // violated, although two policies are checked.
        assertEquals(List.of("Separation of Duties"),
                policies(check(ADMIN, "alice", JSON_PLAN, "[\"Separation of Duties\",\"Contractor Access\"]")));
        assertEquals(List.of(), policies(check(ADMIN, "alice", XML_PLAN, "[\"Contractor Access\"]")));
        // Contractor Access is violated for bob but not for alice under the same plan.
        assertEquals(List.of("Contractor Access"), policies(check(ADMIN, "bob", XML_PLAN, "[\"Contractor Access\"]")));
        // With no policies member, every policy is checked, giving exactly two violations, one of
        // them Account Hygiene.
        List<String> all = policies(check(ADMIN, "alice", XML_PLAN, null));
        assertEquals(2, all.size());
        assertEquals(true, all.contains("Account Hygiene"));
    }

    @Test
    public void unknownIdentitiesAndBadPlansAreInvalidValues() throws Exception {
        // The inputs are an unknown identity, truncated XML, malformed JSON, a value type that is
        // not a plan, and no plan at all. Each must be refused with 400 and scimType invalidValue.
        for (Reply reply : List.of(check(ADMIN, "nobody", XML_PLAN, null),
                check(ADMIN, "alice", "{\"type\":\"application/xml\",\"value\":\"<ProvisioningPlan>\"}", null),
                check(ADMIN, "alice", "{\"type\":\"application/branobex.object.ProvisioningPlan+json\",\"value\":\"{x\"}", null),
                check(ADMIN, "alice", "{\"type\":\"application/int\",\"value\":\"5\"}", null),
                check(ADMIN, "alice", null, null))) {
            assertEquals(reply.json().toString(), 400, reply.status());
            assertEquals("invalidValue", reply.text("scimType"));
        }
    }

    @Test
    public void checkingNeedsItsRight() throws Exception {
        // HELPDESK lacks the right to run checks.
        assertEquals(401, check(HELPDESK, "alice", XML_PLAN, null).status());
    }
}
