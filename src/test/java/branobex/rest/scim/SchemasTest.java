package branobex.rest.scim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

import com.fasterxml.jackson.databind.JsonNode;

public class SchemasTest extends ScimHttpTest {

    private static final String APP_SCHEMA = "urn:ietf:params:scim:schemas:branobex:1.0:Application:Schema:";

    private static JsonNode attribute(JsonNode schema, String name) {
        for (JsonNode attribute : schema.get("attributes")) {
            if (name.equals(attribute.get("name").asText())) {
                return attribute;
            }
        }
        return null;
    }

    @Test
    public void listsTheFixedSchemasWithExtendedAttributes() throws Exception {
        Reply reply = get("Schemas", ADMIN);
        assertEquals(200, reply.status());
        assertEquals(15, reply.json().get("totalResults").asInt());
        JsonNode branobexUser = null;
        for (JsonNode schema : reply.json().get("Resources")) {
            if ("urn:ietf:params:scim:schemas:branobex:1.0:User".equals(schema.get("id").asText())) {
                branobexUser = schema;
            }
        }
        assertEquals("string", attribute(branobexUser, "costCenter").get("type").asText());
        JsonNode sponsor = attribute(branobexUser, "sponsor");
        assertEquals("complex", sponsor.get("type").asText());
        assertEquals("value", sponsor.at("/subAttributes/0/name").asText());
        assertEquals("readOnly", sponsor.at("/subAttributes/1/mutability").asText());
        assertEquals("User", sponsor.at("/subAttributes/2/referenceTypes/0").asText());
    }

    @Test
    public void readsAFixedSchema() throws Exception {
        Reply reply = get("Schemas/urn:ietf:params:scim:schemas:core:2.0:User", ADMIN);
        assertEquals(200, reply.status());
        assertEquals("urn:ietf:params:scim:schemas:core:2.0:Schema", reply.json().at("/schemas/0").asText());
        JsonNode userName = attribute(reply.json(), "userName");
        assertEquals(true, userName.get("required").asBoolean());
        assertEquals("server", userName.get("uniqueness").asText());
        JsonNode password = attribute(reply.json(), "password");
        assertEquals("writeOnly", password.get("mutability").asText());
        assertEquals("never", password.get("returned").asText());
        assertEquals("givenName", attribute(reply.json(), "name").at("/subAttributes/0/name").asText());
    }

    @Test
    public void buildsAnApplicationSchema() throws Exception {
        Reply reply = get("Schemas/" + APP_SCHEMA + "Directory:account", ADMIN);
        assertEquals(200, reply.status());
        assertEquals("Directory accounts", reply.text("description"));
        assertEquals(true, attribute(reply.json(), "login").get("required").asBoolean());
        assertEquals(true, attribute(reply.json(), "groups").get("multiValued").asBoolean());
        assertNotNull(attribute(reply.json(), "department"));
    }

    @Test
    public void unknownSchemasAreNotFound() throws Exception {
        assertEquals(404, get("Schemas/" + APP_SCHEMA + "Nope:account", ADMIN).status());
        assertEquals(404, get("Schemas/" + APP_SCHEMA + "Directory:group", ADMIN).status());
        assertEquals(404, get("Schemas/" + APP_SCHEMA + "Directory", ADMIN).status());
        Reply unknown = get("Schemas/urn:example:nope", ADMIN);
        assertEquals(404, unknown.status());
        assertEquals("404", unknown.text("status"));
    }

    @Test
    public void filterAndRightAreRefused() throws Exception {
        assertEquals("invalidFilter", get("Schemas?filter=x", ADMIN).text("scimType"));
        assertEquals(401, get("Schemas", "Bearer user-reader-token").status());
    }
}
