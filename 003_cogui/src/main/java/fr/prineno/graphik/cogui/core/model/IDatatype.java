/*
 * Contract for a literal data type: id, name, value equality, and string-to-value conversion both
 * ways.
 */
package fr.prineno.graphik.cogui.core.model;

public interface IDatatype
{

  public String getId();

  public String getName();

  public boolean equals(Object value1, Object value2);

  public Object parse(String lexicalForm) throws Exception;

  public String unparse(Object value);
}
