// Stand-in for the cogitant native conceptual-graph engine (not rebuilt): only the types and members that
// 002_core SolverCogitant and AnotherCogitantRuleApplyer call.
// The engine work is native code that is not shipped, so every call ends in UnsatisfiedLinkError.
package cogitant.base;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;

public class Environment {

    public native void setIOConfig(IOHandler.ConfigPropertyBool property, boolean value);

    public native void loadSupport(String fileName);

    public native void loadSupport(InputStream stream, IOHandler.Format format);

    public native void loadObjects(String fileName);

    public native void loadObjects(InputStream stream, IOHandler.Format format);

    public native Graph findGraph(String name);

    public native Rule findRule(String name);

    public native Constraint findConstraint(String name);

    public native Iterable<Graph> graphs();

    public native Iterable<Rule> rules();

    public native void deleteGraph(Graph g);

    public native void deleteRule(Rule r);

    public native void deleteConstraint(Constraint c);

    public native Graph newGraph();

    public native void graphIrredundant(Graph g);

    public native boolean graphVerifyIrredundant(Graph g);

    public native void graphNormalize(Graph g);

    public native void graphDisjointSum(Graph sum, Graph g);

    public native void individualGraphsClosure(Graph g, ArrayList<Graph> individualGraphs);

    public native int projectionNum(Graph from, Graph to);

    public native boolean projectionHas(Graph from, Graph to);

    public native Collection<Projection> projectionFind(Graph from, Graph to);

    public native void projectionStop();

    public native int rulesClosureNormalize(Graph g, ArrayList<Rule> rules, int step, int max);

    public native Collection<Projection> ruleApplications(Graph g, Rule r, boolean irredundant);

    public native boolean ruleApply(Graph g, Rule r, Projection p, boolean irredundant);
}
