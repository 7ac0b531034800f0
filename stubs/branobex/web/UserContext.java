// Stand-in of the BranoBex platform: what is known about the user of a request.
package branobex.web;

import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import branobex.object.Capability;
import branobex.tools.GeneralException;

/**
 * The user of the current request: locale, time zone, name, capabilities and rights.
 */
public interface UserContext {

    Locale getLocale();

    TimeZone getUserTimeZone();

    String getLoggedInUserName() throws GeneralException;

    List<Capability> getLoggedInUserCapabilities();

    Collection<String> getLoggedInUserRights();
}
