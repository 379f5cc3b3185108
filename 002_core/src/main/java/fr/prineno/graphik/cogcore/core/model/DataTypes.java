/*
 * Registers four built-in datatypes, string, integer, float and boolean, each an anonymous
 * IDatatype, in a map keyed by id; lookups go through that map and string is the default.
 */
package fr.prineno.graphik.cogcore.core.model;

import java.util.LinkedHashMap;

/**
 * Datatype manager with default datatypes defined by cogui strings, float, booleans and integers.
 */
public class DataTypes {
	/**
	 * Insertion order is kept, so getAll returns string, integer, float, boolean in that order.
	 */
	protected LinkedHashMap<String, IDatatype> datatypeMap;
	protected IDatatype datatypeInteger;
	protected IDatatype datatypeString;
	protected IDatatype datatypeBoolean;
	protected IDatatype datatypeFloat;

	public DataTypes() {
		datatypeMap = new LinkedHashMap<String, IDatatype>();
		
		datatypeInteger = new IDatatype() {

			public String unparse(Object value) {
				if (value == null) return null;
				return "" + value;
			}

			public Object parse(String lexicalForm) {
				// Throws NumberFormatException when the text is not a whole number within int
				// range.
				return Integer.parseInt(lexicalForm);
			}

			public boolean equals(Object value1, Object value2) {
				// value1 must be non-null; values compare by their own equals, so an Integer and a
				// Double never match.
				return value1.equals(value2);
			}

			public String getName() {
				return "int";
			}

			public String getId() {
				return "cogui.integer";
			}
		};

		datatypeString = new IDatatype() {

			public String unparse(Object value) {
				if (value == null) return null;
				return value.toString();
			}

			public Object parse(String lexicalForm) {
				return lexicalForm;
			}

			public boolean equals(Object value1, Object value2) {
				return value1.equals(value2);
			}

			public String getName() {
				return "string";
			}

			public String getId() {
				return "cogui.string";
			}
		};
		
		datatypeBoolean = new IDatatype() {

			public String unparse(Object value) {
				if (value == null) return null;
				return "" + value;
			}

			public Object parse(String lexicalForm) {
				// Any text other than true, in any letter case, parses to false rather than
				// failing.
				return Boolean.parseBoolean(lexicalForm);
			}

			public boolean equals(Object value1, Object value2) {
				return value1.equals(value2);
			}

			public String getName() {
				return "boolean";
			}

			public String getId() {
				return "cogui.boolean";
			}
		};
		
		datatypeFloat = new IDatatype() {

			public String unparse(Object value) {
				if (value == null) return null;
				return value.toString();
			}

			public Object parse(String lexicalForm) {
				// Float values parse to Double, so they carry double precision.
				return Double.parseDouble(lexicalForm);
			}

			public boolean equals(Object value1, Object value2) {
				return value1.equals(value2);
			}

			public String getName() {
				return "float";
			}

			public String getId() {
				return "cogui.float";
			}
		};		
		datatypeMap.put(datatypeString.getId(), datatypeString);
		datatypeMap.put(datatypeInteger.getId(), datatypeInteger);
		datatypeMap.put(datatypeFloat.getId(), datatypeFloat);
		datatypeMap.put(datatypeBoolean.getId(), datatypeBoolean);
	}

	public boolean isDataType(String id) {
		// Only the four ids registered in the constructor are recognized.
		return datatypeMap.containsKey(id);
	}

	public IDatatype[] getAll() {
		return datatypeMap.values().toArray(new IDatatype[datatypeMap.size()]);
	}

	public IDatatype get(String dtId) {
		return datatypeMap.get(dtId);
	}

	public IDatatype getDefault() {
		return datatypeString;
	}

}
