/*
 * Gives the JAX-RS runtime the fourteen SCIM list resource classes, whose sub-resource locators
 * hand item paths to per-item resources, plus the SCIM body reader, body writer and exception
 * mapper, so requests are parsed, routed and answered in SCIM form.
 */
package branobex.rest.scim;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import branobex.rest.scim.jaxrs.SCIMExceptionMapper;
import branobex.rest.scim.jaxrs.SCIMMessageBodyReader;
import branobex.rest.scim.jaxrs.SCIMMessageBodyWriter;

/**
 * The JAX-RS application of the SCIM service: the list resources, which locate the item
 * resources, and the SCIM readers, writer and exception mapper.
 */
public class SCIMApplication extends javax.ws.rs.core.Application {

    /**
     * Classes rather than instances are returned, so the runtime constructs each resource and
     * provider itself.
     */
    @Override
    public Set<Class<?>> getClasses() {
        // A new HashSet is built on each call, so the listed order carries no meaning.
        return new HashSet<Class<?>>(Arrays.asList(
                UserListResource.class,
                ApplicationListResource.class,
                AccountListResource.class,
                EntitlementListResource.class,
                RoleListResource.class,
                WorkflowListResource.class,
                TaskResultListResource.class,
                ObjectConfigListResource.class,
                LaunchedWorkflowListResource.class,
                PolicyViolationListResource.class,
                CheckedPolicyViolationListResource.class,
                AlertListResource.class,
                SchemaListResource.class,
                ResourceTypeListResource.class,
                SCIMMessageBodyReader.class,
                SCIMMessageBodyWriter.class,
                SCIMExceptionMapper.class));
    }
}
