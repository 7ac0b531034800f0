// Stand-in of the BranoBex platform: reads and writes XML objects.
package branobex.tools.xml;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.BeanDescription;
import com.fasterxml.jackson.databind.DeserializationConfig;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.module.SimpleDeserializers;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;

import branobex.api.BranoBexContext;
import branobex.api.BranoBexFactory;
import branobex.object.BranoBexObject;
import branobex.tools.GeneralException;

/**
 * Writes and reads AbstractXmlObjects with Jackson's XML mapper. The fields of an object are its
 * XML elements, and the root element is the simple name of its class. A stored object inside is
 * written as its name and read back by looking the name up in the context.
 */
public class XMLObjectFactory {

    private static final XMLObjectFactory INSTANCE = new XMLObjectFactory();

    /** The attribute of a read that holds the BranoBexContext to look names up in. */
    private static final String CONTEXT = "context";

    private final XmlMapper mapper;

    private XMLObjectFactory() {
        mapper = new XmlMapper();
        mapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE);
        mapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
        mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

        SimpleModule module = new SimpleModule();
        module.addSerializer(BranoBexObject.class, new ObjectNameSerializer());
        module.setDeserializers(new ObjectNameDeserializers());
        mapper.registerModule(module);
    }

    public static XMLObjectFactory getInstance() {
        return INSTANCE;
    }

    /**
     * Writes the object as XML.
     */
    String toXml(AbstractXmlObject object, boolean indent) throws GeneralException {
        try {
            if (indent) {
                return mapper.writer(SerializationFeature.INDENT_OUTPUT).writeValueAsString(object);
            }
            return mapper.writeValueAsString(object);
        } catch (IOException e) {
            throw new GeneralException("Unable to write XML of " + object.getClass().getSimpleName(), e);
        }
    }

    /**
     * Reads an object from XML. The root element names the class, a subclass of AbstractXmlObject
     * in branobex.object (for example ProvisioningPlan). Names of stored objects are looked up in
     * the given context, else in the current one.
     *
     * @param validate not used by the stand-in
     * @return the object, or null when the XML is not valid or names no such class
     */
    public Object parseXml(BranoBexContext context, String xml, boolean validate) {
        if (xml == null) {
            return null;
        }
        try {
            Class<?> cls = Class.forName("branobex.object." + getRootName(xml));
            if (!AbstractXmlObject.class.isAssignableFrom(cls)) {
                return null;
            }
            return mapper.readerFor(cls)
                    .withAttribute(CONTEXT, (context != null) ? context : BranoBexFactory.getCurrentContext())
                    .readValue(xml);
        } catch (Exception e) {
            return null;
        }
    }

    private static String getRootName(String xml) throws Exception {
        XMLInputFactory factory = XMLInputFactory.newInstance();
        factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
        XMLStreamReader reader = factory.createXMLStreamReader(new StringReader(xml));
        try {
            while (reader.hasNext()) {
                if (reader.next() == XMLStreamConstants.START_ELEMENT) {
                    return reader.getLocalName();
                }
            }
            throw new GeneralException("No root element");
        } finally {
            reader.close();
        }
    }

    /**
     * Writes a stored object as its name.
     */
    private static class ObjectNameSerializer extends StdSerializer<BranoBexObject> {

        ObjectNameSerializer() {
            super(BranoBexObject.class);
        }

        @Override
        public void serialize(BranoBexObject value, JsonGenerator gen, SerializerProvider provider)
                throws IOException {
            gen.writeString(value.getName());
        }
    }

    /**
     * Reads a stored object of any BranoBexObject class from its name.
     */
    private static class ObjectNameDeserializers extends SimpleDeserializers {

        @Override
        public JsonDeserializer<?> findBeanDeserializer(JavaType type, DeserializationConfig config,
                                                        BeanDescription beanDesc) {
            if (BranoBexObject.class.isAssignableFrom(type.getRawClass())) {
                return new ObjectNameDeserializer(type.getRawClass().asSubclass(BranoBexObject.class));
            }
            return null;
        }
    }

    private static class ObjectNameDeserializer extends JsonDeserializer<BranoBexObject> {

        private final Class<? extends BranoBexObject> cls;

        ObjectNameDeserializer(Class<? extends BranoBexObject> cls) {
            this.cls = cls;
        }

        @Override
        public BranoBexObject deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
            String name = p.getValueAsString();
            BranoBexContext context = (BranoBexContext)ctxt.getAttribute(CONTEXT);
            if (name == null || name.length() == 0 || context == null) {
                return null;
            }
            try {
                return context.getObjectByName(cls, name);
            } catch (GeneralException e) {
                throw new IOException(e);
            }
        }
    }
}
