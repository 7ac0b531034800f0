// Stand-in of the BranoBex platform: the base of every stored object.
package branobex.object;

import java.util.Date;

/**
 * A stored object: id, name, description, the created and modified times the context sets on
 * save, and a map of extended attributes.
 */
public abstract class BranoBexObject {

    private String id;
    private String name;
    private String description;
    private Date created;
    private Date modified;
    private Attributes<String, Object> attributes;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public Date getModified() {
        return modified;
    }

    public void setModified(Date modified) {
        this.modified = modified;
    }

    public Attributes<String, Object> getAttributes() {
        return attributes;
    }

    public void setAttributes(Attributes<String, Object> attributes) {
        this.attributes = attributes;
    }

    /**
     * Returns an extended attribute, null when there is none.
     */
    public Object getAttribute(String name) {
        return (attributes == null) ? null : attributes.get(name);
    }

    /**
     * Sets an extended attribute, creating the map on first use.
     */
    public void setAttribute(String name, Object value) {
        if (attributes == null) {
            attributes = new Attributes<String, Object>();
        }
        attributes.put(name, value);
    }
}
