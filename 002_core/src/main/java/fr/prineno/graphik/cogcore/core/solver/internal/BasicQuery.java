/*
 * Turns a query conceptual graph into a search plan over a BasicKB. prepare pins each query
 * concept that names an individual to its knowledge-base concept and picks a start concept. It
 * then walks the query depth-first from that start: each reached concept gets a ConceptHandler2 in
 * discovery order, each relation gets a RelationHandler2 on the stack, and cut-point flags are set
 * along the way. The handler list, the index, fixedCandidates and the stack are shared state that
 * prepare resets, so prepare must run before handlers, the stack or createMap are used.
 */
package fr.prineno.graphik.cogcore.core.solver.internal;

import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogcore.core.model.CREdge;
import fr.prineno.graphik.cogcore.core.model.CgObject;
import fr.prineno.graphik.cogcore.core.model.Concept;
import fr.prineno.graphik.cogcore.core.model.Relation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

public class BasicQuery {
	
	/**
	 * Handlers are kept in discovery order. indexHandlers maps a query concept id to its position
	 * here, and init compares these positions to find cut points.
	 */
	protected ArrayList<ConceptHandler2> listHandlers;
	protected HashMap<String, Integer> indexHandlers;
	/**
	 * Maps a query concept id to the knowledge-base concept it must match; it stays null until
	 * fixCandidates runs.
	 */
	protected Map<String, Concept> fixedCandidates;
	protected String proposedStartConcept;
	
	// de type <relation, emetteur>
	protected Stack<RelationHandler2> stack;
	protected CGraph query;
	protected BasicKB bkb;
	
	public BasicQuery(CGraph query, BasicKB bkb)
	{
		indexHandlers = new HashMap<String, Integer>();
		listHandlers = new ArrayList<ConceptHandler2>();
		fixedCandidates = null;
		proposedStartConcept = null;
		stack = new Stack<RelationHandler2>();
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

		// Returns null for a concept the walk has not reached yet.
		if (index == null)
			return null;

		return listHandlers.get(index) ;		
	}

	protected ConceptHandler2 addHandler(Concept c, RelationHandler2 discoverer)
	{
		ConceptHandler2 ch = new ConceptHandler2(c,discoverer, bkb);
		listHandlers.add(ch);
		indexHandlers.put(c.getId(), listHandlers.size()-1);

		// ok on fixe les concepts s'il le faut
		// ce n'est pas au ConceptHandler de gérer cela
		Concept fixCandidate = fixedCandidates.get(c.getId());
		if (fixCandidate != null)
		{
			ch.fixCandidate(fixCandidate);
		}

		return ch;
	}

	/**
	 * Records the candidates at call time, keyed by query concept and relation ids, taken from the
	 * handlers and from whatever stack is currently set.
	 */
	public HashMap<String, CgObject> createMap()
	{
		HashMap<String, CgObject> map = new HashMap<String, CgObject>();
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

	public Stack<RelationHandler2> getStack()
	{
		return this.stack;
	}

	public void setStack(Stack<RelationHandler2> stack)
	{
		this.stack = stack;
	}

	protected ConceptHandler2 getHandler(int index)
	{
		return listHandlers.get(index);	
	}

	protected int indexOf(ConceptHandler2 ch)
	{
		// Unboxing throws NullPointerException if the handler was never added.
		return indexHandlers.get(ch.getQueryConcept().getId());

	}

	public boolean prepare()
	{
		return prepare(null, null);
	}

	public boolean prepare(Map<String, Concept> fixedC)
	{
		return prepare(null,fixedC);
	}
	public boolean prepare(Concept firstConcept)
	{
		return prepare(firstConcept, null);
	}
	public boolean prepare(Concept firstConcept, Map<String, Concept> fixedC)
	{
		// on vide la pile de décision
		listHandlers.clear();
		indexHandlers.clear();
		stack.clear();
		
		if (fixedC != null)
			for (String cid : fixedC.keySet())
			{
				// Unknown ids are only reported; they are still copied into fixedCandidates.
				if (query.getConcept(cid) == null) System.out.println("fixeC erroné cId="+cid);
			}

		// on commence à fixer les concepts
		if (fixCandidates(fixedC) == false)
			return false;
		
		// The start is chosen in this order: the argument, then the fixed concept with the lowest
		// frequency product, then any fixed concept, then the first query concept.
		if (firstConcept == null)
        {
            if (proposedStartConcept != null)
                firstConcept = query.getConcept(proposedStartConcept);
            else 
            {
            		if (fixedCandidates.isEmpty() == false)
            		{
                    firstConcept = query.getConcept(fixedCandidates.keySet().iterator().next());
            		}
            		else
            		{
                    firstConcept = query.getConcepts().iterator().next();
            		}
            }
        }

		if (firstConcept == null)
			System.out.println("firstConcept null");
		ConceptHandler2 ce = addHandler(firstConcept,null);

		// on va explorer l'ensemble des relations en partant du concept choisi
		HashSet<String> qrel_done = new HashSet<String>();
		// qrel_done is shared by the whole walk, so each query relation is handled once.
		init(ce,qrel_done);
		return true;
	}


	protected int init(ConceptHandler2 currentCh, HashSet<String> qrel_done)
	{
		

		// initially no cut point i.e no cut point is detected
		int min_concept = indexOf(currentCh);

		// on va explorer l'ensemble des relations en partant du concept courant
		ArrayList<Relation> relations = bkb.getRelationList(currentCh.getQueryConcept().getId(), query);

		// Relations come in getRelationList order: those touching more individuals first, then
		// rarer types.
		for (Relation r : relations)
		{
			// Il ne faut traiter les relations qu'une seule fois
			if (qrel_done.contains(r.getId())) 
				continue;

			ArrayList<ConceptHandler2> newConceptHandlers = new ArrayList<ConceptHandler2>();
			RelationHandler2 rHandler = addStack(r,currentCh);
			currentCh.rHandlers.add(rHandler);

			//create/connect a conceptHandler with the relation
			for (CREdge edge2: query.getEdges(r.getId()))
                {
                    Concept c = query.getConcept(edge2);
                    ConceptHandler2 ch = getHandler(c.getId());
                    // An already-known concept closes a cycle, so the relation validates its
                    // candidate rather than suggesting one.
                    if (ch != null)
                    {
                        // on note que l'on a trouvé un cutPoint
                        if (indexOf(ch) < min_concept)
                            min_concept = indexOf(ch);

                        // on note que le handler est validé par le rHandler
                        rHandler.addValidation(edge2.getNumOrder(),ch);
                    }
                    else
                    {
                        // A new concept is discovered through this relation, which later suggests
                        // candidates for it.
                        ch = addHandler(c,rHandler);
                        rHandler.addSuggestion(edge2.getNumOrder(),ch);
                        newConceptHandlers.add(ch);
                    }
                }

				// cette relation a été traitée
				qrel_done.add(r.getId());

				//explore only new conceptHandlers
				for (ConceptHandler2 ch : newConceptHandlers)
				{
						int min_explored = init(ch,qrel_done);
						// on détermine si le concept correspond à un cutPoint.
						ch.cutPoint = (min_explored >= indexOf(ch));


						// on note que l'on a trouvé un cutPoint
						if (min_explored < min_concept)
							min_concept = min_explored;
				}
			}

			// Returns the lowest handler index reached from this concept's subtree, like a
			// depth-first low-link value.
			return min_concept;
	}

	protected  boolean fixCandidates(Map<String, Concept> fixedC)
	{
		proposedStartConcept = null;
		double min_coeff = Double.MAX_VALUE;
		
		fixedCandidates = new HashMap<String, Concept>();
        if (fixedC != null)
            fixedCandidates.putAll(fixedC);
		for (Concept c : query.getConcepts())
		{
			String indiv = c.getIndividual();
			if (indiv != null)
			{
				Concept candidate = bkb.getConceptOfIndividual(indiv);
				// An individual absent from the knowledge base leaves the query with no match, so
				// prepare stops.
				if (candidate == null)
					return false;
				// Individuals in the query override any entry from fixedC with the same id.
				fixedCandidates.put(c.getId(), candidate);
			}
		}


		
		// compute the proposedStartConcept
        for (String queryId : fixedCandidates.keySet())
        {
            // Looks up the candidate's own id in the query graph and skips entries with no such
            // concept. The coefficient multiplies getFrequency over the adjacent relations:
            // frequencies 2 and 3 give 6, so an entry with a single relation of frequency 4 is
            // preferred. On ties, the first entry seen is kept.
            Concept c = fixedCandidates.get(queryId);
            if (query.getConcept(c.getId()) == null) continue;
            Set<String> adjs = query.getAdjacents(c.getId());
            double coeff = 1;
            for (String rId : adjs)
            {
                coeff *= bkb.getFrequency(query.getRelation(rId));
            }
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
		RelationHandler2 rHandler = new RelationHandler2(r,owner,bkb);
		// Inserting at index 0 puts the newest handler at the bottom, so the first relation
		// discovered sits on top and pops return relations in discovery order.
		stack.insertElementAt(rHandler, 0);
		return rHandler ;
	}


}
