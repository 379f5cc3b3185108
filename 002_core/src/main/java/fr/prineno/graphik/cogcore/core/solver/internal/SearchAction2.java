/*
 * Step a relation handler applies to one concept of a candidate relation.
 */
package fr.prineno.graphik.cogcore.core.solver.internal;

import fr.prineno.graphik.cogcore.core.model.Concept;

interface SearchAction2 {
	boolean actionPerformed(Concept candidate);
	ConceptHandler2 getConceptHandler();
}
