// Stand-in of the BranoBex platform: how a property is written as XML.
package branobex.tools.xml;

/**
 * How a property is written as XML. The stand-in's XML writer (Jackson) does not read it.
 */
public enum SerializationMode {
    UNQUALIFIED,
    INLINE_LIST_UNQUALIFIED
}
