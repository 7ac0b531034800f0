/*
 * Checks a user type against the identity types in the Identity object config before passing the
 * value to UserPropertySetter. An unknown type is refused with a bad-request error that lists the
 * allowed names. A null value skips the check and goes straight to the parent.
 */
package branobex.service.scim;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import branobex.object.Identity;
import branobex.object.IdentityTypeDefinition;
import branobex.object.ObjectConfig;
import branobex.scim.common.ErrorResponse;
import branobex.scim.common.SCIMException;
import branobex.scim.mapping.AttributeMapping;
import branobex.tools.Util;

/**
 * Inherit from UserPropertySetter.  Add verification that the value
 * is one of the valid IdentityType values defined in the ObjectConfig.
 *
 */
public class UserTypeSetter extends UserPropertySetter {
	private static final Log log = LogFactory.getLog(UserTypeSetter.class);

	@Override
	public void setPropertyValue(Object object, AttributeMapping mapping, ServerContext context, Object value) throws SCIMException {
		if(value != null) {
			ObjectConfig config = Identity.getObjectConfig();
			// The value is cast to String, so a value of another type throws ClassCastException.
			if(config.getIdentityType((String)value) == null) {
				StringBuffer buf = new StringBuffer();
				buf.append("Unknown User Type: ");
				buf.append(value).append(".  Allowed values are:");

				for (IdentityTypeDefinition def : Util.safeIterable(config.getIdentityTypesList())) {
					buf.append(def.getName()).append(",");
				}
				// remove the last ",", add the "."
				buf.replace(buf.length()-1, buf.length(), ".");
				String msg = buf.toString();
				log.error(msg);
				throw new SCIMBadRequestException(msg, ErrorResponse.ScimType.INVALID_VALUE);
			}
		}
		super.setPropertyValue(object, mapping, context, value);
	}
}
