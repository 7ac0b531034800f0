/*
 * Looks up the SCIM schema property mappings stored in a named Configuration object and, for the
 * user schema, adds default mappings for Identity's extended attributes. getSchemaPropertyMapping
 * reads the mapping list from the configuration, picks the first entry whose urn matches, and for
 * the user urn calls getExtendedAttributeMappingList to build mappings for custom attributes that
 * have none yet. Each generated mapping gets a getter class, a setter chosen by the attribute's
 * type, and a query class when the attribute is searchable. Identity-typed attributes also get
 * value, displayName and $ref child mappings.
 */
package branobex.service.scim;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import branobex.api.BranoBexContext;
import branobex.object.Configuration;
import branobex.object.Identity;
import branobex.object.ObjectAttribute;
import branobex.object.ObjectConfig;
import branobex.tools.GeneralException;
import branobex.tools.Util;

public class ScimConfiguration {

    public static final String SCIM_CONFIGURATION_NAME = "SCIMConfiguration";
    public static final String SCIM_CONFIGURATION_SCHEMA_MAPPINGS = "schemaPropertyMappings";

    private BranoBexContext context;

    public ScimConfiguration(BranoBexContext context) {
        this.context = context;
    }

    /**
     * Given a URN returns schema property mappings that are used to map the scim schemas to IdentityIQ Objects.
     * @param urn - ID of the schema
     * @return SchemaPropertyMapping if the URN is found in the scim configuration, null otherwise
     * @throws GeneralException
     */
    public SchemaPropertyMapping getSchemaPropertyMapping(String urn) throws GeneralException {
        // If no configuration with this name exists, the method falls through and returns null.
        Configuration scimConfig = context.getObjectByName(Configuration.class,
                SCIM_CONFIGURATION_NAME);

        if(scimConfig!=null) {
            List<SchemaPropertyMapping> schemaPropertyMappingList
                    = (List)scimConfig.get(SCIM_CONFIGURATION_SCHEMA_MAPPINGS);
            for(SchemaPropertyMapping mapping : Util.safeIterable(schemaPropertyMappingList)) {
                // The first mapping with a matching urn is returned, so any later duplicates for
                // the same urn are ignored.
                if(Util.nullSafeEq(mapping.getUrn(), urn)) {

                    // For user schema add any custom extended attributes
                    if(Util.nullSafeEq(urn, "urn:ietf:params:scim:schemas:branobex:1.0:User")) {
                        // Extended attribute mappings are only merged for the user schema urn;
                        // every other urn returns the configured mapping unchanged.
                        List<AttributePropertyMapping> extendedMappings = getExtendedAttributeMappingList(Identity.class, mapping);
                        if(!Util.isEmpty(extendedMappings)) {
                            // The generated mappings are added to the mapping object read from the
                            // configuration before it is returned.
                            mapping.addAttributePropertyMappings(extendedMappings);
                        }
                    }

                    return mapping;
                }
            }
        }
        return null;
    }

    public List<AttributePropertyMapping> getExtendedAttributeMappingList(Class objectClass,
                                                                          SchemaPropertyMapping schemaMapping) {
        List<AttributePropertyMapping> extendedAttributeMappingList = new ArrayList<AttributePropertyMapping>();

        ObjectConfig oc = ObjectConfig.getObjectConfig(objectClass);
        if (oc != null) {
            Map<String,ObjectAttribute> oaMap = oc.getObjectAttributeMap();
            for (String key : Util.mapKeys(oaMap)) {
                ObjectAttribute attr = oaMap.get(key);
                // Only custom attributes qualify: standard and system attributes are skipped.
                if(!attr.isStandard() && !attr.isSystem()) {
                    AttributePropertyMapping mapping = schemaMapping.getAttributePropertyMapping(attr.getName());
                    // A mapping already configured under the attribute's name takes precedence, so
                    // a default is generated only for attributes left unmapped.
                    if(mapping==null) {
                        //If no mapping exists for the attribute then create a default one
                        mapping = new AttributePropertyMapping();
                        // The flag separates these defaults from mappings written in the
                        // configuration.
                        mapping.setGeneratedBySystem(true);
                        mapping.setName(attr.getName());
                        mapping.setProperty(attr.getName());
                        mapping.setGetter(UserExtendedAttributeGetter.class.getName());

                        // Attributes of any type other than identity map to a single property
                        // value with the plain user setter. Identity-typed attributes instead
                        // become complex values built from child mappings.
                        if(!Util.nullSafeEq(ObjectAttribute.TYPE_IDENTITY, attr.getType())) {
                            //Account for extended attribute maps to basic type
                            mapping.setSetter(UserPropertySetter.class.getName());

                            if(attr.isSearchable()) {
                                mapping.setQueryClass(GenericFilterModifier.class.getName());
                            }

                        } else {
                            mapping.setSetter(UserIdentityTypePropertySetter.class.getName());

                            AttributePropertyMapping valueMapping = new AttributePropertyMapping();
                            valueMapping.setName("value");
                            valueMapping.setProperty("id");

                            if(attr.isSearchable()) {
                                valueMapping.setQueryClass(IdentityTypeFilterModifier.class.getName());
                                // The query property points at a sub-property of the attribute.
                                // For example, an attribute named "manager" gives "manager.id",
                                // and the displayName child below gives "manager.displayName".
                                valueMapping.addAttribute(AttributePropertyMapping.ATT_QUERY_CLASS_PROPERTY,
                                        attr.getName() + ".id");
                            }

                            AttributePropertyMapping displayMapping = new AttributePropertyMapping();
                            displayMapping.setName("displayName");
                            displayMapping.setProperty("displayName");

                            if(attr.isSearchable()) {
                                displayMapping.setQueryClass(IdentityTypeFilterModifier.class.getName());
                                displayMapping.addAttribute(AttributePropertyMapping.ATT_QUERY_CLASS_PROPERTY,
                                        attr.getName() + ".displayName");
                            }

                            AttributePropertyMapping refMapping = new AttributePropertyMapping();
                            refMapping.setName("$ref");
                            refMapping.setProperty("id");
                            // A getter is set on this mapping, so the Mapper does not return
                            // "Users" as a literal. The getter can read the literal through the
                            // mapping.
                            refMapping.setValue("Users");
                            refMapping.setGetter(LocationGetter.class.getName());

                            List<AttributePropertyMapping> childAttributeMappingList =
                                    new ArrayList<AttributePropertyMapping>();
                            childAttributeMappingList.add(valueMapping);
                            childAttributeMappingList.add(displayMapping);
                            childAttributeMappingList.add(refMapping);

                            // The child names match the sub-attributes that the Mapper looks up by
                            // name when it builds or applies the complex value.
                            mapping.setChildAttributeMappingList(childAttributeMappingList);
                        }

                        extendedAttributeMappingList.add(mapping);
                    }
                }
            }
        }

        // The list is empty when the class has no ObjectConfig or when every custom attribute
        // already has a mapping.
        return extendedAttributeMappingList;
    }
}
