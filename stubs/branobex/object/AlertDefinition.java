// Stand-in of the BranoBex platform: a definition of how alerts are handled.
package branobex.object;

/**
 * A definition of how alerts are handled: a name and a description.
 */
public class AlertDefinition extends BranoBexObject {
}
