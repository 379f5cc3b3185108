/*
 * Builds knowledge-base objects from Datalog text by listening to grammar callbacks and turning
 * each statement into a fact, query or negative-constraint graph, or into a rule. startsObject
 * picks a builder, createsAtom and createsEquality buffer atoms in it, and endsConjunction either
 * switches the rule side or calls endOfStatement to generate the object. Generation creates
 * concepts lazily through PendingConcept, keyed by term symbol. Unary atoms add types, other atoms
 * become relations whose concepts are only built once all atoms of the statement are known. When
 * the vocabulary may be modified, missing types are created under the top concept type, and simple
 * rules and constraints can be turned into hierarchy edges, signatures or banned type pairs.
 */
package fr.prineno.graphik.cogcore.core.io;

import fr.prineno.graphik.cogcore.core.model.BannedTypes;
import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogcore.core.model.CREdge;
import fr.prineno.graphik.cogcore.core.model.CgObject;
import fr.prineno.graphik.cogcore.core.model.Concept;
import fr.prineno.graphik.cogcore.core.model.IDatatype;
import fr.prineno.graphik.cogcore.core.model.IEdge;
import fr.prineno.graphik.cogcore.core.model.KnowledgeBase;
import fr.prineno.graphik.cogcore.core.model.Relation;
import fr.prineno.graphik.cogcore.core.model.Rule;
import fr.prineno.graphik.cogcore.core.util.Hierarchy;
import fr.prineno.graphik.cogcore.core.util.IDBuilder;

import java.awt.Point;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import parser.DatalogGrammar;
import parser.ParserListener;
import parser.TermFactory;

public class DatalogParser implements TermFactory, ParserListener {

	/**
	 * Created anew by each parse call; it calls back into this object as both term factory and
	 * listener.
	 */
	protected DatalogGrammar grammar;
	protected KnowledgeBase kb;
	protected String lang;
	/**
	 * True while a rule's first conjunction is being read; atoms read in that state go to the
	 * conclusion, and later atoms go to the hypothesis.
	 */
	boolean firstConjunction = true;
	boolean waiting_for_var_list = false;

	/**
	 * Holds the argument terms of one atom in order; each ITerm is cast to Term, which is what
	 * createTerm produces.
	 */
	abstract class Atom {
		protected ArrayList<Term> terms = new ArrayList<Term>();

		Atom(ITerm[] terms) {
			for (ITerm term : terms) {
				this.terms.add((Term) term);
			}
		}

		int getArity() {
			return terms.size();
		}

		Term getTerm(int index) {
			return terms.get(index);
		}
	}

	protected class StandardAtom extends Atom {
		String predicate;

		StandardAtom(String predicate, ITerm[] terms) {
			super(terms);
			this.predicate = predicate;
		}

		String getPredicate() {
			return predicate;
		}
	}

	protected class EqualityAtom extends Atom {

		EqualityAtom(ITerm[] terms) {
			super(terms);
		}

	}
	
	/**
	 * Collects the atoms of one statement and generates its object. transform hands the buffered
	 * atoms to a builder of another kind when the grammar reports a different object type.
	 */
	interface Builder {
		public CgObject generate(boolean add2KB) throws Exception;
		public OBJECT_TYPE getType();
		public Builder transform();
	}

	class FactBuilder implements Builder {
		protected String name;
		protected ArrayList<Atom> listAtom = new ArrayList<Atom>();
		/**
		 * Maps each term symbol to its pending concept; after an equality merge, several symbols
		 * map to the same PendingConcept.
		 */
		protected HashMap<String, PendingConcept> symbolMap = new HashMap<String, PendingConcept>();
		protected boolean resolveCoreferents;

		protected FactBuilder(String name, boolean resolveCoreferents) {
			this.name = name;
			this.resolveCoreferents = resolveCoreferents;
		}

		@Override
		public OBJECT_TYPE getType() {
			return OBJECT_TYPE.FACT;
		}

		void  addAtom (Atom atom) {
			listAtom.add(atom);
		}

		/**
		 * Keeps the first pending concept created for a symbol, so repeated occurrences of X in a
		 * statement share one concept.
		 */
		protected void declareTerm(Term term) {
			String symbol = term.getValue().toString();
			if (symbolMap.get(symbol) == null) {
				PendingConcept pendingConcept = new PendingConcept(term);
				symbolMap.put(symbol, pendingConcept);
			}
		}

		/**
		 * A symbol that was never declared is ignored.
		 */
		protected void addType(String symbol, String type) {
			PendingConcept pc = symbolMap.get(symbol);
			if (pc != null) {
				pc.addType(type);
			}
		}

		/**
		 * Both symbols must already be declared, which generate ensures by declaring the atom's
		 * terms first. pc1 absorbs the terms and types of pc2, and each symbol pc2 held is
		 * remapped to pc1.
		 */
		protected void declareEquality(String symbol1 , String symbol2 ) {
			if (resolveCoreferents) {
				PendingConcept pc1 = symbolMap.get(symbol1);
				PendingConcept pc2 = symbolMap.get(symbol2);
				pc1.fusion(pc2);
				for (String symbol : pc2.terms.keySet()) {
					symbolMap.put(symbol, pc1);
				}
			}
		}

		public CGraph generate(boolean add2KB) throws Exception {
			CGraph newGraph;
			ArrayList<PendingRelation> pendingRelations = new ArrayList<PendingRelation>();

			newGraph = createGraph();

			for (Atom atom : listAtom) {
				// A unary atom is first tried as a concept type on its single term. If
				// declareConceptType throws because the type is missing and the vocabulary is
				// locked, the atom falls back to a unary relation.
				boolean treatedAsCT = (atom.getArity()==1);

				if (treatedAsCT) {
					try {
						String ctId = declareConceptType(((StandardAtom)atom).getPredicate());

						declareTerm(atom.getTerm(0));
						addType(atom.getTerm(0).getValue().toString(), ctId);

					} catch (Exception e) {
						treatedAsCT = false;
					}
				}

				if (!treatedAsCT) {
					for (int i = 0; i < atom.getArity(); i++) {
						declareTerm(atom.getTerm(i));
					}
					if (!(atom instanceof EqualityAtom)) {
						String rtId = declareRelationType(((StandardAtom)atom).getPredicate(),atom.getArity());
						// declareRelationType has already thrown when the arity differs from the
						// stored signature, so the sizes match here. Each position holding a
						// string, integer or float literal gets the matching datatype as its
						// signature, and the other positions keep their stored types.
						if (modifyVocabulary) {
							List<String[]> signature = kb.getVocabulary().getConjunctiveSignature(rtId);
							List<String[]> new_signature = new ArrayList<String[]>();
							
							if (signature.size() == atom.terms.size()) {
								for (int j = 0; j < atom.terms.size(); j++) {
									Term term = atom.terms.get(j);
									if (term.getType() == ITerm.TERM_TYPE.STRING) {
										new_signature.add(j, new String[] {"cogui.string"});}
									else if (term.getType() == ITerm.TERM_TYPE.INTEGER) {
										new_signature.add(j, new String[] {"cogui.integer"});}
									else if (term.getType() == ITerm.TERM_TYPE.FLOAT) {
										new_signature.add(j, new String[] {"cogui.float"});}
									else {
										new_signature.add(signature.get(j));
									}
								}
							}
							kb.getVocabulary().setConjunctiveSignature(rtId, new_signature);
						}
						// Only the relation vertex is added now; its edges wait for
						// PendingRelation, so that equalities appearing later in the statement are
						// already merged.
						Relation r = new Relation(IDBuilder.generate("r_", false));
						r.setType(rtId);
						newGraph.addVertex(r);
						pendingRelations.add(new PendingRelation(r.getId(),rtId, atom.terms));
					} else {
						
						if (resolveCoreferents) {
							// Merging happens only at this point; the concepts themselves are
							// generated after the loop.
							declareEquality(((EqualityAtom)atom).getTerm(0).getValue().toString(), ((EqualityAtom)atom).getTerm(1).getValue().toString());						} else {
							// Without coreferent resolution, both concepts are linked by a coreference
							
							PendingConcept pc1 = symbolMap.get(((EqualityAtom)atom).getTerm(0).getValue().toString());
							PendingConcept pc2 = symbolMap.get(((EqualityAtom)atom).getTerm(1).getValue().toString());

							
							// Both concepts are generated at once, with the types gathered so far,
							// because the coreference edge needs their ids.
							String c1Id = pc1.generate(newGraph);
							String c2Id = pc2.generate(newGraph);	
							
							Set<String> concepts = new HashSet<String>();
							concepts.add(c1Id);
							concepts.add(c2Id);	
							ArrayList<IEdge> edgeList = new ArrayList<IEdge>();
							// A one-edge coreference from the first concept to the second; c1Id
							// and c2Id are captured by the anonymous class.
							edgeList.add(new IEdge() {
								
								@Override
								public String getSource() {
									return c1Id;
								}
								
								@Override
								public String getTarget() {
									return c2Id;
								}
							});
														
							newGraph.getCoreferences().update(concepts, null, edgeList);
						}
					}
				}
			}

			// Concepts are generated on demand here, in relation order. If any relation fails, the
			// error is printed and the method returns null instead of a graph.
			for (PendingRelation pr : pendingRelations) {
				try {
					pr.generate(newGraph, symbolMap);
				}
				catch (Exception e) {
					System.err.println(e);
					e.printStackTrace();
					return null;
				}
			}

            // Generates the concepts that no relation touched, such as a term seen only in unary
            // atoms; generate is skipped for those already built.
            for (PendingConcept pc : symbolMap.values()) {
			    if (pc.conceptId == null) {
			        pc.generate(newGraph);
                }
            }

			// An empty graph is returned but not stored.
			if (add2KB && newGraph.getVertexCount() > 0 ) {
				kb.addGraph(newGraph);
			}

			return newGraph;
		}

		protected CGraph createGraph() {
			return new CGraph(IDBuilder.generate("", false), name, "set1", "fact");
		}

		/**
		 * Turns the buffered atoms into the conclusion of a new rule with the same name, for when
		 * a statement begun as a fact turns out to be a rule.
		 */
		public Builder transform() {
			RuleBuilder ruleBuilder = new RuleBuilder(name);
			for (Atom atom : listAtom) {
				ruleBuilder.addAtomConclusion(atom);
			}
			return ruleBuilder;
		}


	}

	/**
	 * Generates like a fact but without coreferent resolution, and tags the graph as a query.
	 */
	protected class QueryBuilder extends FactBuilder {
		ArrayList<Term> varList = new ArrayList<Term>();

		QueryBuilder(String name) {
			super(name, false);
		}

		@Override
		public OBJECT_TYPE getType() {
			return OBJECT_TYPE.QUERY;
		}

		/**
		 * Fills varList, but answerVariableList does not call this method.
		 */
		void addAnswerVariable(Term term) {
			varList.add(term);
		}

		public CGraph generate(boolean add2KB) throws Exception {
			return super.generate(add2KB);
		}

		protected CGraph createGraph() {
			return new CGraph(IDBuilder.generate("", false), name, "set1", "query");
		}
	}

	protected class NegConstraintBuilder extends FactBuilder {

		NegConstraintBuilder(String name) {
			super(name, false);
		}

		@Override
		public OBJECT_TYPE getType() {
			return OBJECT_TYPE.NEG_CONSTRAINT;
		}

		public CGraph generate(boolean add2KB) throws Exception {
			CGraph g = super.generate(add2KB);

			// A negative constraint made of a single concept with exactly two types is recorded as
			// a banned type pair, and the constraint graph is then deleted from the knowledge base.
			if (add2KB && defineBannedTypes) {
				ArrayList<Concept> concepts = g.getAllConcepts();
				// A vertex count of 1 together with a single concept means the graph holds no
				// relation.
				if (concepts.size() == 1 && g.getVertexCount() == 1) {
					Concept c = concepts.get(0);
					String[] bType = c.getType();
					if (bType.length == 2) {
						BannedTypes bt = kb.getVocabulary().getBannedTypes();
						ArrayList<String> btList = new ArrayList<String>();
						btList.add(bType[0]);
						btList.add(bType[1]);
						bt.addBannedType(btList);
						kb.getNConstraintGraphSet().delete(g.getId());
					}
				}
			}

			return g;
		}


		protected CGraph createGraph() {
			return new CGraph(IDBuilder.generate("", false), name, "set1", "nconstraint");
		}

	}

	/**
	 * Builds a rule from two fact builders, neither of which resolves coreferents; atoms of the
	 * first conjunction are the conclusion and the rest the hypothesis.
	 */
	protected class RuleBuilder implements Builder {
		private String name;
		protected FactBuilder hypothesisBuilder;
		protected FactBuilder conclusionBuilder;

		RuleBuilder(String name) {
			this.name = name;
			hypothesisBuilder = new FactBuilder("hyp_" + name, false);
			conclusionBuilder = new FactBuilder("conc_" + name, false);
		}

		@Override
		public OBJECT_TYPE getType() {
			return OBJECT_TYPE.RULE;
		}

		void addAtomHypothesis(Atom atom) {
			hypothesisBuilder.addAtom(atom);
		}

		void addAtomConclusion(Atom atom) {
			conclusionBuilder.addAtom(atom);
		}

		/**
		 * Used when the grammar reports a non-rule type after a rule was started; the hypothesis
		 * builder takes over under the rule's own name.
		 */
		public Builder transform() {
			hypothesisBuilder.name = name;
			return hypothesisBuilder;
		}

		public CGraph generate(boolean add2KB) throws Exception{
			// Both sides are generated with add2KB false, so only the rule itself may be stored.
			CGraph hypGraph = hypothesisBuilder.generate(false);
			CGraph concGraph = conclusionBuilder.generate(false);

			Rule rule = Rule.createRule(IDBuilder.generate("", false), name, hypGraph, concGraph, null);
			rule.setSet("set1");

			// Stacks conclusion concepts vertically at x=200, y=50, 100, 150 and so on; relations
			// restart at y=50 in the same column.
			Iterator<Concept> itc = concGraph.iteratorConcept();
			int decal = 50;
			while(itc.hasNext()){
				Concept c = itc.next();
				c.setPosition(new Point(200,decal));
				decal += 50;
			}

			Iterator<Relation> itr = concGraph.iteratorRelation();
			decal = 50;
			while(itr.hasNext()){
				itr.next().setPosition(new Point(200,decal));
				decal += 50;
			}

			// Create rule couples based on symbols
			for (String symbol : hypothesisBuilder.symbolMap.keySet()) {
				PendingConcept pcConclusion = conclusionBuilder.symbolMap.get(symbol);
				PendingConcept pcHypothesis = hypothesisBuilder.symbolMap.get(symbol);
				if (pcConclusion != null && pcHypothesis != null) {
					rule.addCouple(pcHypothesis.conceptId, pcConclusion.conceptId);
				}
			}

			rule.normalize();

			// A rule whose hypothesis is one generic concept with one type becomes a concept-type
			// edge. For human(X) :- person(X), person gets human as a parent. If that concept is
			// the whole conclusion, the rule is not stored; otherwise the conclusion copy is
			// retyped to the hypothesis type.
			if (modifyVocabulary && hypGraph.getVertexCount() == 1) {
				Concept c = hypGraph.getAllConcepts().get(0);
				String[] hypTypes = c.getType();
				if (c.isGeneric() && hypTypes.length == 1) {
					String concId = rule.getConclusionOf(c.getId());
					if (concId != null) {
						Concept concConcept = rule.getConcept(concId);
						if (concConcept.isGeneric()) {
							String[] concTypes = concConcept.getType();
							for (String moreGeneralType : concTypes) {
								if (!hypTypes[0].equals(moreGeneralType)) {
									kb.getVocabulary().getConceptTypeHierarchy().addEdge(hypTypes[0], moreGeneralType);
								}
							}
							if (concGraph.getVertexCount() == 1)
								add2KB = false;
							else
								concConcept.setType(hypTypes[0]);
						}
					}
				}
			}

			// A hypothesis that is a single relation over generic concepts can make conclusion
			// relations redundant. For r(X,Y) as hypothesis and s(X,Y) as conclusion, both edges
			// of s match the positions of r, so nb_match is 2, r gets s as a parent, and s is
			// removed from the conclusion; s(Y,X) matches no position.
			if (modifyVocabulary && hypGraph.getAllRelations().size() == 1) {
				Relation r = hypGraph.getAllRelations().get(0);
				boolean hypRelIsGeneric = true;
				Map<Integer, Concept> hypConcepts = new HashMap<Integer, Concept>();

				// hypConcepts is keyed by 1-based edge order. It is read only when every argument
				// is generic, so keys 1 to arity are all present.
				for (CREdge edge : hypGraph.getEdges(r.getId())) {
					Concept c = hypGraph.getConcept(edge);
					if (c.isGeneric()) {
						hypConcepts.put(edge.getNumOrder(), c);
					} else {
						hypRelIsGeneric = false;
					}
				}
				if (hypRelIsGeneric) {
					// remove relations equal to hyp relations
					// and add edge relationType -> removed relationType
					ArrayList<Relation> toRemove = new ArrayList<Relation>();
					for (Relation rconc : concGraph.getRelations()) {
						int nb_match = 0;
						for (CREdge edge : concGraph.getEdges(rconc.getId())) {
							int numorder = edge.getNumOrder();
							Concept c = concGraph.getConcept(edge);
							for (int i = 0; i < hypConcepts.size(); i++) {
								Concept hypC = hypConcepts.get(i + 1);
								if (hypC.isGeneric() && hypC.getId().equals(rule.getHypothesisOf(c.getId()))) {
									if (numorder == i + 1) {
										nb_match++;
										break;
									}
								}
							}
						}
						if (nb_match == hypConcepts.size()) {
							kb.getVocabulary().getRelationTypeHierarchy().addEdge(r.getType()[0], rconc.getType()[0]);
							toRemove.add(rconc);
						}
					}
					for (Relation rConc : toRemove) {
						rule.removeVertex(rConc.getId());
					}

					// remove isolated conclusion concepts whose hypothesis types
					// are already kinds of their types
					ArrayList<Concept> cToRemove = new ArrayList<Concept>();
					// A conclusion concept left with no neighbours and no coreferents is dropped
					// when isKindOf holds for its hypothesis types against its own types, since it
					// then adds nothing.
					for (Concept c : rule.getConclusion().getAllConcepts()) {
						if (rule.getAdjacents(c.getId()).size() == 0 && rule.getCoreferents(c.getId()).length == 0) {
							String hypC = rule.getHypothesisOf(c.getId());
							if (hypC != null) {
								String hypTypes[] = rule.getConcept(hypC).getType();
								String concTypes[] = c.getType();
								if (kb.getVocabulary().getConceptTypeHierarchy().isKindOf(hypTypes, concTypes)) {
									cToRemove.add(c);
								}
							}
						}
					}
					for (int i = 0; i < cToRemove.size(); i++) {
						rule.removeVertex(cToRemove.get(i).getId());
					}

				}
				// A rule whose conclusion became empty is fully absorbed into the hierarchies and
				// is not stored.
				if (rule.getConclusion().getVertexCount() == 0) {
					add2KB = false;
				} else
				if (defineSignatures) {
					// The hypothesis relation's signature is cloned, and each position is narrowed
					// to a conclusion type. For r(X,Y) :- with X typed by top and conclusion
					// person(X), position 1 becomes person. This is cancelled (ok false) as soon
					// as top is not a kind of a frontier concept's hypothesis types.
					boolean ok = true;
					List<String[]> signature = kb.getVocabulary().getConjunctiveSignature(r.getType()[0]);
					ArrayList<String[]> newSignature = new ArrayList<String[]>();
					for (String[] conjType : signature) {
						newSignature.add(conjType.clone());
					}
					for (Concept c : rule.getConclusion().getAllConcepts()) {
						String hypC = rule.getHypothesisOf(c.getId());
						if (hypC != null) {
							String[] hypTypes = rule.getConcept(hypC).getType();
							String[] rootType =new String[]{topCTId};
							if (!kb.getVocabulary().getConceptTypeHierarchy().isKindOf(rootType, hypTypes)) {
								ok = false;
								break;
							}
							String[] concTypes = c.getType();
							if (kb.getVocabulary().getConceptTypeHierarchy().isKindOf(concTypes, hypTypes)) {
								for (CREdge edge : rule.getHypothesis().getEdges(hypC)) {
									newSignature.set(edge.getNumOrder()-1, concTypes.clone());
								}
							}
						}
					}
					if (ok) {
						kb.getVocabulary().setConjunctiveSignature(r.getType()[0], newSignature);
						
					    // The rule is dropped only if its conclusion has no relation, every
					    // conclusion concept is a frontier copy, and there are no coreferences, so
					    // the new signature carries all it says.
					    if (removeUsedRules) {
							boolean canRemove = true;
							for (Relation rel : rule.getAllRelations()) {
								if (rel.isConclusion()) {
									canRemove = false;
									break;
								}
							}
							for (Concept con : rule.getAllConcepts()) {
								if (con.isConclusion() && rule.getHypothesisOf(con.getId()) == null) {
									canRemove = false;
									break;
								}
							}
							if (rule.getCoreferences().edgeSet().size() > 0) {
								canRemove = false;
							}
							if (canRemove) {
								add2KB = false;
							}	
					    }
					}
				}
			}

			if (add2KB) {
				kb.addRule(rule);
			}
			return rule;
		}
	}


	/**
	 * Collects every term merged into one future concept, along with the types given to it;
	 * conceptId stays null until generate builds the concept.
	 */
	class PendingConcept {
		Map<String, Term> terms = new HashMap<String, Term>();
		Set<String> types = new HashSet<String>();
		String conceptId = null;

        PendingConcept(Term firstTerm) {
            add(firstTerm);
        }

        void addType(String type) {
			types.add(type);
		}

		void add(Term term) {
			terms.put(term.getValue().toString(), term);
		}

		/**
		 * An untyped concept gets the top concept type; once any type is added, top is no longer
		 * implied.
		 */
		String[] getTypes() {
			if (types.size() == 0) {
				return new String[]{topCTId};
			} else {
				return types.toArray(new String[types.size()]);
			}
		}

		/**
		 * Picks the term the concept stands for. A constant replaces a variable, two different
		 * constants throw under the unique name assumption, and a literal must equal the term
		 * already chosen. The choice follows the map's iteration order.
		 */
		Term getTerm() throws Exception {
			Term chosenTerm = null;
			for (Term term : terms.values()) {
				if (chosenTerm == null) {
					chosenTerm = term;
                } else {
                    if (term.getType() == ITerm.TERM_TYPE.CONSTANT) {
                        switch (chosenTerm.getType()) {
                            case CONSTANT:
                                // Problem. UNA (Unique Name Assumption) is not respected.
                                if (!term.equals(chosenTerm)) {
                                    throw (new Exception("UNA (Unique Name Assumption) is not respected: " + term.getValue().toString() + "=" + chosenTerm.getValue().toString()));
                                }
                                break;
                            case VARIABLE:
                                chosenTerm = term;
                                break;
                            default:
                                throw (new Exception("Not compatible " + ITerm.TERM_TYPE.CONSTANT + " with " + chosenTerm.getType()));
                        }
                    } else if (term.getType() != ITerm.TERM_TYPE.VARIABLE) {
                        if (!term.equals(chosenTerm)) {
                            throw (new Exception("Problem with literal: " + term.getValue().toString() + "=" + chosenTerm.getValue().toString()));
                        }
                    }
                }
			}

			return chosenTerm;
		}

        protected String generate(CGraph newGraph) throws Exception{

            // The id is cached so that every relation and equality naming this symbol reaches the
            // same concept, however often this method is called.
            if (conceptId == null) {

                Concept concept;
                Term term = getTerm();

                switch (term.getType()) {
                    case CONSTANT:
                        concept = new Concept(IDBuilder.generate("c_", false));
                        concept.setType(kb.getVocabulary().getConceptTypeHierarchy().normalize(getTypes()));
                        // The individual is looked up by its label in the parser's language; if it
                        // is missing, it is created with the first normalized type as its
                        // privileged type.
                        String indivId = kb.getVocabulary().getIndividualId(term.getValue().toString(), lang);
                        if (indivId == null) {
                            indivId = createIndividual(term.getValue().toString(), concept.getType()[0]);
                        }
                        concept.setIndividual(indivId);
                        break;

                    case VARIABLE:
                        concept = new Concept(IDBuilder.generate("c_", false));
                        concept.setType(kb.getVocabulary().getConceptTypeHierarchy().normalize(getTypes()));
                        break;

                    // Literals get an "l_" id and a datatype from the vocabulary instead of
                    // concept types.
                    case STRING:
                        concept = new Concept(IDBuilder.generate("l_", false));
                        IDatatype dt = kb.getVocabulary().getDataType("cogui.string");
                        concept.setDataType(dt.getId());
                        concept.setValue(term.getValue());
                        break;

                    case INTEGER:
                        concept = new Concept(IDBuilder.generate("l_", false));
                        dt = kb.getVocabulary().getDataType("cogui.integer");
                        concept.setDataType(dt.getId());
                        concept.setValue(term.getValue());
                        break;

                    case FLOAT:
                        concept = new Concept(IDBuilder.generate("l_", false));
                        dt = kb.getVocabulary().getDataType("cogui.float");
                        concept.setDataType(dt.getId());
                        concept.setValue(term.getValue());
                        break;

                    default:throw new Exception("Unkown object type: " + term.getType());
                }

                this.conceptId = concept.getId();
                newGraph.addVertex(concept);
            }

            return conceptId;
        }

		boolean contains(String symbol) {
			if (terms.get(symbol) != null) {
				return true;
			} else {
				return false;
			}
        }

		/**
		 * Copies only terms and types; the caller remaps the symbols and leaves the absorbed
		 * object unused.
		 */
		void fusion(PendingConcept toFusion) {
			terms.putAll(toFusion.terms);
			types.addAll(toFusion.types);
		}
	}

	/**
	 * Records a relation's argument symbols so its edges can be added after all equalities of the
	 * statement are merged.
	 */
	class PendingRelation {
		String relationId;
		String rType;
		String symbols[];

		PendingRelation(String relationId, String rtId, List<Term> terms) {
			this.relationId = relationId;
			this.rType = rtId;
			this.symbols = new String[terms.size()];
			for (int i = 0; i < terms.size(); i++) {
				Term term = terms.get(i);
				symbols[i] = term.getValue().toString();
			}
		}

		void generate(CGraph newGraph, HashMap<String, PendingConcept> pendingConcepts) throws Exception {

			// Get the defined CT-signature
			List<String[]> signature = kb.getVocabulary().getConjunctiveSignature(rType);

			int numorder = 0;
			for (String symbol : symbols) {
				PendingConcept pc = pendingConcepts.get(symbol);

                // Add the signature types when the concept's types don't conform to them
				String[] expectedTypes = signature.get(numorder);

				// A concept that fails the signature gets the expected types added as a
				// conjunction. For knows(X,Y) with signature [person],[person] and X untyped, top
				// is not a kind of person, so X's types become {person}.
				if (!kb.getVocabulary().getConceptTypeHierarchy().isKindOf(pc.getTypes(), expectedTypes)) {
					for (String type : expectedTypes) {
						pc.addType(type);
					}
				}

                String conceptId = pc.generate(newGraph);
				// Edge orders are 1-based, matching the signature index plus one.
				newGraph.addEdge(conceptId, relationId, ++numorder);
			}

		}
	}


	public DatalogParser(KnowledgeBase kb, String lang, String topCTId, boolean modifyVocabulary, boolean defineSignatures, boolean defineBannedTypes, boolean removeUsedRules) {
		this.kb = kb;
		this.lang = lang;
        this.modifyVocabulary = modifyVocabulary;
		// Signatures can only be defined when the vocabulary itself may be modified.
		this.defineSignatures = modifyVocabulary && defineSignatures;
		this.defineBannedTypes = defineBannedTypes;
		this.removeUsedRules = removeUsedRules;
		this.topCTId = topCTId;
	}

	public void parse(Reader reader) throws Throwable {

		// The grammar uses this object as its term factory and as its listener; document() drives
		// every callback below in order.
		grammar = new DatalogGrammar(this, reader);
		grammar.addParserListener(this);
		grammar.document();

	}

	@Override
	public ITerm createTerm(ITerm.TERM_TYPE termType, Object term) {
		return new Term(termType, term);
	}


	protected Builder currentBuilder;
	protected OBJECT_TYPE currentType = null;

	@Override
	public void startsObject(OBJECT_TYPE objectType, String name) {
		// Resets per-statement state. A missing or already used label is replaced by the first
		// free numbered one, so when fact1 exists the new fact is named fact2.
		waiting_for_var_list = false;
		currentType = objectType;
		firstConjunction = true;
		int i = 0;

		switch (objectType) {

			case FACT:
				if (name == null || kb.getFactGraphSet().labelExist(name)) {
					do {
						name = "fact" + ++i;
					} while (kb.getFactGraphSet().labelExist(name));
				}
				currentBuilder = new FactBuilder(name, false);
				break;

			case QUERY:
				if (name == null || kb.getQueryGraphSet().labelExist(name)) {
					do {
						name = "query" + ++i;
					} while (kb.getQueryGraphSet().labelExist(name));
					currentBuilder = new QueryBuilder(name);
				} else {
					currentBuilder = new QueryBuilder(name);
				}
				// Set for queries, whose answer variables are expected next.
				waiting_for_var_list = true;
				break;

			case RULE:
				if (name == null || kb.getRuleSet().labelExist(name)) {
					do {
						name = "rule" + ++i;
					} while (kb.getRuleSet().labelExist(name));
				}
				currentBuilder = new RuleBuilder(name);
				break;

			case NEG_CONSTRAINT:
				if (name == null || kb.getNConstraintGraphSet().labelExist(name)) {
					do {
						name = "negConstraint" + ++i;
					} while (kb.getNConstraintGraphSet().labelExist(name));
				}
				currentBuilder = new NegConstraintBuilder(name);
				break;

		}

	}

	@Override
	public void createsAtom(String predicate, ITerm[] terms) {
		// Routing depends on the builder type: conclusion or hypothesis for rules, the single atom
		// list otherwise.
		Atom atom = new StandardAtom(predicate, terms);
        if (currentBuilder instanceof RuleBuilder) {
            if (firstConjunction) {
                ((RuleBuilder) currentBuilder).addAtomConclusion(atom);
            } else {
                ((RuleBuilder) currentBuilder).addAtomHypothesis(atom);
            }
        } else { // Fact Builder
            ((FactBuilder) currentBuilder).addAtom(atom);
        }
	}
	
	@Override
	public void createsEquality(ITerm term1, ITerm term2) {
		ITerm [] terms = new ITerm[2];
		terms[0] = term1;
		terms[1] = term2;
		// An equality is buffered like any other atom; the builder decides later whether it merges
		// concepts or adds a coreference.
		Atom atom =  new EqualityAtom(terms);
		
        if (currentBuilder instanceof RuleBuilder) {
            if (firstConjunction) {
                ((RuleBuilder) currentBuilder).addAtomConclusion(atom);
            } else {
                ((RuleBuilder) currentBuilder).addAtomHypothesis(atom);
            }
        } else { // Fact Builder
            ((FactBuilder) currentBuilder).addAtom(atom);
        }
	}

	@Override
	public void answerVariableList(ITerm[] terms) {
		waiting_for_var_list = false;
	}

	@Override
	public void endsConjunction(OBJECT_TYPE objectType) {

		// A type change converts the current builder: a fact becomes a rule with its atoms as
		// conclusion, and a rule becomes its hypothesis.
		if (objectType != currentType) {
			currentType = objectType;
			currentBuilder = currentBuilder.transform();
			if (objectType != currentType) {
				System.err.println("# Annotation problem");
			}
		}
		// The end of a rule's first conjunction only flips to hypothesis mode; every other end
		// generates the statement and stores it. Errors are printed and do not stop parsing.
		if (objectType == OBJECT_TYPE.RULE && firstConjunction) {
			firstConjunction = false;
		} else {

			try {
				endOfStatement();
			} catch (Exception e) {
				e.printStackTrace();
			}


		}

	}

	// to override in subclasses
	protected CgObject endOfStatement() throws Exception {

			return currentBuilder.generate(true);
	}

	/**
	 * Checks if a concept type exists; if not, creates it with the top concept type as super type.
	 * 
	 * @param predicate
	 * @throws Exception
	 */
	protected String declareConceptType(String predicate) throws Exception {
	
		String predicate_label;
		// A label wrapped in double quotes is looked up without them.
		if (predicate.startsWith("\"") && predicate.endsWith("\""))
			predicate_label = predicate.substring(1, predicate.length() - 1);
		else
			predicate_label = predicate;

		String ctId = kb.getVocabulary().getConceptTypeId(predicate_label, lang);

		if (ctId == null) {

			// FactBuilder.generate catches this exception to fall back to a unary relation.
			if (!modifyVocabulary)
				throw new Exception("Concept type " + predicate + " doesn't exist.", new Throwable("Vocabulary cannot be modified"));

				Hierarchy h = kb.getVocabulary().getConceptTypeHierarchy();
				ctId = IDBuilder.generate("", false);
				kb.getVocabulary().addConceptType(ctId, predicate_label, "", lang);
				// A newly created type becomes a direct subtype of the top type.
				if (!topCTId.equals(ctId)) {
					h.addEdge(ctId, topCTId);
				}
		}
		return ctId;
	}

	/**
	 * Checks if a relation type exists; if not, creates it with the top concept type at every
	 * position of its signature. If it exists, an exception is raised when its arity differs.
	 * 
	 * @param predicate
	 * @param arity
	 * @throws Exception
	 */
	protected String declareRelationType(String predicate, int arity) throws Exception {

		String predicate_label;
		if (predicate.startsWith("\"") && predicate.endsWith("\""))
			predicate_label = predicate.substring(1, predicate.length() - 1);
		else
			predicate_label = predicate;

		String rtId = kb.getVocabulary().getRelationTypeId(predicate_label, lang);
		
		if (rtId == null) {
			if (!modifyVocabulary)
				throw new Exception("Relation type " + predicate + " doesn't exist.", new Throwable("Vocabulary cannot be modified"));
			
				rtId = IDBuilder.generate("", false);
				kb.getVocabulary().addRelationType(rtId, predicate_label, "", lang);
				// A new relation type gets arity copies of [top] as its signature, so any concepts
				// conform until signatures are narrowed.
				ArrayList<String[]> listSign = new ArrayList<String[]>();
				String sign[] = new String[] {topCTId};
				for (int i = 0; i < arity; i++) {
					listSign.add(sign.clone());
				}
				kb.getVocabulary().setConjunctiveSignature(rtId, listSign);
			return rtId;
		}
		// A predicate reused with a different arity is rejected, which keeps later signature
		// lookups indexed within range.
		if (arity != kb.getVocabulary().getConjunctiveSignature(rtId).size())
			throw new Exception("Problem with signature of predicate " + predicate_label, new Throwable("multiple arity"));
		return rtId;
	}


	protected String createIndividual(String label, String privilegedType) {
		String indivId = IDBuilder.generate("", false);
		kb.getVocabulary().addIndividual(indivId, label, privilegedType, lang);
		return indivId;
	}

	private boolean defineSignatures;

    private boolean defineBannedTypes;

	/**
	 * remove rules with generic types after defining their associated signatures in the vocabulary
	 */
	private boolean removeUsedRules;

    private boolean modifyVocabulary;
    private String topCTId;

	/**
	 * Rebuilds a name in which "_<digits>_" stands for the character with that code, so "a_32_b"
	 * gives "a b". "__" gives "_", and digits not closed by "_" are kept without their underscore.
	 * Integer.decode reads a leading 0 as octal.
	 */
	protected String fromConstantName(String s) {
		String result = "";
		String intString = "";
		
		boolean decoding = false;
		
		for(int i = 0; i < s.length(); i++) {
			if (decoding) {
				if (Character.isDigit(s.charAt(i))) {
					intString+=s.charAt(i);
				}
				else if (s.charAt(i) == '_') {
					if (intString.length() > 0) {
						int code = Integer.decode(intString);
						result+= (char) code;
						intString = "";
						decoding = false;
					}
					else 
						result +='_';
				}
				else {
					result+= intString + s.charAt(i);
					intString = "";
					decoding = false;
				}
			}
			else {
				if (s.charAt(i) == '_')
					decoding = true;
				else
					result += s.charAt(i);
			}
		}
		result+=intString;
		
		return result;
	}

	/**
	 * The first character must be lower case, and every character must be allowed by
	 * DatalogWriter; an empty label passes because the loop never runs.
	 */
	public static boolean isPredicateName(String label) {
		if (label == null)
			return false;
		for (int i = 0; i < label.length(); i++) {
			if (i==0 && !Character.isLowerCase(label.charAt(0))) 
				return false;
			if (!DatalogWriter.isAllowedAsConstantOrPredicate(label.charAt(i)))
				return false;
		}
		return true;
	}


}
