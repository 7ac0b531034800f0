package branobex.service.scim;

import java.util.Collections;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import branobex.alert.AlertBuilder;
import branobex.alert.AlertProcessor;
import branobex.api.BranoBexContext;
import branobex.api.TaskManager;
import branobex.object.Alert;
import branobex.object.AlertDefinition;
import branobex.object.Attributes;
import branobex.object.AuditEvent;
import branobex.object.Rule;
import branobex.object.BranoBexObject;
import branobex.object.Schema;
import branobex.scim.common.ComplexValue;
import branobex.scim.common.ErrorResponse;
import branobex.scim.common.Resource;
import branobex.scim.common.SCIMException;
import branobex.tools.GeneralException;
import branobex.tools.Util;

/**
 * AlertService creates Alerts through SCIM. Alerts can not be updated.
 * 
 * Creation runs a correlation rule and a creation rule against the new Alert. These rules are
 * found on the "alert" schema of the Alert's source or are supplied through the "input" field
 * of the SCIM AlertInput extension. If the creation rule returns null an exception is thrown.
 */
public class AlertService extends BaseSCIMService<Alert, Resource> {
    private static final Log log = LogFactory.getLog(AlertService.class);
    
    public AlertService(ServerContext context) {
        super(context);
    }

    @Override
    public Alert createObject(Resource resource) {
        return new Alert();
    }

    @Override
    protected String getResourceType() {
        return "Alert";
    }

    @Override
    protected AuditEvent.SCIMResource getSCIMResource() {
        return AuditEvent.SCIMResource.Alert;
    }

    @Override
    protected Resource create(Resource resource, Alert obj, String attributes, String excludedAttributes) throws GeneralException, SCIMException {
        if(log.isDebugEnabled()) {
            log.debug("SCIM display name: " + resource.getStringValue("urn:ietf:params:scim:schemas:branobex:1.0:Alert", "displayName"));
        }
        
        ServerMapper mapper = new ServerMapper(_context);
        mapper.apply(getResourceType(), resource, obj);
        
        BranoBexContext spCon = this._context.getContext();

        AlertBuilder builder = new AlertBuilder(spCon);
        obj.setName(builder.buildName(obj));
        obj.setDisplayName(builder.buildDisplayName(obj));

        // run the correlation rule
        branobex.alert.AlertService service = new branobex.alert.AlertService( spCon );
        service.correlateAlert( obj, obj.getSource(), getCorrelationRule(resource, obj));
        // run the creation rule; a null result means no alert is created
        obj = service.runCreationRule(obj, obj.getSource(), getCreationRule(resource, obj));
        if( obj == null ) {
            throw new SCIMException("Creation Rule returned null Alert, no Alert created", 400, ErrorResponse.ScimType.INVALID_VALUE );
        }
        
        service.promoteAttributes( obj );
        
        spCon.saveObject(obj);
        spCon.commitTransaction();
        if( log.isInfoEnabled() ) {
            log.info( String.format( "An alert %s has been created", obj.getName() ) );
        }
        
        // now possibly process the alert
        AlertInput input = applyAlertInput(mapper, resource);
        if( isProcessImmediately(input) ) {
            // processing it directly by create an AlertProcessor
            List<AlertDefinition> defs = service.getAlertDefinitions(Collections.EMPTY_LIST);
            AlertProcessor processor = new AlertProcessor( obj, defs, spCon, null );
            processor.run();
        }
        
        // optionally we can also run an aggregation task or process task to process the alert
        if( input != null ) {
            runTask(input.getAggregationTaskInput());
            runTask(input.getProcessorTaskInput());
        }
        
        return mapper.build(obj, getResourceType(), attributes, excludedAttributes);
    }

    @Override
    protected Class<? extends BranoBexObject> getQueryClass() {
        return Alert.class;
    }
    
    protected boolean isProcessImmediately(AlertInput input) {
        if( input != null && !Util.isEmpty(input.getInput()) ) {
            Attributes<String, Object> inputAttrs = input.getInput();
            Object objVal = inputAttrs.get("processImmediately");
            if( objVal == null ) {
                return true;
            }
            return Util.otob(objVal);
        }
        
        return true;
    }
    
    protected AlertInput applyAlertInput(ServerMapper mapper, Resource resource) throws SCIMException {
        AlertInput inputs = new AlertInput();
        mapper.applySchema(inputs, "urn:ietf:params:scim:schemas:branobex:1.0:AlertInput", 
                resource.get("urn:ietf:params:scim:schemas:branobex:1.0:AlertInput"));
        return inputs;
    }
    
    protected void runTask(Attributes<String, Object> input) throws GeneralException {
        if( Util.isEmpty(input) ) {
            return;
        }
        
        BranoBexContext spContext = _context.getContext();
        TaskManager tm = new TaskManager(spContext);
        tm.run(input.getString("name"), input);  
    }

    /**
     * Get the correlation rule from either the resource input section or
     * the schema on the alert type
     */
    protected Rule getCorrelationRule(Resource resource, Alert a) throws GeneralException {
        Rule result = null; 
        
        Schema schema = getAlertSchema(a);
        if( schema != null ) {
            result = schema.getCorrelationRule();
        }
        
        if( result == null ) {
            result = getRule(resource, "alertCorrelationRule");
        }
        
        return result;
    }
    
    /**
     * Get the creation rule from either the resource input section or
     * the schema on the alert type
     */    
    protected Rule getCreationRule(Resource resource, Alert a) throws GeneralException {
        Rule result = null; 
        
        Schema schema = getAlertSchema(a);
        if( schema != null ) {
            result = schema.getCreationRule();
        }
        
        if( result == null ) {
            result = getRule(resource, "alertCreationRule");
        }
        
        return result;
    }
    
    protected Schema getAlertSchema(Alert a) {
        Schema result = null;
        if( ( a != null ) && ( a.getSource() != null ) ) {
            result = a.getSource().getSchema("alert");
        }
        
        return result;
    }
    
    /**
     * Look up the rule named by the input entry with the given key
     * 
     * @param resource - resource containing input section
     * @param key - key of rule
     * @return - resources rule
     */
    protected Rule getRule(Resource resource, String key) throws GeneralException {
        Rule result = null;
        
        if( resource == null ) {
            return null;
        }
        List<Object> inputList = resource.getList(
                "urn:ietf:params:scim:schemas:branobex:1.0:AlertInput", "input");
        for(Object object : Util.safeIterable(inputList)){
            if(object instanceof ComplexValue){
                ComplexValue cv = (ComplexValue)object; 
                String keyValue = cv.getStringValue("key");
                if(key.equals(keyValue)) {
                    String ruleName = cv.getStringValue("value");
                    result = _context.getContext().getObjectByName(Rule.class, ruleName);
                }
            }
        }
        
        return result;
    }

    @Override
    protected Resource update(Resource resource, Alert obj, String nameOrId, String attributes, String excludedAttributes) throws GeneralException, SCIMException {
        throw new UnsupportedOperationException(); //Alerts can't be updated through SCIM
    }
}
