package branobex.scim.mapping;

import java.util.List;

import branobex.object.Attributes;

/**
 * Maps one SCIM attribute, or sub-attribute, to a property of the target object. The mapping names
 * the property, an optional literal value, the getter, setter and query classes that handle it, its
 * child mappings and a map of extra settings.
 */
public interface AttributeMapping {

    String getName();

    void setName(String name);

    String getProperty();

    void setProperty(String property);

    String getValue();

    void setValue(String value);

    String getGetter();

    void setGetter(String getter);

    String getSetter();

    void setSetter(String setter);

    String getQueryClass();

    void setQueryClass(String queryClass);

    Attributes<String, Object> getAttributes();

    void setAttributes(Attributes<String, Object> attributes);

    void setGeneratedBySystem(boolean generatedBySystem);

    List<AttributeMapping> getChildAttributeMappingList();

    void setChildAttributeMappingList(List<AttributeMapping> childAttributeMappingList);

    /**
     * Returns the child mapping with the given name, or null when there is none.
     */
    AttributeMapping getChildAttributeMapping(String name);
}
