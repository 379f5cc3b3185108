package fr.prineno.graphik.cogcore.core.solver.internal;

import fr.prineno.graphik.cogcore.core.model.Concept;
import fr.prineno.graphik.cogcore.core.model.Relation;
import fr.prineno.graphik.cogcore.core.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * <p>
 * RelationHandler matching a query relation against candidate relations of
 * the knowledge base.
 */
public class RelationHandler2 {
	protected ConceptHandler2 owner = null;
	boolean marked = false;
	int index = -1;
	Relation query_relation;
	/**
	 * Actions are keyed by 1-based concept position in the relation; actionOrder lists suggestions
	 * first, then validations in insertion order.
	 */
	HashMap<Integer,SearchAction2> actions=new HashMap<Integer,SearchAction2>();
	ArrayList<Integer> actionOrder=new ArrayList<Integer>();
	ArrayList<Relation> candidates=null;
	Relation candidate=null;
	boolean discoverer=false;
	protected BasicKB bkb;
	protected boolean hasFailed=true;

	RelationHandler2(Relation query_relation, ConceptHandler2 owner, BasicKB bkb) {
		this.owner = owner;
		this.query_relation = query_relation;
		this.bkb=bkb;
	}

	/**
	 * Get the ConceptHandler which contains this RelationHandler in its
	 * adjacency list
	 * 
	 * @return a ConceptHandler
	 */
	public ConceptHandler2 getOwner() {
		return owner;
	}

	/**
	 * Return the array of neighbours (ConceptHandler) of this
	 * RelationHandler.
	 * 
	 * @return an array of ConceptHandler
	 */
	ConceptHandler2[] getConceptNeighors() {
		// A set, so a handler reached from several positions appears once.
		HashSet<ConceptHandler2> neighbors=new HashSet<ConceptHandler2>();
		for(SearchAction2 action:actions.values()){
			neighbors.add(action.getConceptHandler());
		}
		
		return neighbors.toArray(new ConceptHandler2[neighbors.size()]);
	}
	
	/**
	 * Keeps relations whose type matches the query relation; on an empty result returns false and
	 * leaves index unchanged.
	 */
	boolean setCandidates(ArrayList<Relation> neighborRelations){
		candidates=new ArrayList<Relation>();
		for(Relation r:neighborRelations){
			if(bkb.checkType(r, query_relation)){
				candidates.add(r);
			}
		}
		if(candidates.size()==0){
			return false;
		}
		index=0;
		return true;
	}

	String trace(BasicQuery bquery){
		String s="";
		s+="*****Relation Handler for "+Utils.stringify(bkb.getVocabulary(), query_relation)+" at index="+index+"******\n";
		for(int numorder:actions.keySet()){
			SearchAction2 action=actions.get(numorder);
			if(action instanceof Validation2){
				s+=numorder+": validation "+Utils.stringify(bkb.getVocabulary(), ((Validation2)action).validCh.getQueryConcept())+" index="+bquery.indexOf(((Validation2)action).validCh)+"\n";
			}
			else{
				s+=numorder+": suggestion "+Utils.stringify(bkb.getVocabulary(), ((Suggestion2)action).suggestCh.getQueryConcept())+"index="+bquery.indexOf(((Suggestion2)action).suggestCh)+"\n";
			}
		}
		return s;
	}


	/**
	 * Clear the current candidate, restart from the first candidate relation
	 * and set the handler as failed.
	 * 
	 * @see Suggestion2
	 */
	void reset() {
		candidate=null;
		index=0;
		hasFailed=true;
	}

	boolean hasFailed(){
		return hasFailed;
	}

	/**
	 * Run the relation handler.
	 * <p>
	 * Looks, from the current index, for a candidate relation whose concepts
	 * are accepted by every suggestion and validation action.
	 * 
	 * @return true if such a candidate relation has been found.
	 */
	boolean run(){
		if(candidates==null){
			new Exception().printStackTrace();
		}
		// index survives between calls, so a later run resumes after the last returned candidate.
		while (index < candidates.size()){
			candidate=candidates.get(index);
			index++;
			Concept[] concepts=bkb.getConceptArray(candidate.getId());
            boolean ok=true;
            
			// suggestions come first in actionOrder; numorder is 1-based
			for(int i=0;i<concepts.length;i++){
                int numorder=actionOrder.get(i).intValue();
				SearchAction2 action=actions.get(numorder);
				if(!action.actionPerformed(concepts[numorder-1])){
					ok=false;
					break;
				}
			}
			if (ok) {
				// hasFailed is only cleared here; a failing run leaves it as it was.
				hasFailed=false;
				return true;
			}
		}

		return false;
	}



	void addValidation(int numorder,ConceptHandler2 ch){
		actions.put(numorder,new Validation2(ch));
		actionOrder.add(numorder);
	}
	
	void addSuggestion(int numorder,ConceptHandler2 ch){
		actions.put(numorder,new Suggestion2(ch));
		// Each new suggestion goes before earlier ones.
		actionOrder.add(0,numorder);
		discoverer=true;
	}

	boolean isDiscoverer(){
		return discoverer;
	}

}
