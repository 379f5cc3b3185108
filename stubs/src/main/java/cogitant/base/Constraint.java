// Stand-in for the cogitant native conceptual-graph engine (not rebuilt): only the types and members that
// 002_core SolverCogitant and AnotherCogitantRuleApplyer call.
package cogitant.base;

public interface Constraint {
}
