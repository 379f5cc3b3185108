// Stand-in for the cogitant native conceptual-graph engine (not rebuilt): only the types and members that
// 002_core SolverCogitant and AnotherCogitantRuleApplyer call.
// The native library is not shipped: creating an environment fails as a missing library does,
// so callers take their own fallbacks.
package cogitant.jni;

public class Environment extends cogitant.base.Environment {

    public Environment() {
        throw new UnsatisfiedLinkError("no cogitant native engine in java.library.path");
    }
}
