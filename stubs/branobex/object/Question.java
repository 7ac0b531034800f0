// Stand-in of the BranoBex platform: a question left open while compiling a plan.
package branobex.object;

/**
 * A value the provisioning engine needs for an attribute, asked through a Field.
 */
public class Question {

    private String attributeName;
    private Field field;

    public String getAttributeName() {
        return attributeName;
    }

    public void setAttributeName(String attributeName) {
        this.attributeName = attributeName;
    }

    public Field getField() {
        return field;
    }

    public void setField(Field field) {
        this.field = field;
    }
}
