/*
 * Contract for an engine that applies rules step by step to a graph and exposes the resulting
 * graph, the last step's hypothesis and conclusion ids, and its progress.
 */
package fr.prineno.graphik.cogcore.core.solver;

import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogcore.core.model.Rule;

import java.util.Set;

public interface IRuleApplyer {
	
	public boolean apply() throws Exception;
	
	public CGraph getGraph();
	
	public Set<String> getHypothesis();
	public Set<String> getConclusion();
	
	public void stop();
	
	public Rule getCurrentRule();
	
	public int getCurrentLevel();
	
	public String getName();
	
}
