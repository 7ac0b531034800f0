package branobex.rest.scim;

/**
 * Base class for all SCIM list resources.
 */
public class BaseSCIMListResource extends BaseSCIMResource {
    /**
     * List resources are root resources and have no parent resource.
     */
    public BaseSCIMListResource() {
        super();
    }
}
