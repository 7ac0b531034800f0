// Stand-in of the BranoBex platform: an entitlement.
package branobex.object;

import java.util.Map;

/**
 * An entitlement: a value of an attribute of an application.
 */
public class ManagedAttribute extends BranoBexObject {

    private Application application;
    private String attribute;
    private String value;
    private String displayName;
    private String type;
    private boolean requestable;
    private Map<String, String> descriptions;

    public Application getApplication() {
        return application;
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    public String getAttribute() {
        return attribute;
    }

    public void setAttribute(String attribute) {
        this.attribute = attribute;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Returns the display name, else the value.
     */
    public String getDisplayableName() {
        return (displayName != null && displayName.length() > 0) ? displayName : value;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isRequestable() {
        return requestable;
    }

    public void setRequestable(boolean requestable) {
        this.requestable = requestable;
    }

    /**
     * The descriptions by locale, for example "en_US".
     */
    public Map<String, String> getDescriptions() {
        return descriptions;
    }

    public void setDescriptions(Map<String, String> descriptions) {
        this.descriptions = descriptions;
    }
}
