/*
 * Holds the matching state for one query concept during a search: the knowledge-base concept bound
 * to it and that concept's relation list. setCandidate checks the concept's type through BasicKB,
 * loads its relations, and passes them to each attached RelationHandler2, which keeps those
 * matching its query relation; if any handler keeps none, the candidate is rejected. A candidate
 * set by fixCandidate survives reset, and setCandidate then only accepts a concept with the same
 * id. trace renders the attached relation handlers and their numbered actions as text.
 */
package fr.prineno.graphik.cogcore.core.solver.internal;

import fr.prineno.graphik.cogcore.core.model.CgObject;
import fr.prineno.graphik.cogcore.core.model.Concept;
import fr.prineno.graphik.cogcore.core.model.Relation;
import fr.prineno.graphik.cogcore.core.util.Utils;

import java.util.ArrayList;

public class ConceptHandler2 {
	protected RelationHandler2 discoverer;
	protected Concept candidate = null;
	/**
	 * Relations of the current candidate as loaded from the knowledge base; null again after a
	 * reset unless the handler is fixed.
	 */
	ArrayList<Relation> rList = null;
	protected Concept query_concept;
	boolean fixed = false;
	boolean cutPoint = false;
	protected BasicKB bkb;
	protected ArrayList<RelationHandler2> rHandlers= new ArrayList<RelationHandler2>();

	public ConceptHandler2(Concept c, RelationHandler2 t, BasicKB bkb) {
		query_concept = c;
		discoverer=t;
		this.bkb=bkb;
	}

	public RelationHandler2 getDiscoverer() {
		return discoverer;
	}
	
	public boolean isCutPoint() {
		return cutPoint;
	}

	public String trace(){
		String s="Concept Handler for "+Utils.stringify(bkb.getVocabulary(), query_concept)+"\n";
		for(RelationHandler2 rh:rHandlers){
			s+="*****Relation Handler for "+Utils.stringify(bkb.getVocabulary(), rh.query_relation)+"******\n";
			for(int numorder:rh.actions.keySet()){
				SearchAction2 action=rh.actions.get(numorder);
				if(action instanceof Validation2){
					s+=numorder+": validation "+Utils.stringify(bkb.getVocabulary(), ((Validation2)action).validCh.getQueryConcept())+"\n";
				}
				else{
					s+=numorder+": suggestion "+Utils.stringify(bkb.getVocabulary(), ((Suggestion2)action).suggestCh.getQueryConcept())+"\n";
				}
			}
		}
		return s;
	}

	public void fixCandidate(Concept candidate) {
		this.candidate = candidate;
		this.fixed = true;
	}

	public CgObject getQueryConcept() {
		return query_concept;
	}

	public Concept getCandidate() {
		return candidate;
	}

	public void reset() {
		if (!fixed){
			this.candidate = null;
			if (!fixed)
				this.rList = null;
		}
			
	}

	public boolean setCandidate(Concept candidate) {
		// a fixed handler only accepts its own candidate
		if (fixed && !this.candidate.getId().equals(candidate.getId())){
			return false;
		}
		if (!bkb.checkType(candidate, query_concept)){
			return false;
		}
		// A fixed handler reuses its loaded list; otherwise the list is reloaded for each new
		// candidate.
		if (!fixed || rList == null){
			rList = bkb.getRelationList(candidate.getId());
		}
		// Stored before the relation handlers run, so it stays set even when one of them rejects
		// it.
		this.candidate = candidate;
		for(RelationHandler2 rHandler:rHandlers){
			if(!rHandler.setCandidates(rList)){
				return false;
			}
		}
		return true;
	}

}
