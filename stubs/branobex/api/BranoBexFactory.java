// Stand-in of the BranoBex platform: hands out the context.
package branobex.api;

/**
 * Holds the one BranoBexContext of the process.
 */
public class BranoBexFactory {

    private static volatile BranoBexContext context;

    /**
     * Returns the context, null before one is set.
     */
    public static BranoBexContext getCurrentContext() {
        return context;
    }

    /**
     * Sets the context, once at start.
     */
    public static void setCurrentContext(BranoBexContext currentContext) {
        context = currentContext;
    }
}
