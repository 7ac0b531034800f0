package branobex.scim.common;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds the resource types and schemas a SCIM service knows. Both maps are built lazily on first
 * use; subclasses override initResourceTypeMap and initSchemaMap to fill them, calling the
 * super method first and then adding to the map returned by getResourceTypeMap or getSchemaMap.
 */
public class AbstractSCIMContext {

    /**
     * Resource types keyed by id, null until built.
     */
    private Map<String, ResourceType> resourceTypeMap;

    /**
     * Schemas keyed by schema URN, null until built.
     */
    private Map<String, Schema> schemaMap;

    public AbstractSCIMContext() {
    }

    /**
     * Creates the empty resource type map.
     *
     * @throws SCIMException
     */
    protected void initResourceTypeMap() throws SCIMException {
        this.resourceTypeMap = new LinkedHashMap<String, ResourceType>();
    }

    /**
     * Creates the empty schema map.
     *
     * @throws Exception
     */
    protected void initSchemaMap() throws Exception {
        this.schemaMap = new LinkedHashMap<String, Schema>();
    }

    /**
     * Returns the resource types keyed by id, building them on first use.
     *
     * @return The mutable map of resource types.
     * @throws SCIMException if building the map fails.
     */
    public Map<String, ResourceType> getResourceTypeMap() throws SCIMException {
        // Once initResourceTypeMap has created the field, calls made from inside the init return
        // it instead of starting the init again.
        if (this.resourceTypeMap == null) {
            try {
                initResourceTypeMap();
            } catch (SCIMException e) {
                // A failed init leaves no half-built map behind.
                this.resourceTypeMap = null;
                throw e;
            } catch (Exception e) {
                this.resourceTypeMap = null;
                throw new SCIMException(e);
            }
        }
        return this.resourceTypeMap;
    }

    /**
     * Returns the schemas keyed by schema URN, building them on first use.
     *
     * @return The mutable map of schemas.
     * @throws SCIMException if building the map fails.
     */
    public Map<String, Schema> getSchemaMap() throws SCIMException {
        // See getResourceTypeMap for why this does not recurse.
        if (this.schemaMap == null) {
            try {
                initSchemaMap();
            } catch (SCIMException e) {
                // A failed init leaves no half-built map behind.
                this.schemaMap = null;
                throw e;
            } catch (Exception e) {
                this.schemaMap = null;
                throw new SCIMException(e);
            }
        }
        return this.schemaMap;
    }

    /**
     * Returns the schema with the given URN.
     *
     * @param id The schema URN.
     * @return The schema, or null when unknown.
     * @throws SCIMException if building the schema map fails.
     */
    public Schema getSchema(String id) throws SCIMException {
        Map<String, Schema> map = getSchemaMap();
        return (map == null) ? null : map.get(id);
    }

    /**
     * Returns the resource type with the given name (its id).
     *
     * @param name The resource type name, e.g. "User".
     * @return The resource type, or null when unknown.
     * @throws SCIMException if building the resource type map fails.
     */
    public ResourceType getResourceType(String name) throws SCIMException {
        Map<String, ResourceType> map = getResourceTypeMap();
        return (map == null) ? null : map.get(name);
    }
}
