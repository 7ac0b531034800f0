// Stand-in of the BranoBex platform: signs in REST requests (HTTP Basic or an OAuth bearer token).
package branobex.rest;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.fasterxml.jackson.databind.ObjectMapper;

import branobex.api.BranoBexContext;
import branobex.api.BranoBexFactory;
import branobex.object.Configuration;
import branobex.object.Identity;
import branobex.tools.GeneralException;

/**
 * Signs in every request.
 * <ul>
 * <li>"Basic &lt;base64 name:password&gt;": an Identity of that name and password.</li>
 * <li>"Bearer &lt;token&gt;": an OAuth client of the Configuration "OAuthConfiguration", whose
 * attribute "clients" is a list of maps {name, token, proxyUser (optional), scope (list of
 * rights)}. The request acts as the proxy user, or else as the client name, limited to the
 * scope.</li>
 * </ul>
 * Anything else is answered with 401 and a SCIM error body. The context's user name is set for
 * the request and cleared after it.
 */
public class BaseOAuthRestFilter implements Filter {

    /**
     * Request attribute: the name of the Identity that signed in with HTTP Basic.
     */
    public static final String ATTR_BASIC_USER = "branobex.rest.basicUser";

    /**
     * Request attribute: the identity name the request acts as.
     */
    public static final String ATTR_IDENTITY_NAME = "branobex.rest.identityName";

    /**
     * Request attribute: the rights (List of String) of the OAuth client of the request.
     */
    public static final String ATTR_OAUTH_SCOPE = "branobex.rest.oauthScope";

    /**
     * Name of the Configuration holding the OAuth clients, and its attribute listing them.
     */
    public static final String OAUTH_CONFIGURATION = "OAuthConfiguration";
    public static final String OAUTH_CLIENTS = "clients";

    private static final String SCIM_ERROR_SCHEMA = "urn:ietf:params:scim:api:messages:2.0:Error";
    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * Returns the identity name the request acts as: the Basic user, or for a bearer token the
     * client's proxy user, else the client name. Null when the request is not signed in.
     */
    public static String getIdentityName(HttpServletRequest request) {
        Object name = (request == null) ? null : request.getAttribute(ATTR_IDENTITY_NAME);
        return (name == null) ? null : name.toString();
    }

    /**
     * Returns the rights of the request's OAuth client; null for HTTP Basic.
     */
    @SuppressWarnings("unchecked")
    public static Collection<String> getOAuthClientScope(HttpServletRequest request) {
        return (request == null) ? null : (Collection<String>) request.getAttribute(ATTR_OAUTH_SCOPE);
    }

    @Override
    public void doFilter(ServletRequest req, ServletResponse resp, FilterChain chain)
            throws IOException, ServletException {
        HttpServletRequest request = (HttpServletRequest) req;
        HttpServletResponse response = (HttpServletResponse) resp;
        BranoBexContext context = BranoBexFactory.getCurrentContext();

        String identityName;
        try {
            identityName = signIn(context, request);
        } catch (GeneralException e) {
            throw new ServletException(e);
        }
        if (identityName == null) {
            sendUnauthorized(response);
            return;
        }

        context.setUserName(identityName);
        try {
            chain.doFilter(req, resp);
        } finally {
            context.setUserName(null);
        }
    }

    /**
     * Checks the Authorization header and sets the request attributes.
     *
     * @return The identity name the request acts as, or null when signing in fails
     */
    private String signIn(BranoBexContext context, HttpServletRequest request) throws GeneralException {
        String header = request.getHeader("Authorization");
        if (header == null) {
            return null;
        }
        if (header.regionMatches(true, 0, "Basic ", 0, 6)) {
            String decoded;
            try {
                decoded = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                return null;
            }
            int colon = decoded.indexOf(':');
            if (colon < 0) {
                return null;
            }
            String name = decoded.substring(0, colon);
            String password = decoded.substring(colon + 1);
            Identity identity = context.getObjectByName(Identity.class, name);
            if (identity == null || identity.getPassword() == null || !identity.getPassword().equals(password)) {
                return null;
            }
            request.setAttribute(ATTR_BASIC_USER, name);
            request.setAttribute(ATTR_IDENTITY_NAME, name);
            return name;
        }
        if (header.regionMatches(true, 0, "Bearer ", 0, 7)) {
            Map<?, ?> client = findClient(context, header.substring(7).trim());
            if (client == null || client.get("name") == null) {
                return null;
            }
            Object proxyUser = client.get("proxyUser");
            String name = (proxyUser != null) ? proxyUser.toString() : client.get("name").toString();
            List<String> scope = new ArrayList<>();
            if (client.get("scope") instanceof List) {
                for (Object right : (List<?>) client.get("scope")) {
                    scope.add(String.valueOf(right));
                }
            }
            request.setAttribute(ATTR_IDENTITY_NAME, name);
            request.setAttribute(ATTR_OAUTH_SCOPE, scope);
            return name;
        }
        return null;
    }

    /**
     * Returns the OAuth client with the token, or null.
     */
    private Map<?, ?> findClient(BranoBexContext context, String token) throws GeneralException {
        Configuration config = context.getObjectByName(Configuration.class, OAUTH_CONFIGURATION);
        Object clients = (config == null) ? null : config.get(OAUTH_CLIENTS);
        if (clients instanceof List && !token.isEmpty()) {
            for (Object client : (List<?>) clients) {
                if (client instanceof Map && token.equals(((Map<?, ?>) client).get("token"))) {
                    return (Map<?, ?>) client;
                }
            }
        }
        return null;
    }

    private void sendUnauthorized(HttpServletResponse response) throws IOException {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("schemas", List.of(SCIM_ERROR_SCHEMA));
        body.put("status", "401");
        body.put("detail", "Authentication is required: HTTP Basic or an OAuth bearer token.");
        response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
        response.setHeader("WWW-Authenticate", "Basic realm=\"BranoBex\"");
        response.setContentType("application/scim+json");
        response.setCharacterEncoding("UTF-8");
        response.getWriter().write(MAPPER.writeValueAsString(body));
    }
}
