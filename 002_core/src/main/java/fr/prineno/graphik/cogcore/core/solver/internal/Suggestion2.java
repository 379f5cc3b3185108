/*
 * Search action that offers each candidate concept to its concept handler as a new assignment.
 */
package fr.prineno.graphik.cogcore.core.solver.internal;

import fr.prineno.graphik.cogcore.core.model.Concept;

class Suggestion2 implements SearchAction2{
	ConceptHandler2 suggestCh;

	Suggestion2(ConceptHandler2 ch){
		suggestCh=ch;
	}
	
	public ConceptHandler2 getConceptHandler(){
		return suggestCh;
	}
	
	public boolean actionPerformed(Concept candidate) {
		
		// The handler's own check decides whether the candidate is accepted.
		return suggestCh.setCandidate(candidate);
	}
	
	
}
