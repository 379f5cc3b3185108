package fr.prineno.graphik.cogui.core.solver.internal;

import fr.prineno.graphik.cogui.core.model.CGraph;
import fr.prineno.graphik.cogui.core.model.CREdge;
import fr.prineno.graphik.cogui.core.model.CgObject;
import fr.prineno.graphik.cogui.core.model.Concept;
import fr.prineno.graphik.cogui.core.model.Relation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

public class BasicQuery
{
	protected ArrayList<ConceptHandler2> listHandlers = new ArrayList<ConceptHandler2>();
	protected HashMap<String,Integer> indexHandlers = new HashMap<String,Integer>();
	protected Map<String, Concept> fixedCandidates = null;
	protected String proposedStartConcept = null;
	protected BasicKB bkb;
	protected Stack<RelationHandler2> stack = new Stack<RelationHandler2>();
	protected CGraph query;
	
	public BasicQuery(CGraph query, BasicKB bkb)
	{
		this.bkb = bkb;
		this.query = query;
	}
	
	public CGraph getGraph()
	{
		return query;
	}
	
	public ConceptHandler2 getHandler(String concept_id)
	{
		Integer index = indexHandlers.get(concept_id);
		if (index == null) return null;
		return listHandlers.get(index);
	}
	
	/**
	 * Needs fixedCandidates from fixCandidates, which prepare always runs first. The handler's
	 * index is its position in listHandlers.
	 */
	protected ConceptHandler2 addHandler (Concept c, RelationHandler2 discoverer)
	{
		ConceptHandler2 ch = new ConceptHandler2(c, discoverer, bkb);
		listHandlers.add(ch);
		indexHandlers.put(c.getId(), listHandlers.size() -1);
		Concept fixCandidate = fixedCandidates.get(c.getId());
		if (fixCandidate != null)
			ch.fixCandidate(fixCandidate);
		return ch;
	}
	
	public HashMap<String, CgObject> createMap()
	{
		HashMap<String, CgObject> map = new HashMap<String,CgObject>();
		for (ConceptHandler2 ch : listHandlers)
		{
			map.put(ch.query_concept.getId(), ch.candidate);
		}
		for (RelationHandler2 rh : stack)
		{
			map.put(rh.query_relation.getId(), rh.candidate);
		}
		return map;
	}
	
	public Stack<RelationHandler2> getStack() {
		return stack;
	}

	public void setStack(Stack<RelationHandler2> stack) {
		this.stack = stack;
	}
	
	protected ConceptHandler2 getHandler(int index)
	{
		return listHandlers.get(index);
	}
	
	protected int indexOf(ConceptHandler2 ch)
	{
		return indexHandlers.get(ch.getQueryConcept().getId()).intValue();
	}
	
	public boolean prepare()
	{
		return prepare(null, null);
	}

	public boolean prepare(Concept firstConcept)
	{
		return prepare(firstConcept, null);
	}

	/**
	 * Returns false when a query individual has no concept in the facts. With no start concept
	 * given, it uses the concept proposed by fixCandidates, else any fixed one, else the first
	 * query concept. A query with no concept makes next() throw.
	 */
	public boolean prepare(Concept firstConcept, HashMap<String, Concept> fixedC)
	{
		listHandlers.clear();
		indexHandlers.clear();
		stack.clear();
		if (! fixCandidates(fixedC)) return false;
		if (firstConcept == null)
		{
			if (proposedStartConcept != null) firstConcept = query.getConcept(proposedStartConcept);
			else if (! fixedCandidates.isEmpty())
				firstConcept = query.getConcept(fixedCandidates.keySet().iterator().next()); 
			else firstConcept = query.getConcepts().iterator().next(); 
		}
		ConceptHandler2 ce = addHandler(firstConcept, null); 
		init(ce, new HashSet<String>());
		return true;
	}
	
	/** Build the first plan
	 *  For each relation add it to the stack, set a suggestion or validation
	 *  For each new concept take it as base :
	 *     ie build the first plan to visit all its neighbors, if a cycle is detected,
	 *     a suggestion is set at the place where the cycle ends, this suggestion will
	 *     set later the value of this cycle node. A cycle is registered in two nodes, 
	 *     the node set as suggestion is the discoverer, the other is the last one found
	 *     in the non visited neighbors. 
	 */
	protected int init(ConceptHandler2 currentCh, HashSet<String> qrel_done)
	{
		// Returns the lowest handler index reached from this concept's subtree. An index below
		// this concept's own means a cycle leads back above it.
		int min_concept = indexOf(currentCh);
		for(Relation r: bkb.getRelationList(currentCh.getQueryConcept().getId(), query))
		{	
			if (!qrel_done.contains(r.getId())) 
			{
				ArrayList<ConceptHandler2> newConceptHandlers = new ArrayList<ConceptHandler2>();
				RelationHandler2 rHandler = addStack(r, currentCh);
				currentCh.rHandlers.add(rHandler);
				// All endpoints are registered before recursing, so an endpoint met again from
				// another relation becomes a validation, not a new handler.
				for(CREdge edge2: query.getEdges(r.getId()))
				{
					Concept c = query.getConcept(edge2);
					ConceptHandler2 ch = getHandler(c.getId());
					if (ch != null) // traitement d'un cycle
					{
						if (indexOf(ch) < min_concept) min_concept = indexOf(ch);
						rHandler.addValidation(edge2.getNumOrder(), ch); 
					}
					else
					{
						ch = addHandler(c, rHandler);
						rHandler.addSuggestion(edge2.getNumOrder(), ch);
						newConceptHandlers.add(ch);
					}
				}
				// The relation is marked done before recursion so deeper calls skip it.
				qrel_done.add(r.getId());
				for(ConceptHandler2 ch: newConceptHandlers)
				{					
					int min_explored = init(ch, qrel_done); 
					// cutPoint is true when nothing below this concept reaches a handler earlier
					// than the lowest index found here so far.
					ch.cutPoint = min_explored >= min_concept;
					if (min_explored < min_concept) min_concept = min_explored; 
				}
			}
		}
		return min_concept;
	}
	
	/**
	 * Fixe les candidats propose par l utilisateur 
	 * + les concepts avec un individuel sort leur candidat +
	 * trouve le concept de plus faible poids de la requete 
	 */
	protected boolean fixCandidates(HashMap<String, Concept> fixedC)
	{
		// Individuals in the query override user candidates for the same concept. The proposed
		// start is the fixed concept whose adjacent relations have the smallest frequency product.
		// Ties keep the first one seen, and a concept with no relation scores 1.
		fixedCandidates = new HashMap<String, Concept>();
		proposedStartConcept = null;
		double min_coeff = Double.MAX_VALUE;
		if (fixedC != null) fixedCandidates.putAll(fixedC);
		for(Concept c : query.getConcepts())
		{
			String indiv = c.getIndividual();
			if (indiv != null){
				Concept candidate = bkb.getConceptOfIndividual(indiv);
				if (candidate == null) return false;
				fixedCandidates.put(c.getId(), candidate); 
			}
		}
		
		for(String queryId: fixedCandidates.keySet())
		{
			Set<String> adjs = query.getAdjacents(queryId); 
			double coeff = 1;
			for (String rId : adjs)
				coeff *= bkb.getFrequency(query.getRelation(rId));
			if (coeff < min_coeff)	
			{
				min_coeff = coeff;
				proposedStartConcept = queryId;
			}
		}
		return true;
	}
	
	public RelationHandler2 addStack(Relation r, ConceptHandler2 owner)
	{
		RelationHandler2 rHandler = new RelationHandler2(r, owner, bkb);
		// The newest handler goes to position 0, so the first relation added stays at the end of
		// the vector, the top of the stack.
		stack.insertElementAt(rHandler, 0);
		return rHandler;
	}
}
