/*
 * Converts a datatype's values to and from text and compares them.
 */
package fr.prineno.graphik.cogcore.core.model;

public interface IDatatype {
    public String getId();
    public String getName();

    public boolean equals(Object value1, Object value2);
    public Object parse(String lexicalForm) throws Exception;
    public String unparse(Object value);
}
