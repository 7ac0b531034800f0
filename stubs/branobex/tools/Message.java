// Stand-in of the BranoBex platform: a message for a user.
package branobex.tools;

import java.util.Locale;
import java.util.TimeZone;

/**
 * A message for a user. The stand-in has no message catalogue: the localized text is the key.
 */
public class Message {

    private String key;

    /** For the XML reader. */
    private Message() {
    }

    public Message(String key) {
        this.key = key;
    }

    public String getLocalizedMessage(Locale locale, TimeZone timeZone) {
        return key;
    }

    public String getLocalizedMessage() {
        return key;
    }

    @Override
    public String toString() {
        return key;
    }
}
