/*
 * Search action that checks a candidate against the concept its handler already holds, rather than
 * assigning one.
 */
package fr.prineno.graphik.cogcore.core.solver.internal;

import fr.prineno.graphik.cogcore.core.model.Concept;

class Validation2 implements SearchAction2 {

	ConceptHandler2 validCh;

	Validation2(ConceptHandler2 ch){
		validCh=ch;
	}
	
	public ConceptHandler2 getConceptHandler(){
		return validCh;
	}
	
	
	public boolean actionPerformed(Concept candidate) {
		// Uses identity (==), so an equal but distinct concept is rejected.
		if(validCh.getCandidate()==candidate)
		
		return true;
		
		return false;
	}

}
