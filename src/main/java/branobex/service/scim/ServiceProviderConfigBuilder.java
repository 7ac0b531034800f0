/*
 * Builds the SCIM ServiceProviderConfig response. getResponse enables filtering capped at the
 * configured maximum search results, adds the HTTP Basic scheme and then the OAuth bearer-token
 * scheme, and declares bulk and patch unsupported while change-password, ETag and sort are
 * supported. Metadata gets its location from the LocationContext passed to the constructor.
 */
package branobex.service.scim;

import branobex.api.BranoBexContext;
import branobex.scim.common.Metadata;
import branobex.scim.common.ServiceProviderConfig;
import branobex.tools.GeneralException;

public class ServiceProviderConfigBuilder {

    public static final String DEFAULT_AUTHENTICATION_SCHEME_NAME="HTTP Basic";
    public static final String DEFAULT_AUTHENTICATION_SCHEME_DESC="Authentication Scheme using the Http Basic Standard";
    public static final String DEFAULT_AUTHENTICATION_SCHEME_SPEC_URL="http://www.ietf.org/rfc/rfc2617.txt";
    public static final String DEFAULT_DOC_URL="https://community.branobex.com/community/identityiq/product-downloads";
    public static final String DEFAULT_AUTHENTICATION_SCHEME_TYPE="httpbasic";

    public static final String OAUTH2_AUTHENTICATION_SCHEME_NAME="OAuth Bearer Token";
    public static final String OAUTH2_AUTHENTICATION_SCHEME_DESC="Authentication scheme using the OAuth Bearer Token Standard";
    public static final String OAUTH2_AUTHENTICATION_SCHEME_SPEC_URL="http://tools.ietf.org/html/rfc6750";
    public static final String OAUTH2_DOC_URL="https://community.branobex.com/community/identityiq/product-downloads";
    public static final String OAUTH2_AUTHENTICATION_SCHEME_TYPE="oauthbearertoken";


    /**
     * Read only by buildMeta, to resolve the resource's location URL.
     */
    protected LocationContext locationCxt;


    public ServiceProviderConfigBuilder(LocationContext locationCxt) {
        this.locationCxt = locationCxt;
    }

    public ServiceProviderConfig getResponse(BranoBexContext cxt) throws GeneralException {
        ServiceProviderConfig config = new ServiceProviderConfig();

        // The search result limit read through SCIMUtil is what the response advertises as the
        // filter's maximum result count.
        int maxResults = SCIMUtil.getSearchMaxResults(cxt);
        config.setFilter(true, maxResults);

        // The schemes are listed with HTTP Basic first and the OAuth bearer token second.
        config.addAuthenticationScheme(buildDefaultAuthenticationScheme());
        config.addAuthenticationScheme(buildOAuth2AuthenticationScheme());
        config.setDocumentationUri(DEFAULT_DOC_URL);
        // Bulk operations are declared unsupported, with both numeric limits set to zero.
        config.setBulk(false, 0, 0);
        config.setChangePasswordSupported(true);
        config.setEtagSupported(true);
        config.setPatchSupported(false);
        config.setSortSupported(true);

        config.setMeta(buildMeta());
        return config;
    }

    protected Metadata buildMeta() {
        Metadata meta = new Metadata();

        // The location is the "ServiceProviderConfig" sub-path resolved by the location context.
        meta.setLocation(locationCxt.getSubPathURL("ServiceProviderConfig"));
        meta.setResourceType("ServiceProviderConfig");

        return meta;
    }


    /**
     * Fills every scheme field from the DEFAULT_ constants; the OAuth builder below does the same
     * from the OAUTH2_ constants.
     */
    protected ServiceProviderConfig.AuthenticationScheme buildDefaultAuthenticationScheme() {
        // auth scheme
        ServiceProviderConfig.AuthenticationScheme scheme = new ServiceProviderConfig.AuthenticationScheme();
        scheme.setName(DEFAULT_AUTHENTICATION_SCHEME_NAME);
        scheme.setDescription(DEFAULT_AUTHENTICATION_SCHEME_DESC);
        scheme.setDocumentationUri(DEFAULT_DOC_URL);
        scheme.setSpecUri(DEFAULT_AUTHENTICATION_SCHEME_SPEC_URL);
        scheme.setType(DEFAULT_AUTHENTICATION_SCHEME_TYPE);

        return scheme;
    }

    protected ServiceProviderConfig.AuthenticationScheme buildOAuth2AuthenticationScheme() {
        // auth scheme
        ServiceProviderConfig.AuthenticationScheme scheme = new ServiceProviderConfig.AuthenticationScheme();
        scheme.setName(OAUTH2_AUTHENTICATION_SCHEME_NAME);
        scheme.setDescription(OAUTH2_AUTHENTICATION_SCHEME_DESC);
        scheme.setDocumentationUri(OAUTH2_DOC_URL);
        scheme.setSpecUri(OAUTH2_AUTHENTICATION_SCHEME_SPEC_URL);
        scheme.setType(OAUTH2_AUTHENTICATION_SCHEME_TYPE);

        return scheme;
    }
}
