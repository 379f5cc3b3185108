package fr.prineno.graphik.cogui.edit.project;

import fr.prineno.graphik.cogcore.core.model.BannedTypes;
import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogcore.core.model.CREdge;
import fr.prineno.graphik.cogcore.core.model.CgObject;
import fr.prineno.graphik.cogcore.core.model.CoguiConstants;
import fr.prineno.graphik.cogcore.core.model.Concept;
import fr.prineno.graphik.cogcore.core.model.GraphSet;
import fr.prineno.graphik.cogcore.core.model.IEdge;
import fr.prineno.graphik.cogcore.core.model.Relation;
import fr.prineno.graphik.cogcore.core.model.Rule;
import fr.prineno.graphik.cogcore.core.model.Vocabulary;
import fr.prineno.graphik.cogcore.core.util.Controler;
import fr.prineno.graphik.cogcore.core.util.Hierarchy;
import fr.prineno.graphik.cogui.edit.edition.CGraphEdition;
import fr.prineno.graphik.cogui.edit.edition.JGraphEdition;
import fr.prineno.graphik.cogui.edit.edition.gobject.DisplayedVertex;
import fr.prineno.graphik.cogui.edit.util.Preferences;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.AbstractAction;
import javax.swing.Action;

/*
 * Memory controler of CoGui default project
 */
public class DefaultControler extends Controler {

	private ICoguiProject pEnv;
	
	public DefaultControler(ICoguiProject pEnv) {
		this.pEnv =pEnv;
	}
	
	/**
	 * Controle l'ensemble des graphes du projet pour stocker les messages
	 * correspondant a chaque erreur ou anomalie
	 * @return true si le projet est valide, cad si aucun des graphes du 
	 * 		projet n'a remonte de message de type "erreur"
	 */
	public boolean controlGraphs() {
		
		//Controle du graphe affiche s'il est differents des grands ensembles
		CgObject cur_graph = pEnv.getCurrentEditedObject();
		boolean prop_avail = true; //validite de la proposition
		if (cur_graph!=null) {
			if (cur_graph instanceof CGraph) {
				prop_avail = controlGraph((CGraph)cur_graph,true);
				if (cur_graph instanceof Rule)
					prop_avail &= controlRule((Rule)cur_graph);
			}
		}
		
		// Checks stop at the first failing set, so later sets get no messages until the earlier
		// ones are valid. The current edited graph is always checked first, whatever the sets
		// hold.
		if (prop_avail) prop_avail = controlGraphSet(pEnv.getGraphSet());
		if (prop_avail) prop_avail= controlGraphSet(pEnv.getQueryGraphSet());
		if (prop_avail) prop_avail= controlGraphSet(pEnv.getPatternGraphSet());
		if (prop_avail) prop_avail= controlGraphSet(pEnv.getPrototypicGraphSet());
		if (prop_avail) prop_avail= controlGraphSet(pEnv.getIndividualGraphSet());
		if (prop_avail) prop_avail= controlRuleSet(pEnv.getRuleSet());

		//controle des contraintes, les temoins ne peuvent etre controles
		if (prop_avail) prop_avail= controlGraphSet(pEnv.getNConstraintGraphSet());
		// Positive constraints go through controlRuleSet, so every graph in that set must be a
		// Rule or the cast there fails.
		if (prop_avail) prop_avail= controlRuleSet(pEnv.getPConstraintGraphSet());
		
		return prop_avail;
	}
	
	
	/**
	 * Controle la validite d'un graphe pour stocker les messages correspondants
	 * a chaque erreur ou anomalie
	 * @param graph le graphe a controler
	 * @param includeNestedGraphs True to control concepts that appear in inner graphs
	 * @return true si le graphe est valide cad s'il n'y a pas d'erreurs
	 */
	public boolean controlGraph(CGraph graph, boolean includeNestedGraphs) {
		boolean avail = true ; //validite de la proposition
		//Controle des concepts
		Iterator<Concept> itc = graph.iteratorConcept(includeNestedGraphs);
		// Holds every member of a coreference class already reported as banned, so one class
		// produces one message and not one per member.
		Set<String> doneCorefConcepts = new HashSet<String>();
		while(itc.hasNext()){
			Concept concept = itc.next();
			// Literal concepts are skipped entirely: no type, redundancy, ban or coreference
			// check.
			if (!concept.isLiteral()) {
				//Controle de la validite de chaque type de concept
			for (String type:concept.getType()) {
				if (!pEnv.getVocabulary().conceptTypeIdExist(type)) {
					String label = pEnv.getVocabulary().getUndefined().getConceptTypeLabel(type, pEnv.getLanguage());
					Set<String> set = new HashSet<String>();
					set.add(concept.getId());
					// Level 0 always comes with avail=false. Level 1 messages, like the redundancy
					// one below, never change the result.
					pEnv.addMessage(graph.getRootGraph(), set, CoguiConstants.COGUI_ERROR, "concept type "+label+" is not defined in vocabulary",null);
					avail = false;
				}
			}
			/*Controle de la redondaance des types */
			if (pEnv.getVocabulary().getConceptTypeHierarchy().isRedundant(concept.getType())) {
				Set<String> set = new HashSet<String>();
				set.add(concept.getId());
				ArrayList<Action> listAction = new ArrayList<Action>();
				listAction.add(new AbstractAction("Normalize conjunctive type") {
					public void actionPerformed(ActionEvent e) {
						// This runs later, when the user triggers the action. It uses the concept
						// and graph captured here and then refreshes the vertex only if an edition
						// is open.
						concept.setType(pEnv.getVocabulary().getConceptTypeHierarchy().normalize(concept.getType()));
						//refresh the edition (normalisation doesn't change the label but change the internal validity)
						CGraphEdition edition = pEnv.getEdition(graph);
						if (edition!=null) {
							DisplayedVertex dv = edition.getVertex(concept.getId());
							if (dv!=null)
								edition.refresh(dv);								
						}
					}
				});
				pEnv.addMessage(graph.getRootGraph(), set, CoguiConstants.COGUI_WARNING, "type "+pEnv.ctLabel(concept.getType(),";")+" is redundant",listAction);
			}
			
			//Verification des types bannis : tous les types manquants
			BannedTypes bt = pEnv.getVocabulary().getBannedTypes();
			if (bt.isAllBanned(Arrays.asList(concept.getType()))) {
				Set<String> set = new HashSet<String>();
				set.add(concept.getId());
				pEnv.addMessage(graph.getRootGraph(), set, CoguiConstants.COGUI_ERROR, pEnv.ctLabel(concept.getType(),";")+" is a banned type",null);
				avail = false;				
			}
			else {
				/*Verification de la compatibilite des types de corefs
				 * on prend tous les types unis par des relations de coref
				 * et on les traite comme un seul type
				 * */
				if (!doneCorefConcepts.contains(concept.getId())) {
					ArrayList<String> corefTypes = new ArrayList<String>();
					String[] coreferents = graph.getCoreferents(concept.getId());
					for (String cId:coreferents) {
						Concept con = graph.getRootGraph().getConcept(cId, true);
						if (con!=null) {
							for (String t:con.getType())
								corefTypes.add(t);
						}
					}
					String[] corefType = corefTypes.toArray(new String[corefTypes.size()]);
					//tests des types cumules des concepts en coref
					if (corefTypes.size()>1 && bt.isAllBanned(Arrays.asList(corefType))) {
						for (String cf:coreferents)
							doneCorefConcepts.add(cf);
						Set<String> set = new HashSet<String>();
						set.addAll(Arrays.asList(coreferents));
						Set<IEdge> concernedEdges = new HashSet<IEdge>();
						// Only coreference edges leaving a member of the class are highlighted
						// with the message.
						for (IEdge edge:graph.getCoreferences().edgeSet()) {
							if (set.contains(edge.getSource()))
								concernedEdges.add(edge);
						}
						pEnv.addMessage(graph.getRootGraph(), set, concernedEdges, CoguiConstants.COGUI_ERROR, pEnv.ctLabel(corefType,";")+" is a banned type introduced by coreferent concept(s)",null);
						avail = false;				
					}
				}
			}
			}
		}
		
		//controle des relations satures
		Relation r;
		// Each relation is checked against the nested graph that holds it, because edges are
		// looked up per graph in controlRelation.
		if (includeNestedGraphs) {//controle de toutes les relations prsentes dans le graphe
			Iterator<CGraph> itg = graph.iteratorDeepFirstGraphs();
			while (itg.hasNext()) {
				CGraph g = itg.next();
				Iterator<Relation> itr = g.iteratorRelation(false);
				while(itr.hasNext()){
					r = itr.next();
					if (!controlRelation(g, r))
						avail = false;
				}
			}
		}
		else {
		//controle de la validite de chaque relation
			Iterator<Relation> itr = graph.iteratorRelation(false);
			while(itr.hasNext()) {
				r = itr.next();
				if (!controlRelation(graph, r))
					avail = false;			
			}
		}
		return avail;
	}
	
	
	//verifie l'arite du nadre de relation
	//test egalement les types non definis
	protected boolean controlRelation(CGraph g, Relation r) {
		boolean typeUndefined = false;
		boolean avail = true;
		//controle de la validite des types de relations
		for(String type:r.getType()) {
			if (!pEnv.getVocabulary().relationTypeIdExist(type)) {
				String label = pEnv.getVocabulary().getUndefined().getRelationTypeLabel(type, pEnv.getLanguage());
				Set<String> set = new HashSet<String>();
				set.add(r.getId());
				pEnv.addMessage(g.getRootGraph(), set, CoguiConstants.COGUI_ERROR, "relation type "+label+" is not defined in vocabulary",null);
				avail = false;
				typeUndefined = true;
			}
		}
		//on est oblige de se limiter au premier type des relations pour gerer les signatures
		if (typeUndefined) return false;
		
		//controle de l'arite de la relation
		List<String[]> signature = pEnv.getVocabulary().getConjunctiveSignature(r.getType()[0]);
		Concept c;
		Set<CREdge> edges = g.getEdges(r.getId());
		// Example: signature size 3 with 5 edges gives diff=-2, which reports "suppress 2
		// edge(s)". With 2 edges, diff=1 asks to complete the neighbourhood.
		int diff = signature.size()-edges.size() ;
		if (diff!=0) {
			String s = "The arity of the relation type "+pEnv.rtLabel(r.getType()[0])+" is "+signature.size()+" : ";
			if (diff<0)	s+= "suppress "+(-diff)+" edge(s)";
			else		s+= "complete relation neighbourhood";

			Set<String> set = new HashSet<String>();
			set.add(r.getId());
			pEnv.addMessage(g.getRootGraph(), set, CoguiConstants.COGUI_ERROR,s,null);
			avail = false;
		}
		else {//on verifie que les concepts connectes sont compatibles avec la signature
			Set<String> numorders = new HashSet<String>();
			for (CREdge edge:edges) {
				c = g.getConcept(edge);
				//un concept sans type est considere comme non type
				boolean untyped_adjacent = c.getType().length==0;
				for (String type:c.getType()) {
					if (!pEnv.getVocabulary().conceptTypeIdExist(type)) {
						untyped_adjacent=true;
						break;
					}
				}
				// One untyped or undefined-typed neighbour ends the check for the whole relation.
				// Edges not yet visited are not checked, and the messages already added are kept.
				if (untyped_adjacent) return avail;
				// Edge orders are 1-based and index the signature at numOrder-1. For arity 2, only
				// 1 and 2 are accepted.
				if (edge.getNumOrder()>signature.size() || edge.getNumOrder()<1) {
					Set<String> set = new HashSet<String>();
					set.add(r.getId());
					set.add(c.getId());
					Set<IEdge> edgeSet = new HashSet<IEdge>();
					edgeSet.add(edge);
					pEnv.addMessage(g.getRootGraph(), set, edgeSet, CoguiConstants.COGUI_ERROR,"edge label is out of range. It must be >0 and <="+(signature.size()),null);
					avail = false;
				}
				else {
					// A duplicated order is reported once per extra edge. The continue skips the
					// type check for that edge, so only the first edge with a given order is
					// checked against the signature.
					if (numorders.contains(""+edge.getNumOrder())) {
						//pb de labels d'arcs non uniques
						Set<String> set = new HashSet<String>();
						set.add(r.getId());
						set.add(c.getId());
						Set<IEdge> edgeSet = new HashSet<IEdge>();
						edgeSet.add(edge);
						pEnv.addMessage(g.getRootGraph(), set, edgeSet, CoguiConstants.COGUI_ERROR,"contains duplicated edge labels",null);
						avail = false;
						continue;
					}
					numorders.add(""+edge.getNumOrder()); 
					
					if (!pEnv.getVocabulary().getConceptTypeHierarchy().isKindOf(c.getType(), signature.get(edge.getNumOrder()-1))) {
						//on fait le controle avec l'numordre de l'edge
						Set<String> set = new HashSet<String>();
						set.add(r.getId());
						set.add(c.getId());
						Set<IEdge> edgeSet = new HashSet<IEdge>();
						edgeSet.add(edge);
						String s = "signature of "+pEnv.rtLabel(r.getType()[0])+" violation: "+
									pEnv.ctLabel(c.getType(),";")+" is not a kind of "+
									pEnv.ctLabel(signature.get(edge.getNumOrder()-1),";");
						pEnv.addMessage(g.getRootGraph(), set, edgeSet, CoguiConstants.COGUI_ERROR,s,null);
						avail = false;
					}
				}
			}
		}
		return avail;
	}
	
	
	/**
	 * Controle l'arite du nadre de relation d'un ensemble de graphes
	 * test egalement les types non definis 
	 * @param gset un ensemble de graphes a controler
	 * @return true si l'ensemble de graphes est valide c'a d si tous les graphes
	 * du support sont valides (cf controlGraph() )
	 */
	protected boolean controlGraphSet(GraphSet gset) {
		Iterator<CGraph> itg = gset.iteratorGraphs();
		boolean avail = true;
		while(itg.hasNext()) {
			CGraph graph = itg.next();
			//On controle chaque graphe imbrique
			Iterator<CGraph> itg2 = graph.iteratorDeepFirstGraphs();
			while(itg2.hasNext()) {
				CGraph g = itg2.next();
				// Nested graphs are each visited here, so controlGraph is called without nesting
				// to avoid checking inner concepts twice.
				if (!controlGraph(g,false))
					avail = false;
			}
		}
		return avail;
	}
	
	/**
	 * Controle chaque regle d'un ensemble de regles (graphe complet et partitions colorees)
	 * @param rset un ensemble de regles a controler
	 * @return true si toutes les regles sont valides
	 */
	protected boolean controlRuleSet(GraphSet rset) {
		Iterator<CGraph> itg = rset.iteratorGraphs();
		boolean avail = true;
		while(itg.hasNext()) {
			// Every graph in rset must be a Rule.
			Rule rule = (Rule)itg.next();
			if (!controlGraph(rule,true))
				avail = false;
			if (!controlRule(rule))
				avail = false;
		}
		return avail;
	}
	
	/**
	 * detect hierarchy cycles if enabled and generate associated messages
	 * @param hierarchy : 1=concept hierarchy; 2=relation hierarchy; 3=nesting hierarchy
	 * @return true if a cycle is detected
	 */
	protected boolean detectCycles(int hierarchy) {
		// Returns true whenever a cycle exists, even when cycles are allowed and no message is
		// produced. The caller decides whether that stops the control.
		if (pEnv.getVocabulary().getHierarchy(hierarchy).cycleDetected()) {
			if (!Preferences.allowCycles() || Preferences.warningCycles()){
				//remontee du cycle
				Set<String> concerned = new HashSet<String>();
				List<Set<String>> components = pEnv.getVocabulary().getHierarchy(hierarchy).getStronglyConnectedComponents();
				List<Set<IEdge>> listSetEdges = pEnv.getVocabulary().getHierarchy(hierarchy).getStronglyConnectedEdges();
				int moins = 0;
				for (Set<String> comp:components) {
					// Single-vertex components are not cycles. moins counts them so the reported
					// component count excludes them. Example: components of sizes 3, 1 and 1 give
					// "3 vertices belong to 1 strongly connected component(s)".
					if (comp.size()>1)
						concerned.addAll(comp);
					else moins++;
				}
				HashSet<IEdge> edges = new HashSet<IEdge>();
				for (Set<IEdge> cedges:listSetEdges)
					edges.addAll(cedges);
				// Level 1 when cycles are allowed (warning only), level 0 otherwise.
				pEnv.addMessage(hierarchy, concerned, edges, Preferences.allowCycles() ? CoguiConstants.COGUI_WARNING:CoguiConstants.COGUI_ERROR, "Graph is not a hierarchy: "+
							concerned.size()+" vertices belong to "+(components.size()-moins)+" strongly connected component(s)",null);
				return true;
			}
			return true;
		}
		return false;
	}
	
	protected void warnTransitiveEdges(int type_hierarchy) {
		final Hierarchy h = pEnv.getVocabulary().getHierarchy(type_hierarchy);
		final Set<IEdge> tedges = h.transitiveEdgeSet();
		ArrayList<Action> actions = new ArrayList<Action>();
		// The action removes the transitive edges captured when the message was built, not a fresh
		// set.
		actions.add(new AbstractAction("Apply transitive reduction") {
			
			public void actionPerformed(ActionEvent e) {
                h.transitiveEdgeSet();
				final JGraphEdition edition = pEnv.editHierarchy(type_hierarchy);
				for (IEdge edge:tedges) {
                	edition.removeEdges(edge.getTarget(),edge.getSource());
                }
			}
		});
		//transitive edges
		HashSet<String> vertices = new HashSet<String>();
		for (IEdge edge:tedges) {
			vertices.add(edge.getSource());vertices.add(edge.getTarget());
		}
		int nbTransitiveEdges = tedges.size();
		// No message is added when the hierarchy has no transitive edge.
		if (nbTransitiveEdges>0)
            pEnv.addMessage(type_hierarchy, vertices, tedges, CoguiConstants.COGUI_WARNING, nbTransitiveEdges+" redundant arc(s) detected. Due to transitivity, these arcs can be removed.", actions);
	}
	
	/**
	 * generate associated messages for a vocabulary
	 * @return true if the vocabulary is valid
	 */
	public boolean controlVocabulary() {
		// A concept cycle stops the control only when cycles are not allowed. Relation and nesting
		// cycles below stop it in every case.
		if (pEnv.getVocabulary()==null) return false;
		//detect cycles in the 3 hierarchies
		if (detectCycles(Vocabulary.CONCEPT_TYPE) && !Preferences.allowCycles()) return false;
	    //general properties that need to be satisfy for concept hierarchy are all on the banned types
		String[] roots = pEnv.getVocabulary().getConceptTypeHierarchy().getRoots();
		// Several concept roots only produce a warning and never change the result.
		if (roots.length>1) //just a warning
    		pEnv.addMessage(Vocabulary.CONCEPT_TYPE, new HashSet<String>(Arrays.asList(roots)), 
    					CoguiConstants.COGUI_WARNING, "Hierarchy graph contains more than one maximal element ("+roots.length+")",null);
		
		warnTransitiveEdges(Vocabulary.CONCEPT_TYPE); //test transitivity
		
		//Detect redundant banned types
		if (pEnv.getVocabulary() .getBannedTypes()!=null) {
			BannedTypes bt =pEnv.getVocabulary().getBannedTypes();
			Map<String,TreeSet<String>> redundant_ban = bt.getRedundantBannedTypes();
	   		for (TreeSet<String> set:redundant_ban.values()) {
				Set<String> concerned = new HashSet<String>();
				concerned.addAll(set);
				pEnv.addMessage(Vocabulary.CONCEPT_TYPE, concerned, CoguiConstants.COGUI_WARNING, "Redundant banishment detected :"+pEnv.ctLabel(set.toArray(new String[set.size()]),";"),null);
	   		}
	   		//check each banned types : it becomes empty or is reduced when normalize
	   		boolean btHasErrors = false;
	   		for (Iterator<TreeSet<String>> itbt = bt.getBannedTypesIterator();itbt.hasNext();) {
		   		TreeSet<String> setTypes = itbt.next();
		   		String types[] =  setTypes.toArray(new String[setTypes.size()]);
	   			String normTypes[] = pEnv.getVocabulary().getHierarchy(Vocabulary.CONCEPT_TYPE).normalize(types);
	   			ArrayList<String> normList = new ArrayList<String>();
	   			for (int i=0; i<normTypes.length;i++)
	   				normList.add(normTypes[i]);
	   			// A banned type must stay a conjunction after normalization. Fewer than two
	   			// remaining types is an error and disables the inheritance check below.
	   			if (normTypes.length < 2) {
					Set<String> concerned = new HashSet<String>();
					concerned.addAll(normList);
					pEnv.addMessage(Vocabulary.CONCEPT_TYPE, concerned, CoguiConstants.COGUI_ERROR, "Banned type "+pEnv.ctLabel(types, ";")+" is reduced to a non conjunctive type :"+pEnv.ctLabel(normTypes, ";"),null);
					btHasErrors = true;
				}
	   			else { //It is not bad if a banned type became non maximal, that means the same types are still prohibited but in a reduced way
		   			ArrayList<String> listTypes = new ArrayList<String>();
		   			for (int i=0; i<types.length;i++)
		   				listTypes.add(types[i]);
	   				String initialKey = BannedTypes.makeKey(listTypes);
	   				String newKey = BannedTypes.makeKey(normList);
	   				// The keys differ only when normalization changed the set of types. That is
	   				// only a warning, since the same combination stays banned.
	   				if (!initialKey.equals(newKey)) {
						Set<String> concerned = new HashSet<String>();
						concerned.addAll(listTypes);
						pEnv.addMessage(Vocabulary.CONCEPT_TYPE, concerned, CoguiConstants.COGUI_WARNING, "Banned type "+pEnv.ctLabel(types, ";")+" can be reduced",null);
	   				}
	   		}
	   		}
			
	   		// Inheritance is only checked when every banned type is still conjunctive after
	   		// normalization.
	   		if (!btHasErrors) {
		   		//detect if a type becomes prohibited by inheritance
				Iterator<String> it = pEnv.getVocabulary().getConceptTypeHierarchy().iteratorVertex();
				while(it.hasNext()) {
					String type = it.next();
					Set<IEdge> outEdges = pEnv.getVocabulary().getConceptTypeHierarchy().outgoingEdgeSet(type);
					// Only types with at least two direct parents can inherit a ban from a
					// combination of parents.
					if (outEdges.size()>1) { //we are really interested by the combinations of types
						HashSet<String> parents = new HashSet<String>();
						//get type parents of the given type
						for (IEdge edge:outEdges)
							parents.add(edge.getTarget());
						//test if all first parents are banned (then current type is not legal although itself it's not banned)
						if (pEnv.getVocabulary().getBannedTypes().isAllBanned(parents)) {
							HashSet<String> concerned = new HashSet<String>(parents);
							concerned.add(type);
		            		pEnv.addMessage(Vocabulary.CONCEPT_TYPE, concerned , outEdges, CoguiConstants.COGUI_ERROR,"Type "+pEnv.ctLabel(type)+" is empty: subtype of a banned type: "+pEnv.ctLabel(parents.toArray(new String[parents.size()]),";"),null);
						}
					}
				}
	   		}
		}
			
		//control relation type hierarchy (1rst element of signature)
		if (detectCycles(Vocabulary.RELATION_TYPE)) return false;
		// Reached only when the relation hierarchy has no cycle, whatever the cycle preference.
		// The recursion in verifySignatureCompatibility relies on this.
		roots = pEnv.getVocabulary().getRelationTypeHierarchy().getRoots();
		//we show just the multiple maximal element that have same arity
		Map<String,Set<String>>rootByArity = new HashMap<String,Set<String>>();
		for (String root:roots) {
			// Roots are grouped by arity, so several maximal relation types are reported only when
			// they share an arity.
			String key = ""+pEnv.getVocabulary().getConjunctiveSignature(root).size(); //the key is by arity
			Set<String> set = rootByArity.get(key);
			if (set==null) {
				set = new HashSet<String>();
				rootByArity.put(key, set);
			}
			set.add(root);
		}
		for (Set<String> set:rootByArity.values()) {
			if (set.size()>1)
				pEnv.addMessage(Vocabulary.RELATION_TYPE, set, CoguiConstants.COGUI_WARNING, "Relation type hierarchy contains more than one maximal element ("+set.size()+")",null);
		}
		warnTransitiveEdges(Vocabulary.RELATION_TYPE); //test transitivity
		//control relation preliminary : all types in signature are defined in hierarchy of !!concepts!!  (all combinations are legals except banned)
		Iterator<String> itrt = pEnv.getVocabulary().getRelationTypeHierarchy().iteratorVertex();
		HashSet<String> undefinedSet = new HashSet<String>();
		while (itrt.hasNext()) {
			String rtId = itrt.next();
			for (String[] ids:pEnv.getVocabulary().getConjunctiveSignature(rtId)) {
				for (String id:ids) {
					// Data types are accepted in signatures even though they are not concept
					// types.
					if (!pEnv.getVocabulary().isDataType(id) &&!pEnv.getVocabulary().conceptTypeIdExist(id) )
						undefinedSet.add(rtId);
				}
			}
		}
		if (undefinedSet.size()>0) {
			pEnv.addMessage(Vocabulary.RELATION_TYPE, undefinedSet, CoguiConstants.COGUI_ERROR, (undefinedSet.size()>1) ? "Signatures of these relation types contain undefined types" : "Signature of this relation type contains undefined types",null);
			// Compatibility is checked with isKindOf on the concept hierarchy, so it is skipped
			// while any signature names an undefined type.
			return false; //we need to control signatures compatibility in next step
		}
		boolean result = true;
		// Each root check recurses through all its descendants. A type reachable by several paths
		// is checked, and may be reported, once per path.
		for (String root:roots) {
			result &= verifySignatureCompatibility(root);
		}

		//control nesting type hierarchy
		if (detectCycles(Vocabulary.NESTING_TYPE)) return false;
		// Reached only when the nesting hierarchy has no cycle.
		roots = pEnv.getVocabulary().getNestingTypeHierarchy().getRoots();
		if (roots.length>1)
    		pEnv.addMessage(Vocabulary.NESTING_TYPE, new HashSet<String>(Arrays.asList(roots)), 
    				CoguiConstants.COGUI_WARNING, "Nesting type hierarchy contains more than one maximal element ("+roots.length+")",null);
		
		warnTransitiveEdges(Vocabulary.NESTING_TYPE); //test transitivity
		return result;
	}
	
	/**
	 * Control if a type and its children are compatibles with it's parent (same arity or same signature)
	 * @return true if it is ok
	 */
	private boolean verifySignatureCompatibility(String relationType) {
		boolean avail = true;
		List<String[]> signParent = pEnv.getVocabulary().getConjunctiveSignature(relationType);
		// A relation type whose signature is empty has arity 0, which is an error. Its children
		// are still compared against it below.
		if (signParent.size()==0) {
			Set<String> concerned = new HashSet<String>();
			concerned.add(relationType);
			pEnv.addMessage(Vocabulary.RELATION_TYPE, concerned, CoguiConstants.COGUI_ERROR,"Relations types arity must be greater or equal to 1",null);
			avail = false;
		}
		// Incoming edges come from the subtypes, so edge.getSource() is the child being compared.
		for (IEdge edge:pEnv.getVocabulary().getRelationTypeHierarchy().incomingEdgeSet(relationType)) {
			List<String[]> signChild = pEnv.getVocabulary().getConjunctiveSignature(edge.getSource());
			//control signature compatibility with super type
			if (signChild.size()==signParent.size())
				for (int i=0;i<signParent.size();i++){
					//single test for fast treatment
					if ((signChild.get(i).length!=1 || signParent.get(i).length!=1 || !signChild.get(i)[0].equals(signParent.get(i)[0]))
						&& !pEnv.getVocabulary().getConceptTypeHierarchy().isKindOf(signChild.get(i),signParent.get(i))) {
						Set<String> concerned = new HashSet<String>();
						concerned.add(relationType);
						concerned.add(edge.getSource());
						Set<IEdge> concerned_edges = new HashSet<IEdge>();
						concerned_edges.add(edge);
						pEnv.addMessage(Vocabulary.RELATION_TYPE, concerned, concerned_edges, CoguiConstants.COGUI_ERROR,"Signatures are not compatible: "+
								pEnv.ctLabel(signChild.get(i),";")+" is not a kind of "+pEnv.ctLabel(signParent.get(i),";")+
								" (num order="+(i+1)+")",null);
						avail = false;
					}
				}
			else {
				Set<String> concerned = new HashSet<String>();
				concerned.add(relationType);
				concerned.add(edge.getSource());
				Set<IEdge> concerned_edges = new HashSet<IEdge>();
				concerned_edges.add(edge);
				pEnv.addMessage(Vocabulary.RELATION_TYPE, concerned, concerned_edges,CoguiConstants.COGUI_ERROR,"Relations types on same branch must have same arity",null);
				avail = false;
			}	
			// Recursion down the hierarchy ends only because relation cycles were rejected before
			// this is called.
			if (!verifySignatureCompatibility(edge.getSource()))
				avail = false;
		}
		return avail;
	}
	
	/**
	 * Controle des modules : aucun controle n'est effectue
	 * @return toujours true
	 */
	protected boolean controlModules() {
		return true;
	}
	
	/**
	 * Controle d'une regle pour stocker les messages correspondants a chaque erreur ou
	 * anomalie
	 * @param rule la regle a controler
	 * @return true si la regle est valide
	 * La regle est valide si aucune connexion ne traverse les partitions colorees et si
	 * les liens de frontiere relient des concepts de couleurs differentes
	 */
	protected boolean controlRule(Rule rule) {
		boolean avail = true;
		
		for (CREdge edge:rule.getEdges()) {
			// A concept and a relation joined by an edge must lie in the same coloured partition.
			if (rule.getConcept(edge).getColor()!=rule.getRelation(edge).getColor()) {
				Set<String> concerned_objs = new HashSet<String>();
				concerned_objs.add(edge.getSource());concerned_objs.add(edge.getTarget());
				pEnv.addMessage(rule, concerned_objs, CoguiConstants.COGUI_ERROR, "Connections between concept and relation are forbidden" +
						" throw colored partitions (hypothesis, conclusion, justifications).",null);
				avail = false;
			}
		}
		
		for (Concept c:rule.getConcepts()) {
			// A frontier link must join concepts of different colours. A concept without a
			// conclusion link is not checked.
			if (rule.getConclusionOf(c.getId())!=null
				&& c.getColor()==rule.getConcept(rule.getConclusionOf(c.getId())).getColor()) {
				Set<String> concerned_objs = new HashSet<String>();
				concerned_objs.add(c.getId());concerned_objs.add(rule.getConclusionOf(c.getId()));
				pEnv.addMessage(rule, concerned_objs, CoguiConstants.COGUI_ERROR, "Frontier link is only allowed between concepts"+
							" of different colors. One must be in hypothesis part and other in conclusion (or justification).",null);
				avail = false;
			}
		}
		
		return avail;
	}
	
	
	/**
	 * Controle qu'un graphe ne contient pas de marqueurs individuels et stocke
	 * les messages correspondants a chaque erreur
	 * @param graph le graphe a controler
	 * @param to_level_graph le graphe auquel les messages sont rattaches
	 * @return true si le graphe ne contient que des concepts generiques
	 */
	protected boolean controlWithoutMarkers(CGraph graph, CGraph to_level_graph) {
        boolean correct = true;
        Iterator<Concept> cIt = graph.iteratorConcept();
        Concept concept;
        while (cIt.hasNext()) {
                concept = cIt.next();
                // Any non-generic concept is reported, each with its own message attached to
                // to_level_graph.
                if (!concept.isGeneric()) {
                	Set<String> errorElement = new HashSet<String>();
                	errorElement.add(concept.getId());    
            		pEnv.addMessage(to_level_graph, errorElement, 
        					CoguiConstants.COGUI_ERROR, "Individual markers don't allowed in this graph",null);
                    correct = false;
                }
        }
        return correct;
	}
	

}
