// Stand-in of the BranoBex platform: starts the SCIM service on Grizzly with an in-memory store.
package branobex.server;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.glassfish.grizzly.http.server.HttpServer;
import org.glassfish.grizzly.servlet.WebappContext;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.servlet.ServletContainer;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;

import branobex.api.BranoBexContext;
import branobex.api.BranoBexFactory;
import branobex.api.InMemoryContext;
import branobex.object.Configuration;
import branobex.rest.BaseOAuthRestFilter;
import branobex.rest.scim.SCIMApplication;
import branobex.scim.mapping.AttributeMapping;
import branobex.scim.mapping.SchemaMapping;
import branobex.service.scim.AttributePropertyMapping;
import branobex.service.scim.SchemaPropertyMapping;
import branobex.tools.GeneralException;

/**
 * Starts the SCIM service at http://localhost:&lt;port&gt;/scim/v2/ on an in-memory store that
 * holds the bundled SCIM mapping configuration and the objects of a seed file.
 * <p>
 * System properties of main: scim.port (default 8080) and scim.seed (default stubs/seed.json).
 */
public class ScimLauncher {

    /**
     * Classpath resource of the SCIM mapping configuration: a JSON array of schema mappings.
     */
    public static final String MAPPING_RESOURCE = "branobex/service/scim/scimMappingConfiguration.json";

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(System.getProperty("scim.port", "8080"));
        String seedPath = System.getProperty("scim.seed", "stubs/seed.json");
        HttpServer server;
        try (InputStream seed = new FileInputStream(seedPath)) {
            server = start(port, seed);
        }
        Runtime.getRuntime().addShutdownHook(new Thread(server::shutdownNow));
        Thread.currentThread().join();
    }

    /**
     * Builds the store, loads the mapping configuration and the seed, and starts the server.
     *
     * @param port The port on localhost
     * @param seed The seed JSON (see SeedImporter), or null for none
     * @return The started server; the caller stops it with shutdownNow()
     */
    public static HttpServer start(int port, InputStream seed) throws GeneralException, IOException {
        BranoBexContext context = new InMemoryContext();
        BranoBexFactory.setCurrentContext(context);

        importMappingConfiguration(context);
        if (seed != null) {
            new SeedImporter(context).importSeed(seed);
        }

        HttpServer server = HttpServer.createSimpleServer(null, "localhost", port);
        WebappContext webapp = new WebappContext("scim", "/scim/v2");
        webapp.addServlet("jersey", new ServletContainer(ResourceConfig.forApplicationClass(SCIMApplication.class)))
                .addMapping("/*");
        webapp.addFilter("signIn", new BaseOAuthRestFilter()).addMappingForUrlPatterns(null, "/*");
        webapp.deploy(server);
        server.start();

        System.out.println("SCIM service at http://localhost:" + port + "/scim/v2/");
        return server;
    }

    /**
     * Saves the bundled mapping configuration as the Configuration "SCIMConfiguration", attribute
     * "schemaPropertyMappings".
     */
    static void importMappingConfiguration(BranoBexContext context) throws GeneralException, IOException {
        SimpleModule module = new SimpleModule();
        module.addAbstractTypeMapping(AttributeMapping.class, AttributePropertyMapping.class);
        module.addAbstractTypeMapping(SchemaMapping.class, SchemaPropertyMapping.class);
        ObjectMapper mapper = new ObjectMapper().registerModule(module);

        List<SchemaMapping> mappings;
        try (InputStream in = ScimLauncher.class.getClassLoader().getResourceAsStream(MAPPING_RESOURCE)) {
            if (in == null) {
                throw new GeneralException("Missing resource " + MAPPING_RESOURCE + ".");
            }
            mappings = mapper.readValue(in,
                    mapper.getTypeFactory().constructCollectionType(List.class, SchemaMapping.class));
        }

        Configuration config = new Configuration();
        config.setName("SCIMConfiguration");
        config.setAttribute("schemaPropertyMappings", mappings);
        context.saveObject(config);
        context.commitTransaction();
    }
}
