// Stand-in of the BranoBex platform: an application schema.
package branobex.object;

import java.util.List;

/**
 * The schema of one object type of an application, for example "account". Not stored on its
 * own: it lives inside its Application.
 */
public class Schema {

    private String name;
    private String objectType;
    private String description;
    private List<AttributeDefinition> attributes;
    private Rule correlationRule;
    private Rule creationRule;
    private List<Application.Feature> features;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getObjectType() {
        return objectType;
    }

    public void setObjectType(String objectType) {
        this.objectType = objectType;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<AttributeDefinition> getAttributes() {
        return attributes;
    }

    public void setAttributes(List<AttributeDefinition> attributes) {
        this.attributes = attributes;
    }

    public Rule getCorrelationRule() {
        return correlationRule;
    }

    public void setCorrelationRule(Rule correlationRule) {
        this.correlationRule = correlationRule;
    }

    public Rule getCreationRule() {
        return creationRule;
    }

    public void setCreationRule(Rule creationRule) {
        this.creationRule = creationRule;
    }

    public List<Application.Feature> getFeatures() {
        return features;
    }

    public void setFeatures(List<Application.Feature> features) {
        this.features = features;
    }

    public boolean supportsFeature(Application.Feature feature) {
        return features != null && features.contains(feature);
    }
}
