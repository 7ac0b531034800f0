// Stand-in of the BranoBex platform: a rule.
package branobex.object;

/**
 * A rule: its type, language and source text. The stand-in runs no rules.
 */
public class Rule extends BranoBexObject {

    private String type;
    private String language;
    private String source;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
