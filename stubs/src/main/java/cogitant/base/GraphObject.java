// Stand-in for the cogitant native conceptual-graph engine (not rebuilt): only the types and members that
// 002_core SolverCogitant and AnotherCogitantRuleApplyer call.
package cogitant.base;

import java.util.Collection;

public interface GraphObject {

    enum Type { CONCEPT, RELATION }

    enum ReferentType { INDIVIDUAL }

    String identifier();

    Type objectType();

    ReferentType referentType();

    Collection<SupportObject> conjunctiveType();

    SupportObject type();

    SupportObject individual();

    Collection<GraphEdge> neighbourhood();
}
