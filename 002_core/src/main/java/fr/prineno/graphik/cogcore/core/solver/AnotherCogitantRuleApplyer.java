/*
 * Runs forward chaining of rules on a Cogitant graph, one successful rule application per call to
 * apply(), and mirrors every change into a separate CGraph model. The constructor builds that
 * model and the maps from Cogitant nodes to CGraph objects. apply() attaches an observer that
 * turns Cogitant add, merge, change and identifier-change messages into CGraph updates, then
 * copies the edges of newly created relations once the rule and normalization are done. Rules are
 * tried in list order, in passes called levels; searchRuleApplications() fills a shared queue of
 * pending projections that ruleApply() consumes. Between calls, callers read the hypothesis and
 * conclusion ids of the last application.
 */
package fr.prineno.graphik.cogcore.core.solver;

import cogitant.base.Environment;
import cogitant.base.Graph;
import cogitant.base.GraphEdge;
import cogitant.base.GraphObject;
import cogitant.base.Observer;
import cogitant.base.ObserverMessage;
import cogitant.base.ObserverMessageGraph;
import cogitant.base.ObserverMessageGraphNodeComeFrom;
import cogitant.base.ObserverMessageGraphRuleApplication;
import cogitant.base.Projection;
import cogitant.base.Rule;
import cogitant.base.SupportObject;

import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogcore.core.model.CgObject;
import fr.prineno.graphik.cogcore.core.model.Concept;
import fr.prineno.graphik.cogcore.core.model.Relation;
import fr.prineno.graphik.cogcore.core.model.Vocabulary;
import fr.prineno.graphik.cogcore.core.util.IDBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class AnotherCogitantRuleApplyer implements IRuleApplyer{
	
	Vocabulary voc;
	Graph g;
	ArrayList<Rule> rules;
	ArrayList<fr.prineno.graphik.cogcore.core.model.Rule> coguiRules;
	/**
	 * Index into rules, and into the parallel coguiRules, of the rule whose projections are
	 * queued; it starts at -1 so the first increment selects rule 0.
	 */
	int appliedRuleIndex=-1;
	/**
	 * Successful applications per level, with one entry per pass over the rule list; the last
	 * entry is the level in progress.
	 */
	ArrayList<Integer> nbApplyByLevel=new ArrayList<Integer>();
	/**
	 * Pending projections of the current rule, kept across apply() calls; the observer rewrites
	 * their images on merges and identifier changes so they still point at live nodes.
	 */
	ArrayList<Projection> ruleApplications=new ArrayList<Projection>();
	Environment environment;
	protected CGraph modified_graph;
	
	/**
	 * Maps a Cogitant node, keyed by its toString(), to the matching CGraph object; the key is
	 * updated whenever the node's identifier changes.
	 */
	HashMap<String, Concept> mapConcepts=new HashMap<String, Concept>();
	HashMap<String,Relation> mapRelations=new HashMap<String, Relation>();
	
	/**
	 * Nodes added or renamed during the current apply() call; only relations found here get their
	 * edges copied afterwards.
	 */
	HashMap<String,GraphObject> currentVertices=new HashMap<String,GraphObject>();
	/**
	 * For each node created by the last application, the keys of the nodes it came from.
	 */
	HashMap<String,Set<String>> comeFrom=new HashMap<String,Set<String>>();
	Set<String> hypothesis=new HashSet<String>();
	
	/**
	 * Maximum number of levels; -1 means no limit.
	 */
	private int limit_level=-1;
	
	public AnotherCogitantRuleApplyer(Environment environment, Vocabulary voc, Graph g,CGraph origGraph, String graph_name,ArrayList<Rule> rules,ArrayList<fr.prineno.graphik.cogcore.core.model.Rule> coguiRules,int limit_level){
		this.limit_level=limit_level;
		this.voc=voc;
		this.g=g;
		this.rules=rules;
		this.coguiRules=coguiRules;
		this.environment=environment;
		// Fills mapConcepts and mapRelations with the initial nodes, which the observer later
		// needs to find existing CGraph objects.
		modified_graph=SolverCogitant.createGraphFromCogitant(voc, g,graph_name,mapConcepts,mapRelations);
		// Positions are copied by id, so each converted concept and relation is looked up in
		// origGraph under the same id.
		for(Concept c:modified_graph.getAllConcepts()){
			c.setPosition(origGraph.getConcept(c.getId()).getPosition());
		}
		for(Relation r:modified_graph.getAllRelations()){
			r.setPosition(origGraph.getRelation(r.getId()).getPosition());
		}
		//le niveau 0 de profondeur
		nbApplyByLevel.add(0);
	}

	public String getName() {
		return "Rule applyer: Cogitant (C++)";
	}
	
	public String[] getRules() {
		String[] idRules=new String[rules.size()];
		for(int i=0;i<rules.size();i++){
			idRules[i]=rules.get(i).name();
		}
		return idRules;
	}

	/**
	 * Asks the Cogitant environment to stop the projection search in progress.
	 */
	public void stop() {
		environment.projectionStop();
	}
	

	/**
	 * Returns true after exactly one successful rule application and CGraph update, and false once
	 * the level limit is reached or a whole pass applied nothing.
	 */
	public boolean apply() throws Exception{
		// The limit is checked only on entry: with limit_level 1, the call that opens level 2 can
		// still apply one rule there, and the next call returns false.
		if(limit_level > -1 && nbApplyByLevel.size() > limit_level){
			return false;
		}
		// Reset so that the hypothesis, the conclusion and the edge copying reflect only this
		// call's application.
		currentVertices.clear();
		comeFrom.clear();
		hypothesis.clear();
		Observer obs=new Observer(){
			String merge1=null;
			String merge2=null;
			@Override
			public void messageAttached() {
			}

			@Override
			public void messageDetached() {
			}

			@Override
			public void message(ObserverMessage msg) {
				try{
					if(msg instanceof ObserverMessageGraphRuleApplication){
						((ObserverMessageGraphRuleApplication)msg).projection();
					}else if(msg instanceof ObserverMessageGraphNodeComeFrom){
						GraphObject node=((ObserverMessageGraphNodeComeFrom)msg).node();
						GraphObject nodeOrig=((ObserverMessageGraphNodeComeFrom)msg).nodeOrig();
						// A new node may come from several origins, so origins accumulate in a set
						// per node key.
						Set<String> origs=comeFrom.get(node.toString());
						if(origs==null){
							origs=new HashSet<String>();
							comeFrom.put(node.toString(), origs);
						}
						origs.add(nodeOrig.toString());
					}else if(msg instanceof ObserverMessageGraph){
						GraphObject node=((ObserverMessageGraph)msg).node();
						if(msg.type().equals(ObserverMessage.Type.GRAPH_NODE_ADD)){
							if(node.objectType()==GraphObject.Type.CONCEPT){
								// Each new concept gets a fresh id, and each conjunctive type is
								// stored by its identifier, or by its label when it has none;
								// edges are added only after normalization.
								Concept concept=new Concept(IDBuilder.generate("c", false));
								Collection<SupportObject> types=node.conjunctiveType();
								for(SupportObject so:types){
									String id=so.identifier();
									if(id==null){
										id=so.label();
									}
									concept.addType(id);
								}
								if(node.referentType()==GraphObject.ReferentType.INDIVIDUAL){
									SupportObject indiv=node.individual();	
									concept.setIndividual(indiv.label());
								}
								modified_graph.addVertex(concept);
								currentVertices.put(node.toString(), node);
								mapConcepts.put(node.toString(), concept);
							}else if(node.objectType()==GraphObject.Type.RELATION){
								Relation relation=new Relation(IDBuilder.generate("r", false));
								SupportObject atype=node.type();
								String id=atype.identifier();
								if(id==null){
									id=atype.label();
								}
								relation.addType(id);
								modified_graph.addVertex(relation);
								currentVertices.put(node.toString(), node);
								mapRelations.put(node.toString(), relation);
							}
						}else if(msg.type().equals(ObserverMessage.Type.GRAPH_NODE_MERGE_BEFORE)){
							// Pending projections that map onto the second node are redirected to
							// the first before the merge, so they stay valid.
							merge1=node.toString();
							merge2=((ObserverMessageGraph)msg).secondNode().toString();
							for(Projection proj:ruleApplications){
								proj.replaceImage(((ObserverMessageGraph)msg).secondNode(), node);
							}
						}else if(msg.type().equals(ObserverMessage.Type.GRAPH_NODE_MERGE_AFTER)){
							// The node reported after the merge survives: the other node's entries
							// are removed and its origins are folded into the survivor's set; only
							// mapConcepts is consulted here.
							if(merge1!=null && merge2!=null){
								if(merge1.equals(node.toString())){
									modified_graph.merge(mapConcepts.get(merge1).getId(), mapConcepts.get(merge2).getId());
									mapConcepts.remove(merge2);
									currentVertices.remove(merge2);
									Set<String> origs=comeFrom.get(merge2);
									if(origs!=null){
										Set<String> origs1=comeFrom.get(merge1);
										if(origs1==null){
											origs1=new HashSet<String>();
											comeFrom.put(merge1, origs1);
										}
										origs1.addAll(origs);
									}
								}else{
									modified_graph.merge(mapConcepts.get(merge2).getId(), mapConcepts.get(merge1).getId());
									mapConcepts.remove(merge1);
									currentVertices.remove(merge1);
									Set<String> origs=comeFrom.get(merge1);
									if(origs!=null){
										Set<String> origs2=comeFrom.get(merge2);
										if(origs2==null){
											origs2=new HashSet<String>();
											comeFrom.put(merge2, origs2);
										}
										origs2.addAll(origs);
									}
								}
							}
							// Cleared so that a merge-after message with no preceding merge-before
							// does nothing.
							merge1=null;
							merge2=null;
						}else if(msg.type().equals(ObserverMessage.Type.GRAPH_NODE_CHANGE)){
							// The CGraph types are replaced by the node's full current type set,
							// not added to it.
							if(node.objectType()==GraphObject.Type.CONCEPT){
								Concept concept=mapConcepts.get(node.toString());
								Collection<SupportObject> types=node.conjunctiveType();
								String[] idTypes=new String[types.size()];
								int i=0;
								for(SupportObject so:types){
									String id=so.identifier();
									if(id==null){
										id=so.label();
									}
									idTypes[i++]=id;
								}
								concept.setType(idTypes);
								if(node.referentType()==GraphObject.ReferentType.INDIVIDUAL){
									SupportObject indiv=node.individual();	
									concept.setIndividual(indiv.label());
								}
							}else if(node.objectType()==GraphObject.Type.RELATION){
								Relation relation=mapRelations.get(node.toString());
								SupportObject atype=node.type();
								String id=atype.identifier();
								if(id==null){
									id=atype.label();
								}
								relation.setType(id);
							}
						}else if(msg.type().equals(ObserverMessage.Type.GRAPH_NODE_ID_CHANGE)){
							// Keys come from toString(), which follows the identifier, so every
							// map moves its entry from the old node to secondNode.
							try{
								if(currentVertices.get(node.toString())!=null){
									currentVertices.remove(node.toString());
									currentVertices.put(((ObserverMessageGraph)msg).secondNode().toString(), ((ObserverMessageGraph)msg).secondNode());
								}
								Set<String> set=comeFrom.get(node.toString());
								if(set!=null){
									comeFrom.remove(node.toString());
									comeFrom.put(((ObserverMessageGraph)msg).secondNode().toString(),set);
								}
								if(mapConcepts.get(node.toString())!=null){
									mapConcepts.put(((ObserverMessageGraph)msg).secondNode().toString(), mapConcepts.get(node.toString()));
									mapConcepts.remove(node.toString());
								}else if(mapRelations.get(node.toString())!=null){
									mapRelations.put(((ObserverMessageGraph)msg).secondNode().toString(), mapRelations.get(node.toString()));
									mapRelations.remove(node.toString());
								}
							}catch(Exception e){
								e.printStackTrace();
							}
							for(Projection proj:ruleApplications){
								proj.replaceImage(node,((ObserverMessageGraph)msg).secondNode());
							}
						}else{
							System.out.println("msg type="+msg.type());
						}
					}else{
						System.out.println("msg type="+msg.type());
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}

			@Override
			public boolean wantsMessage(ObserverMessage.Type mt) {
				return mt.equals(ObserverMessage.Type.GRAPH_NODE_CHANGE)
						||mt.equals(ObserverMessage.Type.GRAPH_NODE_ID_CHANGE)
						||mt.equals(ObserverMessage.Type.GRAPH_NODE_ADD)
						||mt.equals(ObserverMessage.Type.GRAPH_NODE_MERGE_AFTER)
						||mt.equals(ObserverMessage.Type.GRAPH_NODE_MERGE_BEFORE)
						||mt.equals(ObserverMessage.Type.GRAPH_NODE_COMEFROM)
						||mt.equals(ObserverMessage.Type.GRAPH_RULE_APPLICATION);
			}
		
		};
		// Attached only for this call; the finally block detaches it even when no rule applies and
		// the method returns early.
		g.attachObserver(obs);
		try{
		// A failed ruleApply discards that projection and tries the next one; when the queue
		// empties, the search moves on to the next rule and may open a new level.
		do{
			while(ruleApplications.size()==0){
				if(!this.searchRuleApplications()){
					return false;
				}
			}
		}while(!this.ruleApply());
		// Normalization runs while the observer is still attached, so the merges it causes reach
		// the CGraph.
		environment.graphNormalize(g);
		}finally{
			g.detachObserver(obs);
		}
		
		//Parcours des relations de l'image du graphe
		for(GraphObject r:currentVertices.values()){
			if(r.objectType()!=GraphObject.Type.RELATION){
				continue;
			}
			Relation relation=mapRelations.get(r.toString());
			if(relation==null){
				System.out.println("problem with relation "+r.toString()+" in currentVertices but not in mapRelations");
				continue;
			}
			Collection<GraphEdge> edges=r.neighbourhood();
			for (Iterator<GraphEdge> iterator = edges.iterator(); iterator.hasNext();) {
				GraphEdge edge = iterator.next();
				GraphObject c=edge.end();
				if(c==null || c.objectType()!=GraphObject.Type.CONCEPT){ // la relation a un lien sortant vers un autre type que concept (relation ou autre truc)
					continue;
				}
				Concept concept=mapConcepts.get(c.toString());
				if(concept==null){ 
					continue;
				}
				modified_graph.addEdge(concept.getId(), relation.getId(), edge.label());
			}
		}
		return true;
	}
	
	/**
	 * Cherche de toutes les regles et tant qu'elle ne trouve pas de rule
	 * application ca continue a chercher dans les autres regles En fonction du
	 * niveau determiner si une rule est applicable
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected boolean searchRuleApplications() throws Exception{
		// Queued projections of the current rule are used up before the search moves to the next
		// rule.
		if(ruleApplications.size()>0){
			return true;
		}
		// Past the last rule a pass ends: if the finished level applied nothing, saturation is
		// reached; otherwise a new level starts at rule 0. For example, with 3 rules, index 3
		// wraps to 0.
		if(++appliedRuleIndex>=rules.size()){
			//Atteinte de la fin de la pile des regles
			//Check if nb of apply for pile = 0 or not
			if(nbApplyByLevel.get(nbApplyByLevel.size()-1)==0){
				return false;
			}
			appliedRuleIndex=0;
			//Create one index for next level
			nbApplyByLevel.add(0);
		}
		//rules.get(appliedRuleIndex) doit etre la regle a appliquer
		for(Projection proj:(Collection<Projection>)(Collection)environment.ruleApplications(g, rules.get(appliedRuleIndex), true)){  
			ruleApplications.add(proj);
		}
		if(ruleApplications.size()>0){
			return true;
		}
		// No projection for this rule, so recurse to the next one; the recursion ends within about
		// two passes, because a fresh level with no application returns false at its end.
		return searchRuleApplications();
	}
	
	protected boolean ruleApply() throws Exception{
		//check if rule apply works
		Projection p=ruleApplications.get(0);
		// On success the projection is removed, the current level's count grows by one, and the
		// hypothesis images are translated to CGraph ids; on failure the projection is simply
		// dropped.
		boolean ret=environment.ruleApply(g, rules.get(appliedRuleIndex), ruleApplications.get(0), true);
		if(ret){ //ret = true
			Projection rule_proj=ruleApplications.remove(0);
			nbApplyByLevel.set(nbApplyByLevel.size()-1, nbApplyByLevel.get(nbApplyByLevel.size()-1)+1);
			// Each hypothesis node is followed to its image in g and then to its CGraph object,
			// trying concepts first; images with no CGraph object are skipped.
			for(GraphObject hypothesisNode:this.getAppliedRule().hypothesis().nodes()){
				GraphObject image=rule_proj.imageOf(hypothesisNode);
				CgObject cog;
				cog=mapConcepts.get(image.toString());
				if(cog!=null){
					hypothesis.add(cog.getId());
				}else{
					cog=mapRelations.get(image.toString());
					if(cog!=null){
						hypothesis.add(cog.getId());
					}
				}
			}
		}else{
			ruleApplications.remove(0);
		}
		return ret;
	}
	
	public CGraph getGraph() {
		return modified_graph;
	}
	
	protected Rule getAppliedRule(){
		// Yields null while the index is -1 before the first search, or when it is out of range.
		if(appliedRuleIndex<0 || appliedRuleIndex>=rules.size()){
			return null;
		}
		return rules.get(appliedRuleIndex);
	}
	
	/**
	 * Returns -1 for a level that has not been opened.
	 */
	public int getNbApplyAtLevel(int level) {
		if(level>=0 && level<nbApplyByLevel.size()){
			return nbApplyByLevel.get(level);
		}
		return -1;
	}

	public int getCurrentLevel() {
		// Counts the levels opened so far, which is already 1 before any application.
		return nbApplyByLevel.size(); //nombre de niveaux
	}
	
	@Override
	public fr.prineno.graphik.cogcore.core.model.Rule getCurrentRule() {
		try{
			// coguiRules is indexed in parallel with rules; at index -1 the get throws and null is
			// returned.
			return coguiRules.get(appliedRuleIndex);
		}catch(Exception e){
			return null;
		}
	}
	
	public String getAppliedRuleId() {
		Rule applied_rule=this.getAppliedRule();
		if(applied_rule==null){
			return null;
		}
		return applied_rule.name();
	}

	public Set<String> getConclusion() {
		// Collects the CGraph ids of nodes that have comefrom records, that is, nodes created by
		// the last application; keys found in neither map are skipped.
		HashSet<String> set=new HashSet<String>();
		for(String node_id:comeFrom.keySet()){
			CgObject cog;
			cog=mapConcepts.get(node_id);
			if(cog!=null){
				set.add(cog.getId());
			}else{
				cog=mapRelations.get(node_id);
				if(cog!=null){
					set.add(cog.getId());
				}
			}
		}
		return set;
	}

	public Set<String> getHypothesis() {
		return hypothesis;
	}

	public String getHypothesisRuleVertex(String id){
		// Finds the identifier in the applied rule's hypothesis and returns one origin recorded
		// for that node; with several origins, the choice follows HashSet iteration order.
		GraphObject go=this.getAppliedRule().hypothesis().findByIdentifier(id);
		if(go==null){
			return null;
		}
		Set<String> set=comeFrom.get(go.toString());
		if(set!=null && set.size()>0){
			return set.iterator().next();
		}
		return null;
	}
}
