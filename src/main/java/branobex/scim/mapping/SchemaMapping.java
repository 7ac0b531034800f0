package branobex.scim.mapping;

import java.util.List;

/**
 * The attribute mappings of one SCIM schema, identified by its URN.
 */
public interface SchemaMapping {

    String getUrn();

    void setUrn(String urn);

    /**
     * Returns the mapping of the top level attribute with the given name, or null when there is none.
     */
    AttributeMapping getAttributePropertyMapping(String attrName);

    void addAttributePropertyMappings(List<AttributeMapping> attributeMappings);

    void setAttributeMappingList(List<AttributeMapping> attributeMappingList);
}
