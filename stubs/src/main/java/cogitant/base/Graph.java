// Stand-in for the cogitant native conceptual-graph engine (not rebuilt): only the types and members that
// 002_core SolverCogitant and AnotherCogitantRuleApplyer call.
package cogitant.base;

import java.util.Collection;

public interface Graph {

    GraphObject findByIdentifier(String identifier);

    String name();

    Collection<GraphObject> nodes();

    void attachObserver(Observer o);

    void detachObserver(Observer o);
}
