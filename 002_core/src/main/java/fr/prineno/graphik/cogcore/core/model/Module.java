/*
 * Keeps a named grouping of concept, relation and nesting type names in three sets, addressed by
 * the kind constants defined in Vocabulary. The constructor seeds the sets, add, remove and
 * contains pick a set by the kind code, and the getters copy a set into a fresh array.
 */
package fr.prineno.graphik.cogcore.core.model;

import java.util.HashSet;

public class Module extends CgObject{
	/**
	 * Separate from the id given to the superclass; stays null until setName is called.
	 */
	protected String name = null;
	protected HashSet<String> conceptTypes = new HashSet<String>();
	protected HashSet<String> relationTypes = new HashSet<String>();
	protected HashSet<String> nestingTypes = new HashSet<String>();



	/**
	 * A null array leaves its set empty; names repeated in an array are stored once.
	 */
	public Module(String id, String[] concepts, String[] relations, String[] nestings) {
		super(id);
		if (concepts!=null)
			for (String ct : concepts)
				conceptTypes.add(ct);
		if (relations!=null)
			for (String rt : relations)
				relationTypes.add(rt);
		if (nestings!=null)
			for (String nt : nestings)
				nestingTypes.add(nt);
	}

	// type: 1 = concept types, 2 = relation types, 3 = nesting types
	public boolean contains(String s, int type) {
		// A kind code matching none of the three constants falls through to false.
		if (type == Vocabulary.CONCEPT_TYPE){
			return conceptTypes.contains(s);
		}
		if (type == Vocabulary.RELATION_TYPE){
			return relationTypes.contains(s);
		}
		if (type == Vocabulary.NESTING_TYPE){
			return nestingTypes.contains(s);
		}
		return false;
	}

	public String[] getConceptTypes() {
		String[] array = new String[conceptTypes.size()];
		// The order of the returned names follows the set's iteration, not insertion order.
		array = conceptTypes.toArray(array);
		return array;
	}

	public String[] getRelationTypes() {
		String[] array = new String[relationTypes.size()];
		array = relationTypes.toArray(array);
		return array;
	}

	public String[] getNestingTypes() {
		String[] array = new String[nestingTypes.size()];
		array = nestingTypes.toArray(array);
		return array;
	}

	/**
	 * Remove all elements in the module (without removing the module itself)
	 */
	public void clear() {
		// The id and name are left unchanged.
		conceptTypes.clear();
		relationTypes.clear();
		nestingTypes.clear();
	}

	public void setName(String name){
		this.name = name;
	}
	
	@Override
	public String getName(){
		return name;
	}

	/**
	 * An unknown kind code leaves all three sets unchanged.
	 */
	public void remove(String s, int type) {
		if (type == Vocabulary.CONCEPT_TYPE){
			conceptTypes.remove(s);
		}else
			if (type == Vocabulary.RELATION_TYPE){
				relationTypes.remove(s);
			}else
				if (type == Vocabulary.NESTING_TYPE){
					nestingTypes.remove(s);
				}
	}

	/**
	 * Returns true only if the name was not already in the chosen set; an unknown kind code adds
	 * nothing and returns false.
	 */
	public boolean add(String s, int type) {
		if (type == Vocabulary.CONCEPT_TYPE){
			return conceptTypes.add(s);
		}
		if (type == Vocabulary.RELATION_TYPE){
			return relationTypes.add(s);
		}
		if (type == Vocabulary.NESTING_TYPE){
			return nestingTypes.add(s);
		}
		return false;
	}
}
