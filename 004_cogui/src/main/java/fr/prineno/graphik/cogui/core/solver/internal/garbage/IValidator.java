package fr.prineno.graphik.cogui.core.solver.internal.garbage;

import fr.prineno.graphik.cogui.core.model.Relation;

import java.util.Collection;

/**
 * A validator collect all the possible relation in a source graph that matches 
 * the query relation.
 *
 */
public interface IValidator {

    /**
     * Get query relation.
     */
    public Relation getQueryRelation();

    /**
     * Reset the validator.
     */
    public void reset();

    /**
     * Validate the candidate relation.
     *
     * @param r the relation
     * @return true iff the relation is validated.
     */
    public boolean validate(Relation r);

    /**
     * Has candidates
     */
    public boolean hasCandidates();

    /**
     * Get a list of matching relations.
     */
    public Collection<Relation> getCandidates();
}
