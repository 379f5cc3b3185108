// Stand-in for the cogitant native conceptual-graph engine (not rebuilt): only the types and members that
// 002_core SolverCogitant and AnotherCogitantRuleApplyer call.
package cogitant.base;

public interface ObserverMessage {

    enum Type {
        GRAPH_NODE_ADD, GRAPH_NODE_CHANGE, GRAPH_NODE_ID_CHANGE, GRAPH_NODE_MERGE_BEFORE,
        GRAPH_NODE_MERGE_AFTER, GRAPH_NODE_COMEFROM, GRAPH_RULE_APPLICATION
    }

    Type type();
}
