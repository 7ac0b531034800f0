package branobex.rest.scim;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.fasterxml.jackson.databind.JsonNode;

public class ResourceTypesTest extends ScimHttpTest {

    @Test
    public void listsTheTwelveTypesInBlueprintOrder() throws Exception {
        Reply reply = get("ResourceTypes", ADMIN);
        assertEquals(200, reply.status());
        assertEquals(12, reply.json().get("totalResults").asInt());
        List<String> names = new ArrayList<>();
        for (JsonNode type : reply.json().get("Resources")) {
            names.add(type.get("name").asText());
        }
        assertEquals(List.of("User", "Application", "Account", "Entitlement", "Role", "Workflow", "TaskResult",
                "ObjectConfig", "LaunchedWorkflow", "PolicyViolation", "CheckedPolicyViolation", "Alert"), names);

        JsonNode account = reply.json().get("Resources").get(2);
        List<String> extensions = new ArrayList<>();
        for (JsonNode extension : account.get("schemaExtensions")) {
            assertEquals(false, extension.get("required").asBoolean());
            extensions.add(extension.get("schema").asText());
        }
        assertEquals(List.of("urn:ietf:params:scim:schemas:branobex:1.0:Application:Schema:Directory:account",
                "urn:ietf:params:scim:schemas:branobex:1.0:Application:Schema:HR:account"), extensions);
    }

    @Test
    public void readsOneTypeIgnoringCase() throws Exception {
        Reply reply = get("ResourceTypes/user", ADMIN);
        assertEquals(200, reply.status());
        assertEquals("User", reply.text("id"));
        assertEquals("/Users", reply.text("endpoint"));
        assertEquals("urn:ietf:params:scim:schemas:core:2.0:User", reply.text("schema"));
        assertEquals("ResourceType", reply.json().at("/meta/resourceType").asText());
        assertEquals(true, reply.json().at("/meta/location").asText().endsWith("/scim/v2/ResourceTypes/User"));
    }

    @Test
    public void unknownTypeAndFilterAreSCIMErrors() throws Exception {
        Reply unknown = get("ResourceTypes/Nope", ADMIN);
        assertEquals(404, unknown.status());
        assertEquals("404", unknown.text("status"));

        Reply filtered = get("ResourceTypes?filter=x", ADMIN);
        assertEquals(403, filtered.status());
        assertEquals("invalidFilter", filtered.text("scimType"));
    }

    @Test
    public void signInAndRightAreRequired() throws Exception {
        assertEquals(401, get("ResourceTypes", null).status());
        assertEquals(401, get("ResourceTypes", basic("admin", "wrong")).status());

        Reply withoutRight = get("ResourceTypes/User", HELPDESK);
        assertEquals(401, withoutRight.status());
        assertEquals("401", withoutRight.text("status"));

        assertEquals(401, get("ResourceTypes", "Bearer user-reader-token").status());
        assertEquals(200, get("ResourceTypes", "Bearer schema-reader-token").status());
    }
}
