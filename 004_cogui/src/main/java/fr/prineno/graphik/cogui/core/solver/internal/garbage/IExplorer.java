package fr.prineno.graphik.cogui.core.solver.internal.garbage;

import fr.prineno.graphik.cogui.core.model.Relation;

/**
 * Explorer of the candidate relations matching a query relation.
 */
public interface IExplorer {

    /**
     * Reset the explorer. 
     */
    public void reset();

    /**
     * Search next candidate.
     * @return true if suggestion found.
     * @throws Exception
     */
    public boolean find() throws Exception;

    
    /**
     * Suggest the candidate.
     * @param c the candidate
     * @return true if the candidate is accepted.
     */
    public boolean suggest(Relation c);
    
    /**
     * Get query relation.
     */
    public Relation getQueryRelation();
    
    /**
     * Get the current candidate.
     */
    public Relation getCandidate();
}
