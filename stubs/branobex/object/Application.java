// Stand-in of the BranoBex platform: an application that holds accounts.
package branobex.object;

import java.util.List;

/**
 * An application with its schemas. Its configuration values live in the attributes map.
 */
public class Application extends BranoBexObject {

    /**
     * What an application or a schema supports.
     */
    public enum Feature {
        PROVISIONING,
        PASSWORD
    }

    private String type;
    private List<Feature> features;
    private List<Schema> schemas;
    private Identity owner;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<Feature> getFeatures() {
        return features;
    }

    public void setFeatures(List<Feature> features) {
        this.features = features;
    }

    /**
     * The features as a comma separated list, e.g. "PROVISIONING,PASSWORD".
     */
    public String getFeaturesString() {
        if (features == null) {
            return null;
        }
        StringBuilder csv = new StringBuilder();
        for (Feature feature : features) {
            csv.append(csv.length() == 0 ? "" : ",").append(feature.name());
        }
        return csv.toString();
    }

    public boolean supportsFeature(Feature feature) {
        return features != null && features.contains(feature);
    }

    public List<Schema> getSchemas() {
        return schemas;
    }

    public void setSchemas(List<Schema> schemas) {
        this.schemas = schemas;
    }

    /**
     * Returns the first schema of the given object type, null when there is none.
     */
    public Schema getSchema(String objectType) {
        if (schemas != null) {
            for (Schema schema : schemas) {
                if (schema != null && objectType != null && objectType.equals(schema.getObjectType())) {
                    return schema;
                }
            }
        }
        return null;
    }

    /**
     * Returns the schema of object type "account".
     */
    public Schema getAccountSchema() {
        return getSchema("account");
    }

    public Identity getOwner() {
        return owner;
    }

    public void setOwner(Identity owner) {
        this.owner = owner;
    }

    /**
     * Returns a configuration value of the application.
     */
    public Object getAttributeValue(String name) {
        return getAttribute(name);
    }
}
