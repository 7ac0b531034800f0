// Stand-in of the BranoBex platform: loads a seed file of objects into the store.
package branobex.server;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import branobex.api.BranoBexContext;
import branobex.object.BranoBexObject;
import branobex.tools.GeneralException;
import branobex.tools.Reflection;
import branobex.tools.xml.AbstractXmlObject;

/**
 * Loads a seed: a JSON object keyed by the simple name of a branobex.object class, each an array
 * of objects given by their bean properties. For example
 * <pre>
 * { "Identity": [ { "name": "alice", "firstname": "Alice", "manager": "bob",
 *                   "capabilities": ["HelpDesk"], "attributes": { "costCenter": "R&amp;D" } } ] }
 * </pre>
 * A property whose type is a BranoBexObject (or a list of them) is given by name (or a list of
 * names), also inside nested beans such as Application.schemas[].correlationRule; these are
 * resolved once every object is loaded, against the seed first and then the store. Other values
 * are converted by Jackson to the property's type. Every object is saved through saveObject.
 */
public class SeedImporter {

    private static final String OBJECT_PACKAGE = "branobex.object.";

    private BranoBexContext _context;
    private ObjectMapper _mapper = new ObjectMapper();

    /**
     * A property set by name once everything is loaded.
     */
    private static class Reference {
        Object target;
        Method setter;
        Class<? extends BranoBexObject> refClass;
        JsonNode names;
        boolean isList;
    }

    private List<BranoBexObject> _objects = new ArrayList<>();
    private Map<Class<?>, Map<String, BranoBexObject>> _byName = new HashMap<>();
    private List<Reference> _references = new ArrayList<>();

    public SeedImporter(BranoBexContext context) {
        _context = context;
    }

    /**
     * Loads the seed and saves its objects.
     *
     * @param seed The seed JSON
     */
    public void importSeed(InputStream seed) throws GeneralException {
        JsonNode root;
        try {
            root = _mapper.readTree(seed);
        } catch (IOException e) {
            throw new GeneralException("The seed is not valid JSON: " + e.getMessage());
        }
        if (root == null || !root.isObject()) {
            throw new GeneralException("The seed must be a JSON object keyed by class name.");
        }

        Iterator<Map.Entry<String, JsonNode>> classes = root.fields();
        while (classes.hasNext()) {
            Map.Entry<String, JsonNode> entry = classes.next();
            Class<?> cls = objectClass(entry.getKey());
            if (!BranoBexObject.class.isAssignableFrom(cls)) {
                throw new GeneralException("Seed class " + entry.getKey() + " is not a BranoBexObject.");
            }
            for (JsonNode node : entry.getValue()) {
                BranoBexObject obj = (BranoBexObject) readBean(cls, node);
                _objects.add(obj);
                _byName.computeIfAbsent(cls, c -> new HashMap<>()).put(obj.getName(), obj);
            }
        }

        // Saved first so that every object has an id, then saved again with its references.
        for (BranoBexObject obj : _objects) {
            _context.saveObject(obj);
        }
        for (Reference ref : _references) {
            resolve(ref);
        }
        for (BranoBexObject obj : _objects) {
            _context.saveObject(obj);
        }
        _context.commitTransaction();
    }

    private Class<?> objectClass(String simpleName) throws GeneralException {
        try {
            return Class.forName(OBJECT_PACKAGE + simpleName);
        } catch (ClassNotFoundException e) {
            throw new GeneralException("Unknown seed class " + simpleName + ".");
        }
    }

    /**
     * Builds a bean of the class from a JSON object, deferring references.
     */
    private Object readBean(Class<?> cls, JsonNode node) throws GeneralException {
        if (!node.isObject()) {
            throw new GeneralException("A " + cls.getSimpleName() + " must be a JSON object: " + node);
        }
        Object bean;
        try {
            bean = cls.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new GeneralException("Cannot create a " + cls.getSimpleName() + ": " + e);
        }

        Map<String, PropertyDescriptor> properties = properties(cls);
        Iterator<Map.Entry<String, JsonNode>> fields = node.fields();
        while (fields.hasNext()) {
            Map.Entry<String, JsonNode> field = fields.next();
            PropertyDescriptor pd = properties.get(field.getKey());
            if (pd == null || pd.getWriteMethod() == null) {
                throw new GeneralException("Unknown property " + field.getKey() + " of " + cls.getSimpleName() + ".");
            }
            Method setter = pd.getWriteMethod();
            Type type = setter.getGenericParameterTypes()[0];
            Class<?> raw = Reflection.rawClass(type);
            JsonNode value = field.getValue();

            if (BranoBexObject.class.isAssignableFrom(raw) && !value.isNull()) {
                defer(bean, setter, raw, value, false);
            } else if (Collection.class.isAssignableFrom(raw) && value.isArray()
                    && BranoBexObject.class.isAssignableFrom(elementClass(type))) {
                defer(bean, setter, elementClass(type), value, true);
            } else if (Collection.class.isAssignableFrom(raw) && value.isArray() && isNestedBean(elementClass(type))) {
                List<Object> list = new ArrayList<>();
                for (JsonNode element : value) {
                    list.add(readBean(elementClass(type), element));
                }
                Reflection.invoke(setter, bean, list);
            } else if (isNestedBean(raw) && value.isObject()) {
                Reflection.invoke(setter, bean, readBean(raw, value));
            } else {
                try {
                    Reflection.invoke(setter, bean, readXmlObjects(_mapper.convertValue(value, _mapper.constructType(type)), value));
                } catch (IllegalArgumentException e) {
                    throw new GeneralException("Bad value of " + cls.getSimpleName() + "." + field.getKey() + ": "
                            + e.getMessage());
                }
            }
        }
        return bean;
    }

    /**
     * In a map, a value given as an object whose one key names an AbstractXmlObject class of
     * branobex.object, e.g. {"plan": {"ProvisioningPlan": {...}}} in a TaskResult's attributes, is
     * read as that object.
     */
    @SuppressWarnings("unchecked")
    private Object readXmlObjects(Object converted, JsonNode node) throws GeneralException {
        if (converted instanceof Map) {
            Iterator<Map.Entry<String, JsonNode>> entries = node.fields();
            while (entries.hasNext()) {
                Map.Entry<String, JsonNode> entry = entries.next();
                JsonNode value = entry.getValue();
                if (value.isObject() && value.size() == 1) {
                    String className = value.fieldNames().next();
                    try {
                        Class<?> cls = Class.forName(OBJECT_PACKAGE + className);
                        if (AbstractXmlObject.class.isAssignableFrom(cls)) {
                            ((Map<String, Object>) converted).put(entry.getKey(), readBean(cls, value.get(className)));
                        }
                    } catch (ClassNotFoundException e) {
                        // an ordinary map value
                    }
                }
            }
        }
        return converted;
    }

    @SuppressWarnings("unchecked")
    private void defer(Object bean, Method setter, Class<?> refClass, JsonNode names, boolean isList) {
        Reference ref = new Reference();
        ref.target = bean;
        ref.setter = setter;
        ref.refClass = (Class<? extends BranoBexObject>) refClass;
        ref.names = names;
        ref.isList = isList;
        _references.add(ref);
    }

    private void resolve(Reference ref) throws GeneralException {
        if (ref.isList) {
            List<BranoBexObject> list = new ArrayList<>();
            for (JsonNode name : ref.names) {
                list.add(find(ref.refClass, name.asText()));
            }
            Reflection.invoke(ref.setter, ref.target, list);
        } else {
            Reflection.invoke(ref.setter, ref.target, find(ref.refClass, ref.names.asText()));
        }
    }

    /**
     * Finds a referenced object by name in the seed, else in the store.
     */
    private BranoBexObject find(Class<? extends BranoBexObject> cls, String name) throws GeneralException {
        for (Map.Entry<Class<?>, Map<String, BranoBexObject>> entry : _byName.entrySet()) {
            if (cls.isAssignableFrom(entry.getKey()) && entry.getValue().containsKey(name)) {
                return entry.getValue().get(name);
            }
        }
        BranoBexObject obj = _context.getObjectByName(cls, name);
        if (obj == null) {
            throw new GeneralException("Seed reference to unknown " + cls.getSimpleName() + " " + name + ".");
        }
        return obj;
    }

    private Map<String, PropertyDescriptor> properties(Class<?> cls) throws GeneralException {
        try {
            BeanInfo info = Introspector.getBeanInfo(cls);
            Map<String, PropertyDescriptor> map = new HashMap<>();
            for (PropertyDescriptor pd : info.getPropertyDescriptors()) {
                map.put(pd.getName(), pd);
            }
            return map;
        } catch (IntrospectionException e) {
            throw new GeneralException("Cannot read the properties of " + cls.getSimpleName() + ": " + e);
        }
    }

    /**
     * A bean of branobex.object that is not a BranoBexObject (e.g. an application Schema) is
     * read property by property, so references inside it are resolved too.
     */
    private boolean isNestedBean(Class<?> cls) {
        return cls.getName().startsWith(OBJECT_PACKAGE) && !cls.isEnum() && !Map.class.isAssignableFrom(cls)
                && !BranoBexObject.class.isAssignableFrom(cls);
    }

    private static Class<?> elementClass(Type collectionType) {
        if (collectionType instanceof ParameterizedType) {
            return Reflection.rawClass(((ParameterizedType) collectionType).getActualTypeArguments()[0]);
        }
        return Object.class;
    }
}
