// Stand-in of the BranoBex platform: base class of the REST resources.
package branobex.rest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.UriInfo;

import branobex.api.BranoBexContext;
import branobex.api.BranoBexFactory;
import branobex.authorization.Authorizer;
import branobex.authorization.UnauthorizedAccessException;
import branobex.object.Capability;
import branobex.object.Identity;
import branobex.tools.GeneralException;
import branobex.web.UserContext;

/**
 * Base class of the REST resources. JAX-RS injects the request and uriInfo into root
 * resources; sub-resources made with new copy them from their parent.
 */
public class BaseResource implements UserContext {

    @Context
    protected HttpServletRequest request;

    @Context
    protected UriInfo uriInfo;

    public BaseResource() {
    }

    public BaseResource(BaseResource parent) {
        this.request = parent.request;
        this.uriInfo = parent.uriInfo;
    }

    public BranoBexContext getContext() {
        return BranoBexFactory.getCurrentContext();
    }

    public HttpServletRequest getRequest() {
        return request;
    }

    /**
     * Checks that the user of the request may go on.
     *
     * @throws UnauthorizedAccessException The user may not
     */
    public void authorize(Authorizer authorizer) throws UnauthorizedAccessException {
        authorizer.authorize(this);
    }

    /**
     * Returns the name of the user that signed in with HTTP Basic.
     *
     * @throws GeneralException The request has no such user
     */
    @Override
    public String getLoggedInUserName() throws GeneralException {
        Object name = (request == null) ? null : request.getAttribute(BaseOAuthRestFilter.ATTR_BASIC_USER);
        if (name == null) {
            throw new GeneralException("No user signed in on the request.");
        }
        return name.toString();
    }

    /**
     * Returns the capabilities of the logged in identity; none when there is no such identity.
     */
    @Override
    public List<Capability> getLoggedInUserCapabilities() {
        List<Capability> result = new ArrayList<>();
        try {
            Identity identity = getContext().getObjectByName(Identity.class, getLoggedInUserName());
            if (identity != null && identity.getCapabilities() != null) {
                result.addAll(identity.getCapabilities());
            }
        } catch (GeneralException e) {
            // no signed-in identity: no capabilities
        }
        return result;
    }

    /**
     * Returns the union of the rights of the logged in identity's capabilities.
     */
    @Override
    public Collection<String> getLoggedInUserRights() {
        Collection<String> rights = new LinkedHashSet<>();
        for (Capability capability : getLoggedInUserCapabilities()) {
            if (capability != null && capability.getRights() != null) {
                rights.addAll(capability.getRights());
            }
        }
        return rights;
    }

    @Override
    public Locale getLocale() {
        return (request != null && request.getLocale() != null) ? request.getLocale() : Locale.getDefault();
    }

    @Override
    public TimeZone getUserTimeZone() {
        return TimeZone.getDefault();
    }
}
