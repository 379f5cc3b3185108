/*
 * Wraps a knowledge-base conceptual graph and its vocabulary with two lookup tables built at
 * construction: concepts keyed by individual name, and, per relation type, a relation count that
 * also takes in types reached through the relation type hierarchy. Solver code reads these through
 * getConceptOfIndividual, getFrequency and getRelationList, which sorts a concept's neighbouring
 * relations with the comparator defined inside. refreshIndex rebuilds both tables after the graph
 * changes, while addToIndex and removeToIndex adjust only the individual table. checkType tests
 * query objects against the vocabulary's type hierarchies.
 */
package fr.prineno.graphik.cogcore.core.solver.internal;

import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogcore.core.model.CREdge;
import fr.prineno.graphik.cogcore.core.model.CgObject;
import fr.prineno.graphik.cogcore.core.model.Concept;
import fr.prineno.graphik.cogcore.core.model.DefaultProjection;
import fr.prineno.graphik.cogcore.core.model.IEdge;
import fr.prineno.graphik.cogcore.core.model.Relation;
import fr.prineno.graphik.cogcore.core.model.Vocabulary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Set;

public class BasicKB {
	
	protected Vocabulary voc;
	protected CGraph graph;
	/**
	 * Orders relations so those touching more concepts with an individual come first, and on a tie
	 * puts the lower getFrequency first. Counts start at 1, so only differences matter: r1 with
	 * two such concepts (3) against r2 with none (1) returns -1, placing r1 before r2.
	 */
	class ComparateurRelationFrequency implements Comparator<Relation>
	{
		CGraph g;
		ComparateurRelationFrequency(CGraph g)
		{
			this.g = g;
		}
		

		public int compare(Relation r1, Relation r2) {
			double count1 = 1;
			double count2 = 1;
			for (Concept c : getConceptArray(r1.getId(), g))
				if (c.getIndividual() != null)
				{
					count1++;
				}
			for (Concept c : getConceptArray(r2.getId(), g))
				if (c.getIndividual() != null)
				{
					count2++;
				}
			if (count1 < count2)
				return 1;
			else if (count2 < count1)
				return -1;
			else
			{
				double freqR1Type = getFrequency(r1);
				double freqR2Type = getFrequency(r2);

				if (freqR1Type > freqR2Type)
				{
					return 1;
				}
				else if (freqR1Type < freqR2Type)
				{
					return -1;
				}
				else 
					return 0;

			}
		}
		
	}
	protected HashMap<String,Concept> indexIndividuals;
	protected HashMap<String,Double> relationFrequency;
	
	public BasicKB(Vocabulary voc, CGraph graph)
	{
		indexIndividuals = new LinkedHashMap<String,Concept>();
		relationFrequency = new HashMap<String,Double>();
		
		this.voc = voc;
		this.graph = graph;
		buildIndex();
		
	}
	
	protected void buildIndex()
	{
		for (Concept c : graph.getConcepts())
		{
			String indiv = c.getIndividual();
			if (indiv != null)
			{
				// A later concept with the same individual name replaces the earlier one in the
				// index.
				indexIndividuals.put(indiv,c);
			}
		}

		// Compute index of the relations 
		// In the same time index of type on relations
		double maxFreq = 0;
		int nbRel = 0;
		for (Relation r : graph.getRelations())
		{
			// First pass stores a raw count per type; a relation with several types adds one to
			// each of them.
			for (String type : r.getType()) {
				nbRel++;
				Double d = relationFrequency.get(type);
				if (d == null)
					relationFrequency.put(type, 1.0);
				else
					relationFrequency.put(type, d+1);
			}
		}

		// The second pass goes into a new map because nbMatchingRelation still reads the raw
		// counts from the field while the totals are being built.
		HashMap<String, Double> relationFrequency2 = new HashMap<String, Double>();
		for (String type : relationFrequency.keySet())
		{
			double freq = nbMatchingRelation(type);
			relationFrequency2.put(type, freq);
			if (freq > maxFreq)
				maxFreq = freq;
		}


		relationFrequency = relationFrequency2;
	}


	/**
	 * Adds the raw count of the type to the recursive totals of the type at the other end of each
	 * incoming hierarchy edge. For example, a type counted 2 with one such type counted 3 gives 5.
	 * Recursion stops only at types with no incoming edges, so a cycle in the hierarchy would
	 * recurse without end.
	 */
	private double nbMatchingRelation(String type) {
		int sum = 0;
		if (relationFrequency.get(type) != null)
			sum += relationFrequency.get(type);
		for (IEdge edge : voc.getRelationTypeHierarchy().incomingEdgeSet(type))
		{
			String type2;
			if (edge.getSource().equals(type))
				type2 = edge.getTarget();
			else
				type2 = edge.getSource();
			
			sum += nbMatchingRelation(type2);

		}

		return sum;
	}


	/**
	 * Product of the frequencies of all the relation's types; e.g. types counted 2 and 5 give 10.
	 * A type absent from the index counts the relations of its subtypes, and a relation with no
	 * types gives 1.
	 */
	public Double getFrequency(Relation r)
	{
		Double d = 1.0;
		for (String type : r.getType()) {
			d *= totalFrequency(type);
		}
		return d;
	}

	/** number of relations of the given type or of one of its subtypes, from the stored totals */
	private double totalFrequency(String type) {
		// Types present in the index already hold totals, so only absent types recurse.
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
	
	public Concept getConceptOfIndividual(String indiv)
	{
		return indexIndividuals.get(indiv);		
	}
	
	public void refreshIndex()
	{
		// Both maps must be emptied first, since buildIndex adds onto any existing counts.
		this.indexIndividuals.clear();
		this.relationFrequency.clear();
		buildIndex();
	}
	

	public ArrayList<Relation> getRelationList(String conceptId)
	{
		return getRelationList(conceptId, graph);		
	}
	public ArrayList<Relation> getRelationList(String conceptId, CGraph g)
	{
		ArrayList<Relation> neighbors = new ArrayList<Relation>();
		// A relation linked to the concept by several edges is kept only once.
		for (CREdge edge : g.getEdges(conceptId))
		{
			Relation neighbor = g.getRelation(edge);
			if (!neighbors.contains(neighbor))
				neighbors.add(neighbor);
		}

		// The comparator is bound to g, so individual counts come from the same graph the
		// relations were taken from.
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
		for (Concept c : getConceptArray(relationId, graph))
		{
			list.add(c);
		}
		
		return list;
	}
	
	public Concept[] getConceptArray(String relationId)
	{
		return getConceptArray(relationId, graph);
	}
	public Concept[] getConceptArray(String relationId, CGraph g)
	{
		Set<CREdge> edges =  g.getEdges(relationId);
		// Each edge's order is used as a 1-based argument position. An order outside 1 to the edge
		// count throws ArrayIndexOutOfBoundsException, and a skipped order leaves a null slot.
		Concept concepts[] = new Concept[edges.size()];

		for (CREdge edge : edges)
		{
			concepts[edge.getNumOrder()-1] = g.getConcept(edge);
		}
		return concepts;
	}
	
	public CGraph getGraph()
	{
		return graph;
	}

	public DefaultProjection createProjection(CGraph query_graph, HashMap<String, CgObject> sourceIndex) {
		return new DefaultProjection(query_graph, graph, sourceIndex);
		
	}

	public void addToIndex(Concept c) {
		String indiv = c.getIndividual();
		if (indiv != null)
		{
			indexIndividuals.put(indiv, c);
		}
	}
	
	public void removeToIndex(Concept c) {
		String indiv = c.getIndividual();
		if (indiv != null)
		{
			// Removes whatever concept is stored under that name, which may not be c.
			indexIndividuals.remove(indiv);
		}
	}
	
	protected boolean checkType(Concept toCheck, Concept baseType)
	{
		// A literal matches only a literal of the same data type. A null value in baseType matches
		// any value; otherwise the two values must be equal.
		if (toCheck.isLiteral())
		{
			if (baseType.isLiteral()
					&& toCheck.getDataType().equals(baseType.getDataType()))
			{
				if (baseType.getValue() == null || baseType.getValue().equals(toCheck.getValue()))
					return true;
				else 
					return false;
			}
			else
				return false;
		}
		// A non-literal is checked by type subsumption alone, even when baseType is a literal.
		return voc.getConceptTypeHierarchy().isKindOf(toCheck.getType(), baseType.getType());
	}
	
	protected boolean checkType(Relation toCheck, Relation baseType)
	{
		return voc.getRelationTypeHierarchy().isKindOf(toCheck.getType(), baseType.getType());
	}
}
