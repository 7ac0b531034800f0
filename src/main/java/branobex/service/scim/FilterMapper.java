package branobex.service.scim;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import branobex.object.Configuration;
import branobex.object.Filter;
import branobex.scim.common.ErrorResponse;
import branobex.scim.common.SCIMException;
import branobex.scim.common.SchemaAttribute;
import branobex.scim.mapping.AttributeMapping;
import branobex.scim.mapping.MappingConfiguration;
import branobex.tools.GeneralException;
import branobex.tools.Util;

/**
 * Traverse the filter structure and map the attribute names using the mapping configuration.
 */
public class FilterMapper {

    private static final Log LOG = LogFactory.getLog(FilterMapper.class);

    private ServerContext context;

    private MappingConfiguration mappingConfig;

    private String resourceType;

    /**
     * Set once in the constructor. Stays false when there is no context, no SCIMConfiguration
     * object, or the lookup fails.
     */
    private boolean notSupportComplexAttributeShortNotation;

    /**
     * The complex attribute's short notation is translated to .value accessor. If not
     * support it, then the attribute can not be searched by 'EQ', 'GT', 'LT', etc.
     * Only 'ISNULL' and 'NOTNULL' will be supported.
     * "name.familyName eq xxx" => NOT SUPPORT
     * "pager eq xxx" => NOT SUPPORT
     */
    public static final String SCIM_CONFIGURATION_NOT_SUPPORT_COMPLEX_ATTRIBUTE_SHORT_NOTATION =
            "notSupportComplexAttributeShortNotation";
    /**
     * Constructor.
     *
     * @param  config  The MappingConfiguration from which to get the attribute mappings.
     */
    public FilterMapper(ServerContext context, MappingConfiguration config, String resourceType) {
        this.context = context;
        this.mappingConfig = config;
        this.resourceType = resourceType;
        // A failure to read SCIMConfiguration leaves short notation allowed instead of failing
        // construction.
        try {
            if(context != null && context.getContext() != null) {
                Configuration scimConfig = context.getContext().getObjectByName(Configuration.class, "SCIMConfiguration");
                if(scimConfig != null){
                    notSupportComplexAttributeShortNotation = scimConfig.getBoolean(SCIM_CONFIGURATION_NOT_SUPPORT_COMPLEX_ATTRIBUTE_SHORT_NOTATION);
                }
            }
        }catch (GeneralException e) {
            // ignore
        }
    }

    /**
     * Perform recursive attribute name mapping on the given filter.
     *
     * @param  f  The Filter to convert.
     *
     * @throws SCIMException
     * @throws GeneralException
     */
    public void mapFilter(Filter f) throws SCIMException, GeneralException {

        // Composite filters are walked recursively, so every leaf in an and/or tree is rewritten
        // in place. A null child list is skipped.
        if (f instanceof Filter.CompositeFilter) {
            List<Filter> children = ((Filter.CompositeFilter)f).getChildren();
            for(Filter child : Util.safeIterable(children)) {
                mapFilter(child);
            }
        }
        else if (f instanceof Filter.LeafFilter) {

            Filter.LeafFilter filter = (Filter.LeafFilter) f;
            String attributeName = filter.getProperty();

            // Leaves without a property are left untouched.
            if (Util.isNotNullOrEmpty(attributeName)) {

                // The attribute must exist in the schema and have a mapping for this resource
                // type. Either one missing is reported as an invalid filter.
                SchemaAttribute attribute = SCIMUtil.getSchemaAttribute(attributeName, resourceType, context);
                if(attribute == null){
                    throw new SCIMBadRequestException("Invalid filter, attribute not found:" + attributeName, ErrorResponse.ScimType.INVALID_FILTER);
                }
                AttributeMapping mapping = mappingConfig.getAttributeMapping(attributeName, resourceType, context);
                if(mapping == null){
                    throw new SCIMBadRequestException("Invalid filter, attribute has no mapping:" + attributeName, ErrorResponse.ScimType.INVALID_FILTER);
                }
                // some complex modifications require AttributeFilterModifier
                String queryClass = mapping.getQueryClass();
                // A query class takes precedence over complex and static-value handling. It is
                // loaded by name and needs a public no-arg constructor. Any exception, including
                // one thrown by modifyFilter itself, is logged and reported as a 500.
                if(Util.isNotNullOrEmpty(queryClass)){
                    try {
                        Class<AttributeFilterModifier> cls = (Class<AttributeFilterModifier>) Class.forName(queryClass);
                        AttributeFilterModifier modifier = cls.newInstance();
                        modifier.modifyFilter(filter, mapping, attribute, context);
                    } catch (Exception e) {
                        LOG.error("Unable to modify filter with class:" + queryClass, e);
                        throw new SCIMException("Unable to modify filter with class:" + queryClass, 500);
                    }
                }else if(SchemaAttribute.Type.COMPLEX.equals(attribute.getType())){
                    // Multi-valued complex attributes always take the .value path. The flag only
                    // restricts single-valued ones.
                    if (!attribute.isMultiValued() && notSupportComplexAttributeShortNotation) {
                        // short notation not supported, only presence checks are allowed
                        if (Filter.LogicalOperation.ISNULL.equals(filter.getOperation()) || Filter.LogicalOperation.NOTNULL.equals(filter.getOperation())) {
                            // supported.
                        } else {
                            throw new SCIMBadRequestException("Invalid filter, complex attribute does not support operation other than 'PR': " + attributeName, ErrorResponse.ScimType.INVALID_FILTER);
                        }
                    } else {
                        // convert to .value
                        filter.setProperty(attributeName + ".value");
                        // The recursion resolves the new ".value" name through the schema and
                        // mapping again, so that sub-attribute must exist or the filter is
                        // rejected. For example, "pager eq x" becomes "pager.value eq x".
                        mapFilter(filter);
                    }
                }else{
                    // complain cannot filter on attribute without a static value
                    if(!Util.isNotNullOrEmpty(mapping.getValue())){
                        // Any other attribute is searchable only when its mapping has a static
                        // value.
                        throw new SCIMBadRequestException("Invalid filter, attribute does not support search:" + attributeName, ErrorResponse.ScimType.INVALID_FILTER);
                    }
                    handleStaticValue(filter, mapping.getValue());
                }
            }
        }
    }

    /**
     * If the attribute getting filtered has a static value, can intercept and adjust appropriately
     */
    protected void handleStaticValue(Filter.LeafFilter filter, String value){
        // if its a string equality, check the static value
        if(Filter.LogicalOperation.EQ.equals(filter.getOperation())){
            // A static value is the same for every object, so an EQ test holds for all rows or for
            // none. A match becomes "id notnull", which keeps every row; a mismatch becomes "id
            // isnull", which keeps none. Other operations keep the original property name.
            if(Util.nullSafeEq(filter.getValue(), value, true, true)){
                // restrict on id
                filter.setProperty("id");
                filter.setOperation(Filter.LogicalOperation.NOTNULL);
            }else{
                // restrict on id
                filter.setProperty("id");
                filter.setOperation(Filter.LogicalOperation.ISNULL);
            }
        }
        // otherwise do nothing
    }
}
