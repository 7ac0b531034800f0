// Stand-in of the BranoBex platform: an object that can be written as XML.
package branobex.tools.xml;

import branobex.tools.GeneralException;

/**
 * An object that can be written as XML; XMLObjectFactory reads it back.
 */
public abstract class AbstractXmlObject {

    /**
     * Writes this object as XML, the root element named after the class's simple name.
     *
     * @param indent true to indent the XML
     */
    public String toXml(boolean indent) throws GeneralException {
        return XMLObjectFactory.getInstance().toXml(this, indent);
    }
}
