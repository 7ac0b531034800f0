package branobex.service.scim;

/**
 * A filter modifier for Identity references, using the reference type behavior.
 */
public class IdentityTypeFilterModifier extends ReferenceTypeFilterModifier {
}
