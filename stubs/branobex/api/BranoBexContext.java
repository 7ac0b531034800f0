// Stand-in of the BranoBex platform: access to the stored objects.
package branobex.api;

import java.util.Iterator;
import java.util.List;

import branobex.object.BranoBexObject;
import branobex.object.Configuration;
import branobex.object.QueryOptions;
import branobex.tools.GeneralException;

/**
 * Access to the stored objects, and the user of the current request.
 */
public interface BranoBexContext {

    /**
     * Returns the object of the class with that name, null when there is none.
     */
    <T extends BranoBexObject> T getObjectByName(Class<T> cls, String name) throws GeneralException;

    /**
     * Returns the object of the class with that id, null when there is none.
     */
    <T extends BranoBexObject> T getObjectById(Class<T> cls, String id) throws GeneralException;

    /**
     * Returns the objects of the class that match the options, ordered and paged as they say.
     */
    <T extends BranoBexObject> List<T> getObjects(Class<T> cls, QueryOptions qo) throws GeneralException;

    /**
     * Returns one row per matching object, holding the values of the property paths.
     */
    Iterator<Object[]> search(Class<? extends BranoBexObject> cls, QueryOptions qo, String... properties)
            throws GeneralException;

    /**
     * Counts the objects of the class that match the options, ignoring paging.
     */
    int countObjects(Class<? extends BranoBexObject> cls, QueryOptions qo) throws GeneralException;

    /**
     * Stores the object. A new object gets an id and its created time; a stored one its
     * modified time.
     */
    void saveObject(BranoBexObject o) throws GeneralException;

    void removeObject(BranoBexObject o) throws GeneralException;

    /**
     * Drops a cached copy of the object.
     */
    void decache(BranoBexObject o);

    void commitTransaction() throws GeneralException;

    /**
     * The name of the user of the current request.
     */
    String getUserName();

    void setUserName(String name);

    /**
     * Returns the system configuration, the Configuration named "SystemConfiguration".
     */
    Configuration getConfiguration() throws GeneralException;
}
