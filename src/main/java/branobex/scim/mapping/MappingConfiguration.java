package branobex.scim.mapping;

import java.util.List;

import branobex.scim.common.SCIMException;
import branobex.service.scim.SCIMUtil;
import branobex.service.scim.ServerContext;
import branobex.tools.Util;

/**
 * Gives the schema and attribute mappings that tie SCIM attributes to object properties. The
 * mappings themselves come from a ConfigurationGrabber.
 */
public class MappingConfiguration {

    /**
     * Supplies the configured schema mappings.
     */
    public interface ConfigurationGrabber {
        List<SchemaMapping> grab();
    }

    private ConfigurationGrabber grabber;

    public MappingConfiguration(ConfigurationGrabber grabber) {
        this.grabber = grabber;
    }

    /**
     * Returns the configured mapping of the schema with the given URN, or null when there is none.
     */
    public SchemaMapping getSchemaPropertyMapping(String urn) {
        for (SchemaMapping mapping : Util.safeIterable(grabber.grab())) {
            if (Util.nullSafeEq(mapping.getUrn(), urn)) {
                return mapping;
            }
        }
        return null;
    }

    /**
     * Returns the mapping of an attribute path such as "userName", "name.givenName" or
     * "urn:x:User:manager.value". A path without a schema URN belongs to the core schema of the
     * resource type. Returns null when any part of the path has no mapping.
     */
    public AttributeMapping getAttributeMapping(String attrPath, String resourceType, ServerContext context)
            throws SCIMException {
        String schemaId = SCIMUtil.getSchemaId(attrPath);
        if (Util.isNullOrEmpty(schemaId)) {
            schemaId = context.getResourceType(resourceType).getSchema();
        }

        List<String> path = SCIMUtil.getAttributePath(attrPath);
        SchemaMapping schemaMapping = getSchemaPropertyMapping(schemaId);
        AttributeMapping mapping = (schemaMapping == null) ? null : schemaMapping.getAttributePropertyMapping(path.get(0));
        for (int i = 1; mapping != null && i < path.size(); i++) {
            mapping = mapping.getChildAttributeMapping(path.get(i));
        }
        return mapping;
    }
}
