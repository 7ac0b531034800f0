// Stand-in of the BranoBex platform: an attribute of an application schema.
package branobex.object;

/**
 * An attribute of an application schema.
 */
public class AttributeDefinition extends BaseAttributeDefinition {
}
