/*
 * Registry of the four built-in literal data types, each an anonymous IDatatype that parses a
 * lexical string into a Java value and turns a value back into text. The constructor registers
 * them in a LinkedHashMap keyed by id, which get and isDataType look up. getAll returns them in
 * registration order: string, integer, float, boolean.
 */
package fr.prineno.graphik.cogui.core.model;

import java.util.LinkedHashMap;

public class DataTypes
{

  protected LinkedHashMap<String, IDatatype> datatypeMap = new LinkedHashMap<String, IDatatype>();

  protected IDatatype datatypeInteger = new IDatatype() {

    @Override
    public String unparse(Object value)
    {
      if (value == null)
        return null;
      // Concatenating with an empty string gives the same text as String.valueOf, so 42 becomes
      // "42".
      return "" + value;
    }

    @Override
    public Object parse(String lexicalForm)
    {
      // Text that is not an integer, such as "4.5", makes this throw NumberFormatException.
      return Integer.parseInt(lexicalForm);
    }

    @Override
    public boolean equals(Object value1, Object value2)
    {
      return value1.equals(value2);
    }

    @Override
    public String getName()
    {
      return "int";
    }

    @Override
    public String getId()
    {
      return "cogui.integer";
    }
  };

  protected IDatatype datatypeString = new IDatatype() {
    @Override
    public String unparse(Object value)
    {
      if (value == null)
        return null;
      return value.toString();
    }

    @Override
    public Object parse(String lexicalForm)
    {
      return lexicalForm;
    }

    @Override
    public boolean equals(Object value1, Object value2)
    {
      return value1.equals(value2);
    }

    @Override
    public String getName()
    {
      return "string";
    }

    @Override
    public String getId()
    {
      return "cogui.string";
    }
  };

  protected IDatatype datatypeBoolean = new IDatatype() {
    @Override
    public String unparse(Object value)
    {
      if (value == null)
        return null;
      return "" + value;
    }

    @Override
    public Object parse(String lexicalForm)
    {
      // Boolean.parseBoolean never throws: only "true", in any case, gives true, and any other
      // text gives false.
      return Boolean.parseBoolean(lexicalForm);
    }

    @Override
    public boolean equals(Object value1, Object value2)
    {
      return value1.equals(value2);
    }

    @Override
    public String getName()
    {
      return "boolean";
    }

    @Override
    public String getId()
    {
      return "cogui.boolean";
    }
  };

  protected IDatatype datatypeFloat = new IDatatype() {
    @Override
    public String unparse(Object value)
    {
      if (value == null)
        return null;
      return value.toString();
    }

    @Override
    public Object parse(String lexicalForm)
    {
      // Values are parsed as Double, so "1.5" gives a Double 1.5, and unparse turns it back into
      // "1.5".
      return Double.parseDouble(lexicalForm);
    }

    @Override
    public boolean equals(Object value1, Object value2)
    {
      return value1.equals(value2);
    }

    @Override
    public String getName()
    {
      return "float";
    }

    @Override
    public String getId()
    {
      return "cogui.float";
    }
  };

  public DataTypes()
  {

    // Insertion order here fixes the order of the array returned by getAll.
    datatypeMap.put(datatypeString.getId(), datatypeString);
    datatypeMap.put(datatypeInteger.getId(), datatypeInteger);
    datatypeMap.put(datatypeFloat.getId(), datatypeFloat);
    datatypeMap.put(datatypeBoolean.getId(), datatypeBoolean);
  }

  public boolean isDataType(String s)
  {
    return datatypeMap.containsKey(s);
  }

  public IDatatype[] getAll()
  {
    return datatypeMap.values().toArray(new IDatatype[datatypeMap.size()]);
  }

  public IDatatype get(String dtId)
  {
    // Returns null for an id that was never registered.
    return datatypeMap.get(dtId);
  }

  public IDatatype getDefault()
  {
    // The string type is the default, and its parse returns the text unchanged.
    return datatypeString;
  }
}
