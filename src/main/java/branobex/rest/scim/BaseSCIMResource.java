package branobex.rest.scim;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.UriBuilder;

import branobex.object.Capability;
import branobex.rest.BaseOAuthRestFilter;
import branobex.rest.BaseResource;
import branobex.service.scim.ServerContext;
import branobex.tools.GeneralException;
import branobex.tools.Util;

/**
 * Base class for all SCIM resources. This class handles cross-cutting
 * concerns like authentication.
 */
public class BaseSCIMResource extends BaseResource {

    /**
     * Header names for conditional requests, read by the getters below.
     */
    public static final String IF_NONE_MATCH_HEADER = "If-None-Match";
    public static final String IF_MATCH_HEADER = "If-Match";

    /**
     * Field injection applies only to instances JAX-RS creates itself. Locators create
     * sub-resources with new, so the parent constructor fills this by hand.
     */
    @QueryParam("lookupByName")
    protected boolean _lookupByName;


    public BaseSCIMResource() {
        super();
    }

    public BaseSCIMResource(BaseResource parent) {
        super(parent);
        // Reads uriInfo, so this must run after super(parent).
        MultivaluedMap<String, String> params = uriInfo.getQueryParameters();
        _lookupByName = Util.atob(params.getFirst("lookupByName"));
    }

    /**
     * Return a SCIMServerContext object that assists with URI conversion.
     *
     * @return ServerContext the context object for this REST resource request.
     */
    protected ServerContext getSCIMServerContext() {
        UriBuilder baseURIBuilder = uriInfo.getBaseUriBuilder();
        ServerContext ctx = new ServerContext(getContext(), this, baseURIBuilder);
        // Copying the flag into the context lets services see lookupByName without an extra
        // parameter.
        ctx.setLookupByName(shouldLookupByName());
        return ctx;
    }

    /**
     * Get the currently logged in user name.
     *
     * BaseResource's default behavior will throw an exception if the identity
     * is not in the session object, but we instead need to be able to fall back
     * to the identity passed in from an OAuthRestFilter object.
     *
     * @return String containing the name of the logged in user.
     */
    @Override
    public String getLoggedInUserName() throws GeneralException {
        String name = null;
        // The session identity is tried first. Its failure is swallowed so the OAuth request
        // identity can be used instead.
        try {
            name = super.getLoggedInUserName();
        } catch (GeneralException ge) {
            // ignore and we'll throw at the end
        }

        if (null == name) {
            name = BaseOAuthRestFilter.getIdentityName(super.getRequest());
            // The call fails only when both the session and the request give no name.
            if (null == name) {
                throw new GeneralException("Expected an identity in the session or request.");
            }
        }

        return name;
    }

    /**
     * Get the capabilities of the logged in user. Returns none when the
     * request carries an OAuth client scope.
     *
     * @return List<Capability> containing the capabilities of the logged in user.
     */
    @Override
    public List<Capability> getLoggedInUserCapabilities() {
        Collection<String> rights = BaseOAuthRestFilter.getOAuthClientScope(super.getRequest());
        // A request carrying OAuth client scopes gets no capabilities, so such clients are limited
        // to their scope's rights.
        if (!Util.isEmpty(rights)) {
            return Collections.emptyList();
        }

        return super.getLoggedInUserCapabilities();
    }

    /**
     * Get the set of SCIM right scopes the user has.
     *
     * @return Collection<String> containing the names of all the SCIM right scopes the user has.
     */
    @Override
    public Collection<String> getLoggedInUserRights() {
        Collection<String> rights = BaseOAuthRestFilter.getOAuthClientScope(super.getRequest());
        // Scopes replace the user's rights and are not merged with them. User rights apply only
        // when the request has no scope.
        if (Util.isEmpty(rights)) {
            rights = super.getLoggedInUserRights();
        }

        return rights;
    }

    public String getIfNoneMatchHeaderValue() {
        return getRequest().getHeader(IF_NONE_MATCH_HEADER);
    }

    public String getIfMatchHeaderValue() {
        return getRequest().getHeader(IF_MATCH_HEADER);
    }

    public boolean shouldLookupByName() {
        return _lookupByName;
    }

}
