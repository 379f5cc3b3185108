/*
 * Holds the search state for one query relation: the fact relations whose type is a kind of its
 * type, a cursor over them, and one action per argument position that either checks an existing
 * concept match (validation) or proposes one (suggestion). setCandidates must succeed before run.
 * Each run then advances to the next candidate whose arguments all pass their actions, so repeated
 * calls enumerate further matches, and reset rewinds the cursor.
 */
package fr.prineno.graphik.cogui.core.solver.internal;

import fr.prineno.graphik.cogui.core.model.Concept;
import fr.prineno.graphik.cogui.core.model.Relation;
import fr.prineno.graphik.cogui.core.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class RelationHandler2
{
	

	protected ConceptHandler2 owner = null;
	boolean marked = false;
	/**
	 * Stays -1 until setCandidates succeeds; after that it is the position of the next candidate
	 * to try.
	 */
	int index = -1;
	Relation query_relation; 	
	/**
	 * Keyed by 1-based argument position.
	 */
	HashMap<Integer,SearchAction2> actions = new HashMap<Integer,SearchAction2>();
	ArrayList<Integer> actionOrder = new ArrayList<Integer>();
	ArrayList<Relation> candidates = null;
	Relation candidate = null;
	boolean discoverer = false;
	protected BasicKB bkb;

	RelationHandler2(Relation query_relation, ConceptHandler2 owner, BasicKB bkb)
	{
		this.owner = owner;
		this.query_relation = query_relation;
		this.bkb = bkb;
	}
	
	public ConceptHandler2 getOwner() {
		return owner;
	}

	/**
	 * Distinct handlers over all positions; a handler linked at two positions appears once, in no
	 * fixed order.
	 */
	ConceptHandler2[] getConceptNeighors()
	{
		HashSet<ConceptHandler2> neighbors = new HashSet<ConceptHandler2>();
		for(SearchAction2 action: actions.values())
		{
			neighbors.add(action.getConceptHandler());
		}
		return neighbors.toArray(new ConceptHandler2[neighbors.size()]);
	}

	boolean setCandidates(ArrayList<Relation> neighborRelations)
	{
		this.candidates = new ArrayList<Relation>();
		for( Relation r : neighborRelations)
		{
			if (bkb.checkType(r, query_relation))	this.candidates.add(r);
		}
		
		// With no match the list stays empty and index is left unchanged.
		if (this.candidates.size() == 0) return false;
		index = 0;
		return true;
	}

	String trace(BasicQuery bquery)
	{
		String s = "";
		s += "*****Relation Handler for " + Utils.stringify(bkb.getVocabulary(),query_relation) + " at index=" + this.index + "******\n";
		for(Integer numorder: actions.keySet())
		{
			SearchAction2 action = actions.get(numorder);
			if (action instanceof Validation2)
			{
				s += numorder + ": validation " + Utils.stringify(bkb.getVocabulary(),((Validation2) action).validCh.getQueryConcept()) +
						" index=" + bquery.indexOf(((Validation2) action).validCh) + "\n";				
			}
			else
			{
				s += numorder + ": suggestion " + Utils.stringify(bkb.getVocabulary(),((Suggestion2) action).suggestCh.getQueryConcept()) +
				"index=" + bquery.indexOf(((Suggestion2) action).suggestCh) + "\n";				
			}
		}					
		return s;
	}
	
	void reset()
	{
		// Keeps the candidate list, so the next run restarts from its first entry.
		this.candidate = null; 
		this.index = 0;
	}
	
	boolean run()
	{
		if (candidates == null) new Exception().printStackTrace();
		while (index < candidates.size())
		{
			candidate = candidates.get(index);
			// The cursor moves past the candidate before it is checked, so after a success the
			// next run resumes with the one after it; for example, over [r1, r2, r3] with r1
			// failing, run returns r2 and leaves index at 2.
			index++;
			
			Concept[] concepts = bkb.getConceptArray(candidate.getId());
			boolean ok = true;
			for (int i =0; i < concepts.length; i++)
			{
				// actionOrder must hold one position for each argument of the candidate.
				int numorder = actionOrder.get(i).intValue();
				SearchAction2 action = actions.get(numorder);							
				if (! action.actionPerformed(concepts[numorder -1])) {ok = false; break;} //concept a virer
			}
			if (ok) return true;
		}
		
		return false;
	}
	
	void addValidation(int numorder, ConceptHandler2 ch)
	{
		actions.put(numorder, new Validation2(ch));
		// Validations go to the front, so bindings already made are checked before suggestions are
		// tried.
		actionOrder.add(0, numorder);
	}
	
	void addSuggestion(int numorder, ConceptHandler2 ch)
	{
		actions.put(numorder, new Suggestion2(ch));
		actionOrder.add(numorder);
		discoverer = true;
	}
	
	boolean isDiscoverer()
	{
		return discoverer;		
	}
}
