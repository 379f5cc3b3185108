package fr.prineno.graphik.cogcore.core.model;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Class to represent a concept in a conceptual graph.
 * 
 * Concept possesses one or more types, an optionnal individual
 * marker and optionnal nested graph. A special type of concept
 * named "literal" can be designated, with an additionnal internal 
 * data type for its referent marker. In that case, the referent 
 * design a value instead of an individual marker.
 * 
 */
public class Concept extends CgObject {
  
	/**
	 * A concept can refer to an individual (marker) or to the built-in type "literal" (with an associated data type)
	 */
	protected boolean literal = false;
	
	/**
   * Data type associated to literal type.
   */
  protected String dataType = null;
  
	/**
	 * The optional individual marker: if this is null, the concept is generic.
	 */
	protected String individual = null;

	/**
	 * Referent value of a literal concept. isGeneric tests this field instead of the individual
	 * marker when the concept is literal.
	 */
	protected Object value = null;

	/**
	 * Nested graphs on the concept, indexed by graph id.
	 */
	protected HashMap<String,CGraph> nestedGraphs = new HashMap<String,CGraph>();
	
	public Concept(String id) {
		super(id);
	}
	
	/**
	 * Change the individual marker on the concept
	 * The concept can not designate a literal value
	 * @param _individual if null, the concept is generic
	 */
	public void setIndividual(String _individual) {
		// Choosing an individual marker turns literal mode off, but any stored value and data type
		// are kept.
		this.literal = false;
		individual= _individual;
	}
	/**
	 * Get the individual marker 
	 * @return an identifier or null if no marker
	 */
	public String getIndividual() {
		return individual;
	}
	
	/**
	 * Get the litteral value (referent value)
	 * @return Object (value must be parsed)
	 */
	public Object getValue() {
		return value;
	}

	/**  
	 * Set the literal value (referent value)
	 * The concept must be literal
	 * @param value to set
	 */
	public void setValue(Object value) {
		this.value= value;
	}

	/**
	 * Get the id of an internal data type to support the referent of literal concept
	 * @return a data type id
	 */
	public String getDataType() {
		return dataType;
	}

	@Override
	public String[] getType() {
		// A set data type replaces the inherited types, so a literal concept reports exactly one
		// type: the data type id.
		if (dataType!=null)
			return new String[] { dataType };
		else
			return super.getType();
	}

	/**
	 * Set the literal type (built-in type)
	 * @param literal
	 */
	public void setLiteral(boolean literal) {
		this.literal = literal;
	}

	public boolean isGeneric() {
		// A literal concept is generic when it has no value. Any other concept is generic when it
		// has no individual marker.
		return isLiteral()?value==null:individual==null;
	}

	public void addGraph(CGraph nestedGraph) {
		
		nestedGraphs.put(nestedGraph.getId(), nestedGraph);
	}

	public Iterator<CGraph> iteratorNestedGraphs()
	{
		return nestedGraphs.values().iterator();
	}
	
	public CGraph getNestedGraph(String nestedGraphId)
	{
		return nestedGraphs.get(nestedGraphId);
	}


	public String[] getNestedGraphIds() {
		return nestedGraphs.keySet().toArray(new String[nestedGraphs.size()]);
	}
	
	public void addNestedGraph(CGraph nestedGraph) {
		nestedGraphs.put(nestedGraph.getId(), nestedGraph);
	}
	
	public boolean isHypothesis() {
		// Color -1 marks a hypothesis and color 0 a conclusion. DefaultRule uses the same values.
		if(color==HYPOTHESIS)return true;
		else return false;
	}

	public void setHypothesis() {
		color= HYPOTHESIS;
	}

	public boolean isConclusion() {
		if(color==CONCLUSION)return true;
		else return false;
	}

	public void setConclusion() {
		color= CONCLUSION;
	}


	@Override
	public Object clone()
	{
		Concept clone= (Concept)super.clone();
		// nested graphs are not copied into the clone
		clone.nestedGraphs= new HashMap<String,CGraph>();
		return clone;
	}

	public boolean isLiteral() {
		return this.literal;
	}

	@Override
	public boolean isTyped() {
		// A literal concept counts as typed even when the superclass holds no type.
		if(literal || super.isTyped()) return true;
		else return false;
	}

	public void setDataType(String dataType) {
		// Setting a data type always makes the concept literal. setIndividual clears the flag but
		// not dataType, so getType still returns the data type.
		setLiteral(true);
		this.dataType= dataType;
	}
}
