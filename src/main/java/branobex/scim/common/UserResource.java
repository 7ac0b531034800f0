package branobex.scim.common;

/**
 * A SCIM User resource, whose core schema is urn:ietf:params:scim:schemas:core:2.0:User.
 */
public class UserResource extends Resource {

    private static final String CORE_USER_SCHEMA = "urn:ietf:params:scim:schemas:core:2.0:User";

    public UserResource() {
    }

    /**
     * Returns the userName of the core User schema.
     *
     * @return The user name, or null when absent.
     */
    public String getUserName() {
        return getStringValue(CORE_USER_SCHEMA, "userName");
    }
}
