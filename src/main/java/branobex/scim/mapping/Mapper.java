package branobex.scim.mapping;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import branobex.scim.common.ComplexValue;
import branobex.scim.common.ErrorResponse;
import branobex.scim.common.Metadata;
import branobex.scim.common.MultiValue;
import branobex.scim.common.Resource;
import branobex.scim.common.ResourceType;
import branobex.scim.common.SCIMException;
import branobex.scim.common.SCIMValue;
import branobex.scim.common.Schema;
import branobex.scim.common.SchemaAttribute;
import branobex.scim.common.SimpleValue;
import branobex.service.scim.SCIMBadRequestException;
import branobex.service.scim.ServerContext;
import branobex.service.scim.mapping.ObjectUtilAdapter;
import branobex.tools.GeneralException;
import branobex.tools.Util;

/**
 * Builds the branobex.scim.common.Resource that will be serialized when executing a SCIM request
 */
public class Mapper {

    private static final Log log = LogFactory.getLog(Mapper.class);

    protected ServerContext scimContext;

    protected MappingConfiguration mappingConfig;

    protected ObjectUtilAdapter objectUtilAdapter;

    public Mapper(ServerContext scimContext, MappingConfiguration mappingConfig, ObjectUtilAdapter objectUtilAdapter) {
        this.scimContext = scimContext;
        this.mappingConfig = mappingConfig;
        this.objectUtilAdapter = objectUtilAdapter;
    }

    /**
     * Build a Resource which will be returned as a result of executing a SCIM request.
     * @param object Object to use for building the Resource
     * @param resourceType Resource Type of requests object
     * @param attributes Optional comma separated list of attributes to include
     * @param excludedAttributes Optional comma separated list of attributes to exclude
     */
    public Resource build(Object object, String resourceType, String attributes, String excludedAttributes)
            throws SCIMException, GeneralException {
        List<String> includes = Util.csvToList(attributes);
        List<String> excludes = Util.csvToList(excludedAttributes);
        // An unknown resource type yields an empty Resource rather than an error.
        Resource resource = new Resource();
        ResourceType type = scimContext.getResourceType(resourceType);
        if(type!=null) {
            String coreSchemaId = type.getSchema();

            //First build base resource type
            ComplexValue complex = build(object, coreSchemaId, true, includes, excludes);
            resource.addValue(coreSchemaId, complex);

            List<ResourceType.SchemaExtension> extensions = type.getSchemaExtensions();
            for(ResourceType.SchemaExtension extension : Util.safeIterable(extensions)) {
                //Next build extension resource types

                String extensionId = extension.getSchema();
                // Extensions are built with isCoreSchema false, so includes and excludes only
                // match their attributes by the fully qualified "schemaId:name" form.
                ComplexValue extComplex = build(object, extensionId, false, includes, excludes);
                resource.addValue(extensionId, extComplex);
            }
            setResourceType(type, resource);
        }

        return resource;
    }

    /**
     * Build a SCIMValue for the object given the schemaId
     */
    public ComplexValue build(Object object, String schemaId,
                                  boolean isCoreSchema, List<String> includes, List<String> excludes)
            throws SCIMException, GeneralException {
        Schema schema = scimContext.getSchema(schemaId);
        ComplexValue complex = new ComplexValue();

        // The configuration is read again for every schema built. Every core and extension schema
        // of the resource type needs an entry, because a missing URN gives a null mapping here.
        SchemaMapping schemaMapping = getSchemaMapping(schemaId, schema);

        for(SchemaAttribute scimAttribute : schema.getAttributes()) {
            //shouldReturn returns true when property has Returned.ALWAYS or when
            //includes contains the attributes name
            if(shouldReturnAttribute(schemaId, isCoreSchema, scimAttribute, includes, excludes)) {
                // The mapping may be null. buildAttribute returns null only for a null object, so
                // an unmapped simple attribute is still added as a SimpleValue wrapping null.
                AttributeMapping attributePropertyMapping
                        = schemaMapping.getAttributePropertyMapping(scimAttribute.getName());

                SCIMValue scimValue = buildAttribute(schemaId, scimAttribute, object, attributePropertyMapping);
                if(scimValue!=null) {
                    complex.setValue(scimAttribute.getName(), scimValue);
                }
            }
        }
        // meta bypasses shouldReturnAttribute, so includes and excludes never remove it. Its child
        // list must be present whenever a meta mapping exists.
        AttributeMapping attributePropertyMapping
                = schemaMapping.getAttributePropertyMapping("meta");
        if(attributePropertyMapping!=null) {
            Metadata meta = new Metadata();
            for(AttributeMapping metaAttrMapping : attributePropertyMapping.getChildAttributeMappingList()) {
                // A null attribute definition forces the SimpleValue branch, so each meta child is
                // a flat value.
                SCIMValue metaAttrValue = buildAttribute(schemaId, null, object, metaAttrMapping);
                meta.setValue(metaAttrMapping.getName(), metaAttrValue);
            }
            complex.setValue("meta", meta);
        }

        return complex;
    }

    /**
     * Build an individual SCIMValue of an attribute for a SCIMObject 
     * @param schemaId     Schema ID for the attribute being set
     * @param attrDef      The SCIM Schema Attribute definition
     * @param object       BranoBexObject with the data for building the attribute
     * @param mapping      The attribute property mapping too aid in building the value
     * @return SCIMValue that will represent the attribute
     * @throws GeneralException
     * @throws SCIMException
     */
    @SuppressWarnings("unchecked")
    private SCIMValue buildAttribute(String schemaId, SchemaAttribute attrDef, Object object,
                       AttributeMapping mapping)
            throws GeneralException, SCIMException {

        if(object==null) {
            return null;
        }
        SCIMValue attr = null;
        String getterClass = (mapping==null) ? null : mapping.getGetter();
        String value = (mapping==null) ? null : mapping.getValue();
        String property = (mapping==null) ? null : mapping.getProperty();

        Object propertyValue = null;
        // Precedence is getter first, then a non-null literal value, then property. With none of
        // these the value stays null.
        if(Util.isNullOrEmpty(getterClass)) {
            if(value !=null) {
                propertyValue= value;
            } else if(Util.isNotNullOrEmpty(property)) {
                propertyValue = objectUtilAdapter.getPropertyValue(object, property);
            }
        } else {
            //if the getter class is set true, then look up attribute somehow using the class that implements
            //AttributePropertyGetter, the scimContext the attrMapping to find any additional data
            try {
                // A new getter instance is created per value. Any failure, including one thrown
                // inside getAttributeValue, is turned into a 500.
                Class<AttributePropertyGetter> cls = (Class<AttributePropertyGetter>)Class.forName(getterClass);
                AttributePropertyGetter obj = cls.newInstance();

                propertyValue = obj.getAttributeValue(object, mapping, scimContext);
            } catch (Exception e) {
                log.error("Unable to get property value from getter class:" + getterClass, e);
                throw new SCIMException("Unable to get property value using getter class:" + getterClass,
                        500);
            }
        }

        if(attrDef!=null && (attrDef.isMultiValued() || (SchemaAttribute.Type.COMPLEX.equals(attrDef.getType())))) {
            // Without sub-attribute definitions the value is wrapped as-is, even if it is a List.
            if(Util.isEmpty(attrDef.getSubAttributes())) {
                //Simple object in Multi Value, just return the value
                attr = new SimpleValue(propertyValue);
            } else {
                // An attribute mapped only through its children reads them from the object itself.
                // For example, a complex name whose children map givenName and familyName to
                // properties of the object.
                if(propertyValue==null && Util.isNullOrEmpty(property) && Util.isNullOrEmpty(getterClass)) {
                    //If not mapped to something, and no sub attributes mapped then pass through context
                    propertyValue = object;
                }

                if(attrDef.isMultiValued()) {
                    // A single value is wrapped into a one-element list so that it produces a
                    // one-entry MultiValue.
                    if(!(propertyValue instanceof List)) {
                        propertyValue = Util.asList(propertyValue);
                    }
                    attr = new MultiValue();
                    List childObjectList = (List)propertyValue;
                    for(Object childObject : childObjectList) {
                        // Every element is built with the same parent mapping, so each element's
                        // children are read from that element.
                        SCIMValue childAttrValue = buildChildAttribute(schemaId, attrDef, childObject, mapping);

                        ((MultiValue)attr).addValue(childAttrValue);

                    }
                } else {
                    attr = buildChildAttribute(schemaId, attrDef, propertyValue, mapping);
                }
            }
        } else {
            attr = new SimpleValue(propertyValue);
        }

        return attr;
    }

    /**
     * Build an individual SCIMValue of an attribute for a SCIMObject
     * @param schemaId     Schema ID for the attribute being set
     * @param attrDef      The SCIM Schema Attribute definition
     * @param childObject  Childobject with the data for building the attribute
     * @param mapping      The attribute property mapping to aid in building the value
     * @return SCIMValue that will represent the attribute
     * @throws GeneralException
     * @throws SCIMException
     */
    private SCIMValue buildChildAttribute(String schemaId, SchemaAttribute attrDef, Object childObject,
                                          AttributeMapping mapping)
            throws GeneralException, SCIMException {
        // Sub-attributes with no child mapping are left out of the result. The mapping must be
        // non-null on this path.
        ComplexValue childAttrValue = new ComplexValue();
        // Process sub attributes too.
        for(SchemaAttribute childAttribute : attrDef.getSubAttributes()) {
            AttributeMapping childMapping = mapping.getChildAttributeMapping(childAttribute.getName());

            if(childMapping!=null) {
                SCIMValue scimValue = buildAttribute(schemaId, childAttribute, childObject, childMapping);

                if(scimValue!=null) {
                    childAttrValue.setValue(childAttribute.getName(), scimValue);
                }
            }
        }
        return childAttrValue;
    }

    /**
     * Determines if the attribute should be returned based on the passed in includes, excludes, and Returned values.
     * @param schemaId - Schema Id of the attribute
     * @param isCoreSchema - if true then the attribute will be part of the core schema
     * @param attrDef - Attribute definition
     * @param includes - SCIM includes
     * @param excludes - SCIM excludes
     * @return true if should return the attribute
     */
    private boolean shouldReturnAttribute(String schemaId, boolean isCoreSchema, SchemaAttribute attrDef,
                                          List<String> includes, List<String> excludes) {

        // The order of checks matters. NEVER beats everything and ALWAYS beats excludes. REQUEST
        // needs an explicit include. When includes are given, excludes are never consulted. Core
        // attributes match by bare name or by full name, extension attributes only by full name.
        // For example, schema S with attribute userName matches "userName" or "S:userName".
        if(SchemaAttribute.Returned.NEVER.equals(attrDef.getReturned())) {
            return false;
        }

        if(SchemaAttribute.Returned.ALWAYS.equals(attrDef.getReturned())) {
            return true;
        }

        String name = attrDef.getName();
        String fullname = schemaId + ":" + name;

        if(SchemaAttribute.Returned.REQUEST.equals(attrDef.getReturned())) {
            if(Util.isEmpty(includes)) {
                return false;
            } else if(isCoreSchema && includes.contains(name)) {
                return true;
            } else if(includes.contains(fullname)) {
                return true;
            }

            return false;
        }

        //Some attributes may have name set to other, or url
        if(!Util.isEmpty(includes)) {
            if(isCoreSchema && includes.contains(name)) {
                return true;
            } else if(includes.contains(fullname)) {
                return true;
            } else {
                return false;
            }
        }

        if (!Util.isEmpty(excludes)) {
            if(isCoreSchema && excludes.contains(name)) {
                return false;
            } else if(excludes.contains(fullname)) {
                return false;
            } else {
                return true;
            }
        }
        return true;
    }

    /**
     * Set the schemas of the resource, the core schema of the type first, then each extension
     * that holds a value, and the resource type of its meta.
     * @param type      ResourceType of the resource
     * @param resource  Resource built for that type
     */
    public void setResourceType(ResourceType type, Resource resource) {
        List<String> schemas = new ArrayList<String>();
        schemas.add(type.getSchema());
        for(ResourceType.SchemaExtension extension : Util.safeIterable(type.getSchemaExtensions())) {
            ComplexValue extComplex = resource.get(extension.getSchema());
            if(extComplex!=null && !extComplex.isEmpty()) {
                schemas.add(extension.getSchema());
            }
        }
        resource.setSchemas(schemas);

        ComplexValue core = resource.get(type.getSchema());
        if(core!=null && core.get("meta") instanceof Metadata) {
            ((Metadata)core.get("meta")).setResourceType(type.getName());
        }
    }

    /**
     * Return the SchemaMapping of the schema with the given id from the mapping configuration.
     */
    public SchemaMapping getSchemaMapping(String schemaId, Schema schema) {
        return mappingConfig.getSchemaPropertyMapping(schemaId);
    }

    /**
     * Apply all the data in the resource into the object
     * @param resourceType ResourceType of the resource
     * @param resource     SCIMValue
     * @param object       BranoBexObject to apply the data into
     * @throws SCIMException
     */
    public void apply(String resourceType, Resource resource, Object object)
            throws SCIMException {

        // An unknown resource type makes apply a no-op. A schema missing from the resource reaches
        // applySchema as null, and every attribute of that schema is then treated as absent.
        ResourceType type = scimContext.getResourceType(resourceType);
        if(type!=null) {
            String coreSchemaId = type.getSchema();

            //First build base resource type
            applySchema(object, coreSchemaId, resource.get(coreSchemaId));


            List<ResourceType.SchemaExtension> extensions = type.getSchemaExtensions();
            for(ResourceType.SchemaExtension extension : Util.safeIterable(extensions)) {
                //Next build extension resource types

                String extensionId = extension.getSchema();
                applySchema(object, extensionId, resource.get(extensionId));

            }

        }
    }

    /**
     * Apply values given a schemaId, an object and an optional schemaValue
     * @param object       BranoBexObject to apply the data into
     * @param schemaId     Schema ID of the attribute being applied
     * @param schemaValue  Complex Value containing extra data
     * @throws SCIMException
     */
    protected void applySchema(Object object,
                                                     String schemaId, ComplexValue schemaValue)
            throws SCIMException {
        Schema schema = scimContext.getSchema(schemaId);

        SchemaMapping schemaMapping = getSchemaMapping(schemaId, schema);

        for(SchemaAttribute scimAttribute : schema.getAttributes()) {
            AttributeMapping attributePropertyMapping
                    = schemaMapping.getAttributePropertyMapping(scimAttribute.getName());

            // If attribute is not immutable it will be read/write so send an update. Note
            // that writeOnly attributes will be detectable because they will have a mapped
            // property that will not be serialized into objects so it will appear to the
            // apply() method that the value in the object will become null and an update
            // command will be sent to delete it.
            String scimAttributeName = scimAttribute.getName();

            // Absent attributes are applied as null. This gives replace semantics: a mapped
            // readWrite attribute missing from the request has null passed to its setter.
            SCIMValue attrValue = schemaValue!=null ? schemaValue.get(scimAttributeName) : null;
            // The required check runs before the mutability check. A required attribute that is
            // missing or empty is rejected even when it is readOnly or immutable. A schema the
            // request leaves out (an optional extension) has no required attributes to check.
            if(scimAttribute.isRequired() && schemaValue != null && (attrValue == null || attrValue.isEmpty())) {
                throw new SCIMBadRequestException("Attribute '" + scimAttributeName + "' is required",
                        ErrorResponse.ScimType.INVALID_VALUE);
            } else if(!SchemaAttribute.Mutability.readWrite.equals(scimAttribute.getMutability()) &&
                    !SchemaAttribute.Mutability.writeOnly.equals(scimAttribute.getMutability())) {

                // Mutabilities other than readWrite, writeOnly and immutable are skipped here, so
                // readOnly input is ignored without error. An immutable attribute with no setter
                // is also ignored. An immutable attribute needs a non-null mapping.
                if(SchemaAttribute.Mutability.immutable.equals(scimAttribute.getMutability())) {
                    //if the setter class is set true, then apply the attribute using the associated
                    //AttributePropertySetter. Custom setters can do three things:
                    //   1. Validate that the values can be set into the object
                    //   2. Set the values into the object
                    //   3. Set any other values in the object based on the value of this attribute
                    String setterClass = attributePropertyMapping.getSetter();
                    if(Util.isNotNullOrEmpty(setterClass)) {

                        Class cls = null;
                        Object setter = null;

                        try {
                            cls = Class.forName(setterClass);
                            setter = cls.newInstance();
                        } catch (Exception e) {
                            log.error("Unable to load property setter class:" + setterClass, e);
                            throw new SCIMException("Unable to load property setter class setter class:" + setterClass,
                                    500);

                        }

                        if(setter instanceof ImmutableAttributePropertySetter) {
                            try {
                                Object currentValue = ((ImmutableAttributePropertySetter)setter).getCurrentValue(object, attributePropertyMapping, scimContext);

                                Object rawValue = getRawValue(attrValue);
                                // Empty current value and non-empty new value: set it. Equal values,
                                // or both empty: do nothing. A non-empty current value that differs,
                                // including a request that empties it: reject with a 400 mutability
                                // error. Lists compare regardless of order, so current ["a","b"] and
                                // new ["b","a"] are accepted unchanged.
                                if(isEmptyOrNull(currentValue) && !isEmptyOrNull(rawValue)) {
                                    ((ImmutableAttributePropertySetter)setter).setPropertyValue(object, attributePropertyMapping, scimContext, rawValue);
                                } else if(!isEmptyOrNull(currentValue) && !isSame(currentValue, rawValue)) {
                                    throw new SCIMException("Immutable Attribute:" + scimAttribute.getName() + " can't be changed.",
                                            400, ErrorResponse.ScimType.MUTABILITY);
                                }
                            } catch (GeneralException e) {
                                throw new SCIMException(e);
                            }
                        } else {
                            // Immutable attributes need getCurrentValue for the comparison above,
                            // so a plain AttributePropertySetter is refused.
                            throw new SCIMException("Setter for immutable attribute:" + scimAttribute.getName() + " must implement " +
                                    "ImmutableAttributePropertySetter.");
                        }
                    }

                }

            } else {
                applyAttribute(schemaId, scimAttribute, object, attributePropertyMapping, attrValue);
            }
        }
    }

    private boolean isSame(Object currentValue, Object rawValue) {
        if(currentValue instanceof List && rawValue instanceof List) {
            // Lists compare as equal when they hold the same elements in any order. Any other
            // pairing, including a List against a non-List, uses nullSafeEq.
            return Util.orderInsensitiveEquals((List)currentValue, (List)rawValue);
        }
        // A complex reference such as {value: id, ...} against its current id compares by "value".
        if(rawValue instanceof Map && !(currentValue instanceof Map)) {
            return Util.nullSafeEq(currentValue, ((Map)rawValue).get("value"));
        }
        return Util.nullSafeEq(currentValue, rawValue);
    }

    /** Return true if the value is null or an empty string, list or map **/
    @SuppressWarnings("rawtypes")
    private boolean isEmptyOrNull(Object currentValue) {
        // Only null and empty strings, lists and maps count as empty. Numbers and booleans,
        // including false, never do.
        if(currentValue==null) {
            return true;
        }
        if(currentValue instanceof String) {
            return Util.isEmpty((String)currentValue);
        }

        if(currentValue instanceof List) {
            return Util.isEmpty((List)currentValue);
        }

        if(currentValue instanceof Map) {
            return Util.isEmpty((Map)currentValue);
        }

        return false;
    }


    /**
    * Fill the object with the new values
    */
    private void applyAttribute(String schemaId, SchemaAttribute scimAttribute, Object object,
                                AttributeMapping mapping, SCIMValue attrValue)
            throws SCIMException {

        // An attribute with no mapping is ignored on write.
        if(mapping == null || scimAttribute == null) {
            return;
        }

        String setterClass = mapping.getSetter();
        // The setter runs before the child mappings below. An attribute can have both, and both
        // are applied.
        if(Util.isNotNullOrEmpty(setterClass)) {

            AttributePropertySetter obj = null;

            try {
                Class<AttributePropertySetter> cls = (Class<AttributePropertySetter>)Class.forName(setterClass);
                obj = cls.newInstance();
            } catch (Exception e) {
                log.error("Unable to set property value using setter class:" + setterClass, e);
                throw new SCIMException("Unable to set property value using setter class:" + setterClass,
                        500);

            }

            // The setter receives plain Java values, not SCIMValue wrappers.
            Object rawValue = getRawValue(attrValue);

            try {
                obj.setPropertyValue(object, mapping, scimContext, rawValue);
            } catch (GeneralException e) {
                // Only GeneralException becomes a 400. A SCIMException from the setter propagates
                // unchanged.
                throw new SCIMBadRequestException("Unable to set property value using setter class:" +
                        setterClass + ", with value:" + rawValue, ErrorResponse.ScimType.INVALID_VALUE);
            }
        }


        if(!Util.isEmpty(scimAttribute.getSubAttributes())) {
            if(scimAttribute.isMultiValued()) {
                // Each element is applied in turn to the same object, so a child mapping's setter
                // is called once per element. Elements that are not ComplexValue are skipped.
                if(attrValue!=null && attrValue.getValue()!=null) {
                    // A non-MultiValue value for a multi-valued attribute applies nothing to the
                    // children.
                    if(attrValue instanceof MultiValue) {
                        List<SCIMValue> childObjectList = ((MultiValue)attrValue).getValues();
                        for(SCIMValue childObject : Util.safeIterable(childObjectList)) {

                            for(SchemaAttribute childAttribute : Util.safeIterable(scimAttribute.getSubAttributes())) {
                                AttributeMapping childMapping
                                        = mapping.getChildAttributeMapping(childAttribute.getName());

                                if(childMapping!=null && childObject instanceof ComplexValue)  {
                                    SCIMValue childValue = ((ComplexValue)childObject).get(childAttribute.getName());
                                    applyAttribute(schemaId, scimAttribute, object,
                                           childMapping, childValue);
                                }
                            }
                        }
                    }
                } else {
                    // No value given, so apply null to every mapped child attribute
                    for(SchemaAttribute childAttribute : Util.safeIterable(scimAttribute.getSubAttributes())) {
                        AttributeMapping childMapping
                                = mapping.getChildAttributeMapping(childAttribute.getName());

                        if(childMapping!=null) {
                            applyAttribute(schemaId, scimAttribute, object,
                                    childMapping, null);
                        }
                    }
                }

            } else {
                // For a single complex attribute, a null value clears every mapped child. A
                // non-complex value is ignored.
                if(SchemaAttribute.Type.COMPLEX.equals(scimAttribute.getType())) {

                    for(SchemaAttribute childAttribute : Util.safeIterable(scimAttribute.getSubAttributes())) {
                        AttributeMapping childMapping
                                = mapping.getChildAttributeMapping(childAttribute.getName());

                        if(childMapping!=null) {
                            if(attrValue==null) {
                                applyAttribute(schemaId, scimAttribute, object,
                                        childMapping, null);
                            } else if(attrValue instanceof ComplexValue) {
                                SCIMValue childValue = ((ComplexValue)attrValue).get(childAttribute.getName());
                                applyAttribute(schemaId, scimAttribute, object,
                                        childMapping, childValue);
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * Extract raw value
     * @param attrValue
     * @return
     */
    @SuppressWarnings("unchecked")
    private Object getRawValue(SCIMValue attrValue) {
        // Converts recursively to plain Java values. A MultiValue becomes an ArrayList and a
        // ComplexValue becomes a HashMap of name to raw value. For example, a MultiValue of two
        // ComplexValues each holding value "x" becomes a list of two maps {value=x}. The HashMap
        // does not keep sub-attribute order.
        if(attrValue==null) {
            return null;
        }

        if(attrValue instanceof MultiValue) {
            List<Object> value = new ArrayList<Object>();
            for(Object child : Util.safeIterable(((MultiValue)attrValue).getValues())) {
                if(child instanceof SCIMValue) {
                    value.add(getRawValue((SCIMValue)child));
                } else {
                    value.add(child);
                }
            }
            return value;
        } else if(attrValue instanceof ComplexValue) {
            Map<String, Object> map = new HashMap<String, Object>();

            // A ComplexValue's value is expected to be a map from sub-attribute name to SCIMValue.
            Map<String, SCIMValue> values = (Map<String, SCIMValue>) attrValue.getValue();
            for(String key : Util.safeIterable(values.keySet())) {
                map.put(key, getRawValue(values.get(key)));
            }
            return map;
        }

        return attrValue.getValue();
    }

}
