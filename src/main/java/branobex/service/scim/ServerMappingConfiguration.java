/*
 * Supplies the server's SCIM schema mappings to the base MappingConfiguration. A nested grabber,
 * handed to the base class, reads a list of SchemaMapping from the configuration object named
 * SCIM_CONFIGURATION_NAME and caches it. getSchemaPropertyMapping takes a configured mapping and,
 * when the urn has an extended-attribute blueprint class, adds generated mappings for that class's
 * non-standard, non-system attributes. getExtendedAttributeMappingList builds those mappings,
 * choosing setter and query classes by object class and by whether the attribute holds an identity
 * reference. getDynamicSchemaPropertyMapping instead builds a complete mapping straight from a
 * Schema's attributes, with no stored configuration involved.
 */
package branobex.service.scim;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import branobex.api.BranoBexContext;
import branobex.object.Application;
import branobex.object.Attributes;
import branobex.object.BaseAttributeDefinition;
import branobex.object.Bundle;
import branobex.object.Configuration;
import branobex.object.Identity;
import branobex.object.Link;
import branobex.object.ManagedAttribute;
import branobex.object.ObjectAttribute;
import branobex.object.ObjectConfig;
import branobex.scim.common.Schema;
import branobex.scim.common.SchemaAttribute;
import branobex.scim.mapping.AttributeMapping;
import branobex.scim.mapping.MappingConfiguration;
import branobex.scim.mapping.SchemaMapping;
import branobex.tools.GeneralException;
import branobex.tools.Util;

/**
 * This is a class that will provide a way to add or override an existing
 * configuration map.
 *
 */
public class ServerMappingConfiguration extends MappingConfiguration {


    /**
     * Name of the configuration object that stores the SCIM configuration for
     * mapping SCIM schema properties.
     */
    static final String SCIM_CONFIGURATION_NAME = "SCIMConfiguration";

    /**
     * Name of the configuration attribute on the SCIM configuration object that
     * contains the mappings of SCIM schema properties.
     */
    static final String SCIM_CONFIGURATION_SCHEMA_MAPPINGS = "schemaPropertyMappings";


    /**
     *
     * Implementation of ConfigurationGrabber that pulls the SCIM configuration
     * object from the database.
     *
     */
    private static class ServerConfigurationGrabber
        implements MappingConfiguration.ConfigurationGrabber {

        private BranoBexContext context;
        /**
         * Stays null until a lookup finds the configuration object; if the object is missing it
         * stays null, so every later grab queries the context again.
         */
        private List<SchemaMapping> config;

        ServerConfigurationGrabber(BranoBexContext context) {
            this.context = context;
        }

        /**
         * Lazily loads the stored list on first use and returns the cached list afterwards; the
         * stored attribute value is cast to List<SchemaMapping> as it is.
         */
        public List<SchemaMapping> grab() {
            if ( config == null ) {
                try {
                    Configuration scimConfig =
                        context.getObjectByName(Configuration.class, SCIM_CONFIGURATION_NAME);
                    // With no configuration object, null is returned to the caller.
                    if ( scimConfig != null ) {
                        config =
                            (List<SchemaMapping>)scimConfig.get(SCIM_CONFIGURATION_SCHEMA_MAPPINGS);
                    }
                }
                catch (GeneralException e) {
                    // The checked GeneralException is rethrown unchecked because grab declares no
                    // exceptions.
                    throw new IllegalStateException(e);
                }
            }


            return config;
        }
    }


    /**
     * Constructor.
     *
     * @param context The BranoBexContext.
     */
    public ServerMappingConfiguration(BranoBexContext context) {
        // Only the grabber is created here; nothing is read from the context until grab is first
        // called.
        super(new ServerConfigurationGrabber(context));
    }

    @Override
    public SchemaMapping getSchemaPropertyMapping(String urn) {

        // A null from the base (no configured mapping for this urn) is returned unchanged, without
        // looking for extended attributes.
        SchemaMapping mapping = super.getSchemaPropertyMapping(urn);
        if (mapping != null) {

            // The blueprint names the object class whose extended attributes belong to this urn;
            // with no blueprint or no class, the configured mapping is returned as it is.
            ResourceTypeBuilder.ResourceTypeBlueprint bp = ResourceTypeBuilder.getExtendedAttributeBlueprint(urn);
            if (bp != null && bp.clazz() != null) {
                List<AttributeMapping> extendedMappings = getExtendedAttributeMappingList(bp.clazz(), mapping);
                if (!Util.isEmpty(extendedMappings)) {
                    // The generated mappings are added to the same SchemaMapping instance the base
                    // returned.
                    mapping.addAttributePropertyMappings(extendedMappings);
                }
            }
        }

        return mapping;
    }


    /**
     * Builds one mapping per extended attribute of objectClass that schemaMapping does not already
     * map; the result is empty when the class has no ObjectConfig or every extended attribute is
     * already mapped.
     */
    protected List<AttributeMapping> getExtendedAttributeMappingList(Class<?> objectClass, SchemaMapping schemaMapping) {

        List<AttributeMapping> extendedAttributeMappingList = new ArrayList<>();

        ObjectConfig oc = ObjectConfig.getObjectConfig(objectClass);
        if (oc != null) {
            Map<String, ObjectAttribute> oaMap = oc.getObjectAttributeMap();
            for (String key : Util.mapKeys(oaMap)) {
                ObjectAttribute attr = oaMap.get(key);
                // Standard and system attributes are skipped, so only extended attributes get
                // generated mappings.
                if (!attr.isStandard() && !attr.isSystem()) {
                    AttributeMapping mapping = schemaMapping.getAttributePropertyMapping(attr.getName());
                    if (mapping == null) {  // don't over-write whats already there
                        // build mapping
                        mapping = new AttributePropertyMapping();
                        // Marked as system-generated; the SCIM name and the object property are
                        // both the attribute name, and the value is always read through
                        // ExtendedAttributeGetter.
                        mapping.setGeneratedBySystem(true);
                        mapping.setName(attr.getName());
                        mapping.setProperty(attr.getName());
                        mapping.setGetter(ExtendedAttributeGetter.class.getName());
                        // Plain-valued attributes take this branch; identity-reference attributes
                        // get child mappings in the else branch.
                        if (!Util.nullSafeEq(BaseAttributeDefinition.TYPE_IDENTITY, attr.getType())) { // not identity reference
                            // On Identity, values are written through UserPropertySetter and
                            // searchable attributes are filtered with GenericFilterModifier.
                            if (Identity.class.equals(objectClass)) {
                                mapping.setSetter(UserPropertySetter.class.getName());
                                if (attr.isSearchable()) {
                                    mapping.setQueryClass(GenericFilterModifier.class.getName());
                                }
                            } else if (ManagedAttribute.class.equals(objectClass) || Bundle.class.equals(objectClass)||Application.class.equals(objectClass)) {
                                // For ManagedAttribute, Bundle and Application no setter is
                                // assigned; only a query class is added when the attribute is
                                // searchable.
                                if (attr.isSearchable()) {
                                    mapping.setQueryClass(GenericFilterModifier.class.getName());
                                }
                            } else if (Link.class.equals(objectClass)) {
                                // On Link, values are written through AccountPropertySetter.
                                mapping.setSetter(AccountPropertySetter.class.getName());
                                if (attr.isSearchable()) {
                                    mapping.setQueryClass(GenericFilterModifier.class.getName());
                                }

                                // Link mappings also carry a linkEdit flag set to TRUE in their
                                // attributes.
                                Attributes<String, Object> attrMap = new Attributes<>();
                                attrMap.put("linkEdit", Boolean.TRUE);
                                mapping.setAttributes(attrMap);

                            }
                        } else { // identity reference
                            // An identity reference is exposed as a complex value: the child
                            // "value" reads the referenced object's id and "displayName" its
                            // displayName.
                            AttributePropertyMapping valueMapping = new AttributePropertyMapping();
                            valueMapping.setName("value");
                            valueMapping.setProperty("id");

                            AttributePropertyMapping displayMapping = new AttributePropertyMapping();
                            displayMapping.setName("displayName");
                            displayMapping.setProperty("displayName");

                            // Only Identity and Link get a setter; any other class leaves the
                            // reference mapping without one.
                            if (Identity.class.equals(objectClass)) {
                                mapping.setSetter(UserIdentityTypePropertySetter.class.getName());
                            } else if (Link.class.equals(objectClass)) {
                                mapping.setSetter(AccountIdentityTypePropertySetter.class.getName());
                            }

                            // For Identity, filtering is pushed down to each child with a property
                            // path; for an attribute named manager, the paths are "manager.id" and
                            // "manager.displayName". Other classes put GenericFilterModifier on
                            // the parent mapping instead.
                            if (attr.isSearchable()) {
                                if (Identity.class.equals(objectClass)) {
                                    valueMapping.setQueryClass(ReferenceTypeFilterModifier.class.getName());
                                    valueMapping.addAttribute("queryClassProperty", attr.getName() + ".id");
                                    displayMapping.setQueryClass(ReferenceTypeFilterModifier.class.getName());
                                    displayMapping.addAttribute("queryClassProperty", attr.getName() + ".displayName");
                                } else {
                                    mapping.setQueryClass(GenericFilterModifier.class.getName());
                                }
                            }

                            // The "$ref" child reads the id through LocationGetter with the value
                            // "Users".
                            AttributePropertyMapping refMapping = new AttributePropertyMapping();
                            refMapping.setName("$ref");
                            refMapping.setProperty("id");
                            refMapping.setValue("Users");
                            refMapping.setGetter(LocationGetter.class.getName());


                            // identity
                            List<AttributeMapping> childAttributeMappingList = new ArrayList<>();
                            // The children are always added in the order value, displayName, $ref.
                            childAttributeMappingList.add(valueMapping);
                            childAttributeMappingList.add(displayMapping);
                            childAttributeMappingList.add(refMapping);
                            mapping.setChildAttributeMappingList(childAttributeMappingList);
                        }

                        // Only newly built mappings are added, so an existing mapping for the same
                        // name is never replaced.
                        extendedAttributeMappingList.add(mapping);
                    }
                }
            }

        }

        return extendedAttributeMappingList;
    }


    /**
     * Builds a fresh mapping for schemaId in which each top-level schema attribute maps to a
     * property of the same name, read through ExtendedAttributeGetter.
     */
    public SchemaMapping getDynamicSchemaPropertyMapping(String schemaId, Schema schema) {

        // build a schema mapping
        SchemaMapping mapping = new SchemaPropertyMapping();
        mapping.setUrn(schemaId);

        // now lets build the schema child attributes
        List<AttributeMapping> dynamicAttributeMappingList = new ArrayList<>();
        for (SchemaAttribute scimAttribute : schema.getAttributes()) {
            AttributePropertyMapping attrMapping = new AttributePropertyMapping();
            attrMapping.setName(scimAttribute.getName());
            attrMapping.setProperty(scimAttribute.getName());
            attrMapping.setGetter(ExtendedAttributeGetter.class.getName());

            // An attribute with no sub-attributes gets a simple AccountPropertySetter; a complex
            // one gets AccountIdentityTypePropertySetter plus one child mapping per sub-attribute.
            if (Util.isEmpty(scimAttribute.getSubAttributes())) {
                attrMapping.setSetter(AccountPropertySetter.class.getName());
            } else {
                attrMapping.setSetter(AccountIdentityTypePropertySetter.class.getName());

                // now lets loop through sub attributes to build the child attributes
                List<AttributeMapping> subAttributeMappingList = new ArrayList<>();
                for (SchemaAttribute subAttr : Util.safeIterable(scimAttribute.getSubAttributes())) {

                    AttributeMapping subAttrMapping = new AttributePropertyMapping();
                    String subAttrName = subAttr.getName();
                    subAttrMapping.setName(subAttr.getName());

                    // "value" and "$ref" map to the id property ("$ref" also gets LocationGetter
                    // and "Users"), and "displayName" maps to displayName; any other sub-attribute
                    // gets a child mapping with a name but no property.
                    if ("value".equals(subAttrName)) {
                        subAttrMapping.setProperty("id");
                    } else if ("$ref".equals(subAttrName)) {
                        subAttrMapping.setProperty("id");
                        subAttrMapping.setValue("Users");
                        subAttrMapping.setGetter(LocationGetter.class.getName());
                    } else if ("displayName".equals(subAttrName)) {
                        subAttrMapping.setProperty("displayName");
                    }

                    subAttributeMappingList.add(subAttrMapping);
                }

                attrMapping.setChildAttributeMappingList(subAttributeMappingList);
            }

            dynamicAttributeMappingList.add(attrMapping);
        }

        // The list is set even when the schema has no attributes, giving a mapping with an empty
        // attribute list.
        mapping.setAttributeMappingList(dynamicAttributeMappingList);

        return mapping;
    }
}
