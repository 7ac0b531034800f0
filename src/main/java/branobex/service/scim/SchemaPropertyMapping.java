package branobex.service.scim;

import java.util.ArrayList;
import java.util.List;

import branobex.scim.mapping.AttributeMapping;
import branobex.scim.mapping.SchemaMapping;
import branobex.tools.Util;
import branobex.tools.xml.AbstractXmlObject;
import branobex.tools.xml.SerializationMode;
import branobex.tools.xml.XMLClass;
import branobex.tools.xml.XMLProperty;

/**
 * The attribute property mappings of one SCIM schema, stored in the SCIMConfiguration under
 * schemaPropertyMappings:
 * <schemaPropertyMapping>
 *    <urn>urn of the schema</urn>
 *    <attributePropertyMapping> ... one per attribute </attributePropertyMapping>
 * </schemaPropertyMapping>
 */
@XMLClass
public class SchemaPropertyMapping extends AbstractXmlObject implements SchemaMapping {

    private String urn;
    private List<AttributeMapping> attributeMappingList;

    @XMLProperty
    public String getUrn() {
        return urn;
    }

    public void setUrn(String urn) {
        this.urn = urn;
    }

    @XMLProperty(mode = SerializationMode.INLINE_LIST_UNQUALIFIED)
    public List<AttributeMapping> getAttributeMappingList() {
        return attributeMappingList;
    }

    public void setAttributeMappingList(List<AttributeMapping> attributeMappingList) {
        this.attributeMappingList = attributeMappingList;
    }

    /**
     * Returns the first mapping whose name equals the given one, or null when none match.
     */
    public AttributeMapping getAttributePropertyMapping(String name) {
        for (AttributeMapping mapping : Util.safeIterable(attributeMappingList)) {
            if (Util.nullSafeEq(mapping.getName(), name)) {
                return mapping;
            }
        }
        return null;
    }

    /**
     * Appends the given mappings, creating the list on first use.
     */
    public void addAttributePropertyMappings(List<AttributeMapping> mappings) {
        if (attributeMappingList == null) {
            attributeMappingList = new ArrayList<AttributeMapping>();
        }
        attributeMappingList.addAll(mappings);
    }
}
