package branobex.service.scim;

import java.util.List;

import branobex.object.Attributes;
import branobex.scim.mapping.AttributeMapping;
import branobex.tools.Util;
import branobex.tools.xml.AbstractXmlObject;
import branobex.tools.xml.SerializationMode;
import branobex.tools.xml.XMLClass;
import branobex.tools.xml.XMLProperty;

/**
 * SystemConfig are stored in this format
 * <featurePropertyMappings>
   <!-- define property mapping for each urn if needed -->
   <attributePropertyMapping>
      <name>name of attribute, possibly the name of one of the top level scim
      attributes, or for an extended attribute, 
      it could be synthetic attribute containing the all the complex sub attributes
      </name>
      <property>identity object property to get/set the value</property>
      <!-- can refer to the same or different schema, default to the same schemas id -->
      <getter>Java class name of attribute value getter implements AttributePropertyGetter</getter>
      <setter>Java class name of attribute value setter implements AttributePropertySetter</setter>
      <queryClass>Class name used to modify the IdentityQueryService Filter(s)</queryClass>
      <childAttributeMapping>
      ... child attribute property mapping
      </childAttributeMapping>
      <attributes>
      <atributes>
     </attributePropertyMapping> 
 * </featurePropertyMappings>
 */
@XMLClass
public class AttributePropertyMapping extends AbstractXmlObject implements AttributeMapping {

    private String name;
    private String property;
    /**
     * Literal returned by the Mapper when no getter is set. A non-null value takes precedence
     * over property. When a getter is set, the literal is only seen by the getter through this
     * mapping.
     */
    private String value;
    private String getter;
    private String queryClass;
    private String setter;
    private List<AttributeMapping> childAttributeMappingList;
    private Attributes<String, Object> config;
    /**
     * True only for the default mappings that ScimConfiguration creates for extended attributes
     * with no configured mapping.
     */
    private boolean generatedBySystem = false;

    public static final String ATT_ERROR_ON_MULTIPLE_VALUES = "errorOnMultipleValues";

    /**
     * Key in the attributes map that names the query property, for example "manager.id" for an
     * identity-typed extended attribute called manager.
     */
    public static final String ATT_QUERY_CLASS_PROPERTY = "queryClassProperty";

    @XMLProperty
    public String getName() {
            return name;
    }

    public void setName(String name) {
            this.name = name;
    }

    @XMLProperty
    public String getProperty() {
            return property;
    }

    public void setProperty(String property) {
            this.property = property;
    }
    @XMLProperty
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
    @XMLProperty
    public String getGetter() {
            return getter;
    }

    public void setGetter(String getter) {
            this.getter = getter;
    }

    @XMLProperty
    public String getSetter() {
        return setter;
    }

    public void setSetter(String setter) {
        this.setter = setter;
    }

    @XMLProperty(mode = SerializationMode.INLINE_LIST_UNQUALIFIED)
    public List<AttributeMapping> getChildAttributeMappingList() {
            return childAttributeMappingList;
    }

    public void setChildAttributeMappingList(
                    List<AttributeMapping> childAttributeMappingList) {
            this.childAttributeMappingList = childAttributeMappingList;
    }

    /**
     * Returns the first child whose name equals the given one. Returns null when there are no
     * children or none match.
     */
    public AttributeMapping getChildAttributeMapping(String name) {
        for(AttributeMapping mapping : Util.safeIterable(childAttributeMappingList)) {
            if(Util.nullSafeEq(mapping.getName(), name)) {
                return mapping;
            }
        }
        return null;
    }
    @XMLProperty(mode = SerializationMode.UNQUALIFIED)
    public Attributes<String, Object> getAttributes() {
        return config;
    }

    /**
     * Creates the map on first use, so getAttributes returns null until a key is added or
     * setAttributes is called.
     */
    public void addAttribute(String key, Object value) {
        if(config==null) {
            config = new Attributes<String, Object>();
        }
        config.put(key, value);
    }

    public void setAttributes(Attributes<String, Object> config) {
        this.config = config;
    }

    @XMLProperty
    public String getQueryClass() {
            return queryClass;
    }

    public void setQueryClass(String queryClass) {
            this.queryClass = queryClass;
    }

    @XMLProperty
    public boolean isGeneratedBySystem() {
        return generatedBySystem;
    }

    public void setGeneratedBySystem(boolean generatedBySystem) {
        this.generatedBySystem = generatedBySystem;
    }
}
