/*
 * Holds one parsed term as a type tag plus a raw value; toString prints the value in source form
 * and equals(ITerm) compares two terms by both fields.
 */
package fr.prineno.graphik.cogcore.core.io;


public class Term implements ITerm {
    protected TERM_TYPE type;
    protected Object value;

    public Term(TERM_TYPE type, Object value) {
        this.type = type;
        this.value = value;
    }

    @Override
    public TERM_TYPE getType() {
        return this.type;
    }

    @Override
    public Object getValue() {
        return this.value;
    }

    @Override
    public String toString() {
        // Only STRING values are wrapped in double quotes; every other type prints its value as
        // is.
        switch (this.getType()) {
            case STRING:
                return "\"" + this.getValue() + "\"";
            case VARIABLE:
            default:
                return this.getValue().toString();
        }
    }

    @Override
    public boolean equals(ITerm anotherTerm) {
        // Type and value must both match, so a CONSTANT and a STRING that both hold the value a
        // are different terms.
        if (this.type == anotherTerm.getType() && this.value.equals(anotherTerm.getValue())) {
            return true;
        } else {
            return false;
        }
    }

}
