// Stand-in of the BranoBex platform: where a request comes from.
package branobex.object;

/**
 * Where a provisioning request comes from.
 */
public enum Source {
    WebService
}
