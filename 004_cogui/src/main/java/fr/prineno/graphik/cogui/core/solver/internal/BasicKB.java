/*
 * Indexes a fact graph for querying: it maps each individual name to its concept, and for each
 * relation type used in the graph it counts the relations of that type plus those reached through
 * incoming edges of the vocabulary's relation type hierarchy. The constructor builds both indexes.
 * refreshIndex rebuilds them, while addToIndex only updates the individual map. getFrequency turns
 * the counts into a cost for a relation, and getRelationList uses that cost through the nested
 * comparator to order the relations around a concept. getConceptArray lays out a relation's
 * arguments by edge order, and checkType tests subsumption in the vocabulary.
 */
package fr.prineno.graphik.cogui.core.solver.internal;

import fr.prineno.graphik.cogui.core.model.CGraph;
import fr.prineno.graphik.cogui.core.model.CREdge;
import fr.prineno.graphik.cogui.core.model.CgObject;
import fr.prineno.graphik.cogui.core.model.Concept;
import fr.prineno.graphik.cogui.core.model.DefaultProjection;
import fr.prineno.graphik.cogui.core.model.IEdge;
import fr.prineno.graphik.cogui.core.model.Relation;
import fr.prineno.graphik.cogui.core.model.Vocabulary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * Make the construction of query plan, build the description of the facts : index
 *         on individuals and types ...
 * 
 * Generic Knwoledge Base that provide a common interface to query.
 * 
 */
public class BasicKB
{
	/**
	 * Puts relations with more arguments bound to an individual first, and breaks ties by putting
	 * the lower getFrequency value first; both counts start at 1, so only their difference
	 * matters.
	 */
	class ComparateurRelationFrequency implements Comparator<Relation> {
		CGraph g;
		
		ComparateurRelationFrequency(CGraph g)
		{
			this.g = g;
		}
		
		public int compare(Relation r1, Relation r2) {
			double count1 = 1;
			double count2 = 1;
			Concept[] conceptArray = BasicKB.this.getConceptArray(r1.getId(), g);
			for (Concept c : conceptArray) {
				if (c.getIndividual()!= null) count1 += 1;
			}
			for (Concept c : BasicKB.this.getConceptArray(r2.getId(), g)) {
				if (c.getIndividual() != null) count2 += 1;
			}
			if (count1 < count2) {
				return 1;
			} else if (count2 < count1) {
				return -1;
			} else {
				double freqR1Type = getFrequency(r1);
				double freqR2Type = getFrequency(r2);
				if (freqR1Type > freqR2Type) {
					return 1;
				} else if (freqR1Type < freqR2Type) {
					return -1;
				} else {
					return 0;
				}
			}
		}
	}

	
	protected Vocabulary voc;
	protected CGraph graph;
	/**
	 * Keeps individuals in indexing order; a later concept with the same individual replaces the
	 * earlier one.
	 */
	protected HashMap<String,Concept> indexIndividuals = new LinkedHashMap<String, Concept>();
	protected HashMap<String, Double> relationFrequency = new HashMap<String, Double>();

	public BasicKB(Vocabulary voc, CGraph graph)
	{
		this.voc = voc;
		this.graph = graph;
		buildIndex();
	}
	
	/** build index on individuals and on types*/
	protected void buildIndex()
	{
		for(Concept c: graph.getConcepts())
		{
			String indiv = c.getIndividual();
			if (indiv != null)
			{
				// A duplicate individual only prints a message, and the put below keeps the later
				// concept.
				if (indexIndividuals.get(indiv) != null) System.out.println("pb normalisation");
				indexIndividuals.put(indiv, c);
			}
		}
		int nbRel = 0;
		for (Relation r : graph.getRelations()) {
			for (String type : r.getType()) {
				nbRel++;
				Double d = relationFrequency.get(type);
				if (d == null)										
					relationFrequency.put(type, 1D);
				else
					relationFrequency.put(type, d+1);
			}
		}
		// Totals go into a separate map so that nbMatchingRelation keeps reading the direct
		// per-type counts; writing them into relationFrequency would add subtype totals on top of
		// sums already made.
		HashMap<String, Double> relationFrequency2 = new HashMap<String, Double>();
		double maxFreq = 0;
		for (String type : relationFrequency.keySet()) {
			double freq = nbMatchingRelation(type);
			relationFrequency2.put(type, freq);
			if (freq > maxFreq)
				maxFreq = freq;
		}
		relationFrequency = relationFrequency2;
	}

	/** compute the number of relations of the given type or of one of its subtypes */
	private double nbMatchingRelation(String type) {
		int sum = 0;
		// Adds the direct count to the recursive totals of the other end of each incoming edge;
		// for example, 2 direct relations and two such neighbours holding 1 and 3 give 6.
		if (relationFrequency.get(type) != null)
			sum += relationFrequency.get(type);
		for (IEdge edge : voc.getRelationTypeHierarchy().incomingEdgeSet(type)) {
			String type2 = edge.getSource().equals(type) ? edge.getTarget() : edge.getSource();
			sum += nbMatchingRelation(type2);
		}
		return sum;
	}

	/** return frequencies but not just return a probability 
	 * TODO normalizing ?*/
	public Double getFrequency(Relation r) {
		// Product over the relation's types, so a relation with no types gets 1. For example, type
		// A stored as 3 and type B absent, with hierarchy neighbours holding 2 and 4, gives 3 × 6
		// = 18.
		Double d = 1D;
		for (String type : r.getType()) {			
			if (relationFrequency.get(type) == null)  {
				d *= totalFrequency(type);
			} else {
				d *= relationFrequency.get(type);
			}
		}
		return d;
	}

	/** number of relations of the given type or of one of its subtypes, from the stored totals */
	private double totalFrequency(String type) {
		// A stored value is returned as is, and only absent types are summed from their
		// neighbours; an absent type with no incoming edges yields 0, which zeroes the whole
		// product in getFrequency.
		Double f = relationFrequency.get(type);
		if (f != null)
			return f;
		double sum = 0;
		for (IEdge edge : voc.getRelationTypeHierarchy().incomingEdgeSet(type)) {
			String type2 = edge.getSource().equals(type) ? edge.getTarget() : edge.getSource();
			sum += totalFrequency(type2);
		}
		return sum;
	}

	/** return the concept associated to the individual in the facts */
	public Concept getConceptOfIndividual(String indiv)
	{
		return indexIndividuals.get(indiv);
	}
	
	/** refresh the KB indexs */
	public void refreshIndex()
	{
		// Both maps are cleared first because buildIndex adds to existing per-type counts and
		// would report every individual as a duplicate.
		indexIndividuals.clear();
		relationFrequency.clear();
		buildIndex();
	}

	/** return relations around the concept sorted by increasing frequency */ 
	public ArrayList<Relation> getRelationList(String conceptId)
	{
		return getRelationList(conceptId, this.graph);
	}
	
	public ArrayList<Relation> getRelationList(String conceptId, CGraph g)
	{
		ArrayList<Relation> neighbors = new ArrayList<Relation>();
		for( CREdge edge : g.getEdges(conceptId))
		{
			Relation neighbor = g.getRelation(edge);
			// A relation is reached once per edge linking it to the concept, so repeats are
			// skipped.
			if (! neighbors.contains(neighbor)) neighbors.add(neighbor);
		}
		// The order is: more individual arguments first, then rarer types.
		Collections.sort(neighbors, new ComparateurRelationFrequency(g));
		return neighbors;
	}
	
	public Vocabulary getVocabulary()
	{
		return voc;
	}
	
	public ArrayList<Concept> getConceptList(String relationId)
	{
		ArrayList<Concept> list = new ArrayList<Concept>();
		for(Concept c: getConceptArray(relationId, this.graph))
			list.add(c);
		return list;
	}
	
	public Concept[] getConceptArray(String relationId)
	{
		return getConceptArray(relationId, this.graph);
	}

	public Concept[] getConceptArray(String relationId, CGraph g)
	{
		Set<CREdge> edges = g.getEdges(relationId);
		Concept[] concepts = new Concept[edges.size()];
		for( CREdge edge : edges)
		{
			// numOrder is 1-based and there is one slot per edge, so argument orders must run from
			// 1 to n without gaps or repeats.
			concepts[edge.getNumOrder() -1] =g.getConcept(edge);
		}
		return concepts;
	}

	public CGraph getGraph() {
		return graph;
	}

	public DefaultProjection createProjection(CGraph query_graph, HashMap<String, CgObject> sourceIndex)
	{
		return new DefaultProjection(query_graph, graph, sourceIndex);
	}

	public void addToIndex(Concept c) {
		String indiv = c.getIndividual();
		// Unlike buildIndex, this replaces an entry silently and leaves the relation counts
		// unchanged; refreshIndex recomputes those.
		if (indiv!= null) indexIndividuals.put(indiv, c);
	}
	
	protected boolean checkType(Concept toCheck, Concept baseType)
	{
		// True when toCheck's type is a kind of baseType's type in the concept type hierarchy.
		return voc.getConceptTypeHierarchy().isKindOf(toCheck.getType(), baseType.getType());
	}

	protected boolean checkType(Relation toCheck, Relation baseType)
	{
		return voc.getRelationTypeHierarchy().isKindOf(toCheck.getType(), baseType.getType());
	}

}
