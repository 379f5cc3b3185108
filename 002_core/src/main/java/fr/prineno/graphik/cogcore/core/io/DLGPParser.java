/*
 * Turns DLGP text into conceptual-graph objects in a knowledge base. It serves as both term
 * factory and listener for the DLGP2 grammar, so the grammar calls back into it for every object,
 * atom, equality and conjunction end. Each statement is collected by a Builder. A fact, query or
 * negative constraint becomes one graph; a rule becomes a hypothesis graph plus a conclusion
 * graph. Terms wait as pending concepts until all their types are known. Concept types, relation
 * types, individuals, signatures and hierarchy edges are looked up or, when allowed, added to the
 * shared vocabulary while graphs are generated.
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
import fr.prineno.graphik.dlgp2.parser.DLGP2Parser;
import fr.prineno.graphik.dlgp2.parser.ParserListener;
import fr.prineno.graphik.dlgp2.parser.TermFactory;
import fr.prineno.graphik.dlgp2.sample.Utils;

import java.awt.Point;
import java.io.Reader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DLGPParser implements TermFactory, ParserListener {

	/**
	 * Set by parse and kept for the whole document; the grammar calls this object back for every
	 * statement.
	 */
	protected DLGP2Parser grammar;
	protected KnowledgeBase kb;
	protected String lang;
	/**
	 * True until the first conjunction of a rule has ended; DLGP puts the head first, so atoms
	 * seen while it is true go to the conclusion.
	 */
	boolean firstConjunction = true;
	boolean waiting_for_var_list=false;
	/**
	 * Type announced by the last startsObject, possibly changed by endsConjunction when the
	 * conjunction's annotation differs.
	 */
	protected OBJECT_TYPE currentType = null;
	/**
	 * Builder of the statement being read; it is replaced at each startsObject and may be replaced
	 * again by transform.
	 */
	protected Builder currentBuilder;
	private boolean defineSignatures, defineBannedTypes;
	private boolean modifyVocabulary, removeUsedRules;
	private String topCTId;
	/**
	 * Maps namespace to prefix, the reverse of the declaration, so IRI.toString can shorten a
	 * namespace it meets.
	 */
	protected HashMap<String, String> prefixes = new HashMap<String, String>();
	protected String base = DLGP2Parser.DEFAULT_BASE;

	public DLGPParser(KnowledgeBase kb,
					  String lang,
					  String topCTId,
					  boolean modifyVocabulary,
					  boolean defineSignatures,
					  boolean defineBannedTypes,
					  boolean removeUsedRules)
	{
		this.kb = kb;
		this.lang = lang;
		this.modifyVocabulary = modifyVocabulary;
		// Signature inference writes to the vocabulary, so it is switched on only when the
		// vocabulary may be modified.
		this.defineSignatures = modifyVocabulary && defineSignatures;
		this.defineBannedTypes = defineBannedTypes;
		this.removeUsedRules = removeUsedRules;
		this.topCTId = topCTId;
	}

	/**
	 * All results go into kb as side effects of the grammar callbacks; grammar errors propagate to
	 * the caller as Throwable.
	 */
	public void parse(Reader reader) throws Throwable {
		grammar = new DLGP2Parser(this, reader);
		grammar.addParserListener(this);
		grammar.document();
	}


	/**
	 * Resets per-statement state and picks the builder for the object's kind, so this must run
	 * before any atom of the statement arrives.
	 */
	@Override
	public void startsObject(OBJECT_TYPE objectType, String name) {
		waiting_for_var_list = false;
		currentType = objectType;
		firstConjunction = true;
		int i = 0;
		switch (objectType) {
		case FACT:
			// A missing or already used label is replaced by the first free numbered one; with
			// fact1 and fact2 taken, i goes 1, 2, 3 and the name is fact3. The same scheme applies
			// to each kind.
			if (name == null || kb.getFactGraphSet().labelExist(name)) {
				while (kb.getFactGraphSet().labelExist("fact" + (++i))) ;
				currentBuilder = new FactBuilder("fact" + i, false);
			} else {
				currentBuilder = new FactBuilder(name, false);
			}
			break;
		case NEG_CONSTRAINT:
			if (name == null || kb.getNConstraintGraphSet().labelExist(name)) {
				while (kb.getNConstraintGraphSet().labelExist("negConstraint" + (++i)));
				currentBuilder = new NegConstraintBuilder("negConstraint" + i);
			} else {
				currentBuilder = new NegConstraintBuilder(name);
			}
			break;
		case QUERY:
			if (name == null || kb.getQueryGraphSet().labelExist(name)) {
				while (kb.getQueryGraphSet().labelExist("query" + (++i))) ;
				currentBuilder = new QueryBuilder("query" + i);
			} else {
				currentBuilder = new QueryBuilder(name);
			}
			// Queries begin with an answer-variable list, which answerTermList handles before the
			// body atoms arrive.
			waiting_for_var_list = true;
			break;
		case RULE:
			if (name == null || kb.getRuleSet().labelExist(name)) {
				while (kb.getRuleSet().labelExist("rule" + (++i)));
				currentBuilder = new RuleBuilder("rule" + i);
			} else {
				currentBuilder = new RuleBuilder(name);
			}
			break;
		default:
			break;
		}
	}

	
	public void createsAtom(Object p, Object[] t) {
		Atom atom = new StandardAtom(p, t);
		// NegConstraintBuilder and QueryBuilder extend FactBuilder, so any builder that is not a
		// RuleBuilder accepts plain atoms.
		if (currentBuilder instanceof RuleBuilder) {
			if (firstConjunction) {
				((RuleBuilder)currentBuilder).addAtomConclusion(atom);
			} else {
				((RuleBuilder)currentBuilder).addAtomHypothesis(atom);
			}
		} else {
			((FactBuilder) currentBuilder).addAtom(atom);
		}
	}


	@Override
	public void createsEquality(Object t1, Object t2) {
		// Terms come from this class's own factory methods, which build MyTerm subclasses, so the
		// casts hold for terms made here.
		MyTerm[] terms = {(MyTerm)t1, (MyTerm)t2};
		Atom atom = new EqualityAtom(terms);
		if (currentBuilder instanceof RuleBuilder) {
			if (firstConjunction) {
				((RuleBuilder)currentBuilder).addAtomConclusion(atom);
			} else {
				((RuleBuilder)currentBuilder).addAtomHypothesis(atom);
			}
		} else {
			((FactBuilder) currentBuilder).addAtom(atom);
		}
	}

	
	/**
	 * Called once per conjunction: a rule gets two calls (head, then body), every other kind gets
	 * one, and the statement is generated only on its last call.
	 */
	public void endsConjunction(OBJECT_TYPE objectType) {
		if (objectType != currentType) {
			currentType = objectType;
			// When the annotation disagrees with how the statement started, the builder is
			// converted; a fact builder becomes a rule whose conclusion holds the atoms already
			// read.
			currentBuilder = currentBuilder.transform();
			if (objectType != currentBuilder.getType()) {
				System.err.println("# Annotation problem");
			}
		}
		// After a fact turns into a rule here, firstConjunction is still true, so the atoms read
		// so far stay as the conclusion and the next conjunction fills the hypothesis.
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


	protected CgObject endOfStatement() throws Exception {
		return currentBuilder.generate(true);
	}


	/**
	 * Looks up the type by its IRI suffix used as a label in lang; a new type gets a generated id
	 * and is placed directly under the top type.
	 */
	protected String declareConceptType(Object p) throws Exception {
		String predicate_label = ((IRI) p).getSuffix();
		String ctId = kb.getVocabulary().getConceptTypeId(predicate_label, lang);
		if (ctId == null) {
			if (!modifyVocabulary) {
				// The caller uses this exception to fall back to reading the unary atom as a
				// relation.
				throw new Exception("Concept type " + p + " doesn't exist.", new Throwable("Vocabulary cannot be modified"));
			}
			Hierarchy h = kb.getVocabulary().getConceptTypeHierarchy();
			ctId = IDBuilder.generate("", false);
			kb.getVocabulary().addConceptType(ctId, predicate_label, "", lang);
			if (!topCTId.equals(ctId)) h.addEdge(ctId, topCTId);
		}
		return ctId;
	}


	/**
	 * Looks up first by full IRI id, then by suffix label in lang. A new type gets the full IRI as
	 * id and a signature of top for each argument. The arity is checked only when the full IRI is
	 * already a known id.
	 */
	protected String declareRelationType(Object p, int arity) throws Exception {
		IRI iriPredicate = (IRI) p;
		String rtId = iriPredicate.toIdString();
		if (!kb.getVocabulary().relationTypeIdExist(rtId)) {
			rtId = kb.getVocabulary().getRelationTypeId(iriPredicate.getSuffix(), lang);
			if (rtId == null) {
				if (!modifyVocabulary) {
					throw new Exception("Relation type " + p + " doesn't exist.", new Throwable("Vocabulary cannot be modified"));
				}
				rtId = iriPredicate.toIdString();
				kb.getVocabulary().addRelationType(rtId, iriPredicate.getSuffix(), "", lang);
				// Each position gets its own clone of the array, so later updates to one position
				// do not change the others.
				ArrayList<String[]> listSign = new ArrayList<String[]>();
				String[] sign = {topCTId};
				for (int i=0; i< arity; i++) {
					listSign.add(sign.clone());
				}
				kb.getVocabulary().setConjunctiveSignature(rtId, listSign);
			}
		} else {
			// For example, a type first seen as p(a,b) has a two-entry signature, so a later p(a)
			// throws here.
			if (arity != kb.getVocabulary().getConjunctiveSignature(rtId).size())
				throw new Exception("Problem with signature of predicate " + iriPredicate.getSuffix(), new Throwable("multiple arity"));
		}
		return rtId;
	}

	/* **************************************************************************************
	 * Pending objects 
	 * **************************************************************************************/

	class PendingConcept {
		/**
		 * All terms merged into one future concept, keyed by printed form; only equality fusion
		 * adds more than the first term.
		 */
		Map<String, Object> terms = new HashMap<String, Object>();
		Set<String> types = new HashSet<String>();
		String conceptId = null;

		PendingConcept(Object firstTerm) {
			add(firstTerm);
		}

		void addType(String type) {
			types.add(type);
		}

		void add(Object term) {
			terms.put(term.toString(), term);
		}

		String[] getTypes() {
			// With no type collected, the concept gets the top type.
			if (types.size() == 0) return new String[]{topCTId};
			return types.toArray(new String[types.size()]);
		}

		/**
		 * Picks the term that names the concept. An IRI replaces a variable, two different IRIs
		 * break the unique-name assumption, and a literal must equal the term already chosen.
		 * Variables met after the first choice are ignored. Map iteration order decides which term
		 * is met first.
		 */
		Object getTerm() throws Exception {
			Object chosenTerm = null;
			for (Object term: terms.values()) {
				if (chosenTerm == null) {
					chosenTerm = term;
				}
				else if (term instanceof IRI) {
					if (chosenTerm instanceof IRI) {
						if (!term.equals(chosenTerm)) {
							throw new Exception("UNA (Unique Name Assumption) is not respected: "+ term.toString() + "=" + chosenTerm.toString());
						}
					} else if (chosenTerm instanceof Variable) {
						chosenTerm = term;
					} else {
						throw new Exception("IRI not compatible with " + chosenTerm.getClass().getName());
					}

				} else if (term instanceof Literal) {
					if (!term.equals(chosenTerm)) {
						throw new Exception("Problem with literal: "+ term.toString() + "=" + chosenTerm.toString());
					}
				}
			}
			return chosenTerm;
		}

		/**
		 * Creates the vertex at most once; conceptId caches the id, so relations sharing a term
		 * all connect to the same concept.
		 */
		protected String generate(CGraph newGraph) throws Exception {
			if (conceptId == null) {
				Object term = getTerm();
				Concept concept;
				if (term instanceof IRI) {
					IRI iri = (IRI) term;
					concept = new Concept(IDBuilder.generate("c_", false));
					concept.setType(kb.getVocabulary().getConceptTypeHierarchy().normalize(getTypes()));
					String indivId = kb.getVocabulary().getIndividualId(iri.toIdString(), lang);
					if (indivId == null) {
						// The individual is looked up by full IRI id, then by its URL-decoded
						// local name; only if both fail is it added, with the first normalized
						// type as its type.
						String label = URLDecoder.decode(iri.getSuffix(), "utf8");
						indivId = kb.getVocabulary().getIndividualId(label, lang);
						if (indivId == null) {
							indivId = iri.toIdString();
							kb.getVocabulary().addIndividual(indivId, label, concept.getType()[0], lang);
						}
					}
					concept.setIndividual(indivId);
				} else if (term instanceof Variable) {
					concept = new Concept(IDBuilder.generate("c_", false));
					concept.setType(kb.getVocabulary().getConceptTypeHierarchy().normalize(getTypes()));
				} else if (term instanceof Literal) {
					Literal lit = (Literal) term;
					concept = new Concept(IDBuilder.generate("l_", false));
					Object value = null;
					// Only XML Schema numeric and boolean datatypes get a typed value; for example
					// "3" typed integer becomes Integer 3 with datatype cogui.integer. An
					// unparsable number throws and stops the graph.
					if (lit.datatype.ns.equals("http://www.w3.org/2001/XMLSchema#")) {
						if ("double".equals(lit.datatype.suffix) ||
							"decimal".equals(lit.datatype.suffix) ||
							"float".equals(lit.datatype.suffix)) {
							value = Double.parseDouble(lit.value);
							IDatatype dt = kb.getVocabulary().getDataType("cogui.float");
							concept.setDataType(dt.getId());
						} else if ("int".equals(lit.datatype.suffix) || 
								   "integer".equals(lit.datatype.suffix)) {
							value = Integer.parseInt(lit.value);
							IDatatype dt = kb.getVocabulary().getDataType("cogui.integer");
							concept.setDataType(dt.getId());
						} else if ("bool".equals(lit.datatype.suffix) || 
								   "boolean".equals(lit.datatype.suffix)) {
							value = Boolean.parseBoolean(lit.value);
							IDatatype dt = kb.getVocabulary().getDataType("cogui.boolean");
							concept.setDataType(dt.getId());
						}
					}
					// Every other literal, including language-tagged ones, is stored as its raw
					// string.
					if (value == null) {
						value = lit.value;
						IDatatype dt = kb.getVocabulary().getDataType("cogui.string");
						concept.setDataType(dt.getId());
					}
					concept.setValue(value);
				} else {
					throw new Exception("Unkown object type: " + term);
				}
				conceptId = concept.getId();
				newGraph.addVertex(concept);
			}
			return conceptId;
		}

		boolean contains(String symbol) {
			return (terms.get(symbol) != null);
		}

		/**
		 * Merges another pending concept into this one; the caller must then repoint that
		 * concept's symbols to this one.
		 */
		void fusion(PendingConcept toFusion) {
			terms.putAll(toFusion.terms);
			types.addAll(toFusion.types);
		}

	}


	/**
	 * A relation vertex already added to the graph whose argument concepts are created later, once
	 * every unary type of the conjunction is known.
	 */
	class PendingRelation {
		String relationId;
		String rType;
		String[] symbols;

		PendingRelation(String relationId, String rtId, List<MyTerm> terms) {
			this.relationId = relationId;
			rType = rtId;
			symbols = new String[terms.size()];
			for (int i=0; i < terms.size(); i++) {
				MyTerm term = terms.get(i);
				symbols[i] = term.toString();
			}
		}

		/**
		 * Precondition: every symbol has an entry in pendingConcepts, which FactBuilder ensures by
		 * declaring each term of the atom.
		 */
		void generate(CGraph newGraph, HashMap<String, PendingConcept> pendingConcepts) throws Exception {
			List<String[]> signature = kb.getVocabulary().getConjunctiveSignature(rType);
			int numorder = 0;
			for (String symbol : symbols) {
				PendingConcept pc = pendingConcepts.get(symbol);
				// Signature positions are 0-based, edge orders 1-based; numorder is read first and
				// pre-incremented for the edge, so argument 0 gets edge order 1.
				String[] expectedTypes = signature.get(numorder);
				// If the concept's types are not kind of the signature's types, the expected types
				// are added so the concept fits the relation.
				if (!kb.getVocabulary().getConceptTypeHierarchy().isKindOf(pc.getTypes(), expectedTypes)) {
					for (String type: expectedTypes) {
						pc.addType(type);
					}
				}
				String conceptId = pc.generate(newGraph);
				newGraph.addEdge(conceptId, relationId, ++numorder);
			}
		}

	}


	/* *********************************************************************************
	 * FactBuilder class
	 * *********************************************************************************/
	interface Builder {
		/**
		 * A builder knows its object kind, can convert to the other kind when the annotation
		 * differs, and builds the finished object, optionally adding it to the KB.
		 */
		OBJECT_TYPE getType();
		CgObject generate(boolean add2KB) throws Exception;
		Builder transform();
	}

	/**
	 * Collects atoms of one conjunction and turns them into a graph only in generate, so atom
	 * order in the text does not matter for typing.
	 */
	class FactBuilder implements Builder {
		protected String name;
		protected ArrayList<Atom> listAtom = new ArrayList<Atom>();
		/**
		 * Symbol to pending concept; the same printed term shares one concept, and since "1.50"
		 * typed double prints as 1.5, it shares a concept with 1.5.
		 */
		protected HashMap<String, PendingConcept> symbolMap = new HashMap<String, PendingConcept>();
		/**
		 * Every builder created in this file passes false, so equalities become coreference links
		 * rather than merged concepts.
		 */
		protected boolean resolveCoreferents;

		protected FactBuilder(String name, boolean resolveCoreferents) {
			this.name = name;
			this.resolveCoreferents = resolveCoreferents;
		}

		@Override
		public OBJECT_TYPE getType() {
			return OBJECT_TYPE.FACT;
		}
		

		void addAtom(Atom atom) {
			listAtom.add(atom);
		}

		protected void declareTerm(Object term) {
			String symbol = term.toString();
			if (symbolMap.get(symbol) == null) {
				PendingConcept pendingConcept = new PendingConcept(term);
				symbolMap.put(symbol, pendingConcept);
			}
		}

		protected void addType(String symbol, String type) {
			PendingConcept pc = symbolMap.get(symbol);
			if (pc != null) pc.addType(type);
		}

		/**
		 * Merges the second term's concept into the first and points all its symbols at the first;
		 * both symbols must already be declared.
		 */
		protected void declareEquality(String symbol1, String symbol2) {
			if (resolveCoreferents) {
				PendingConcept pc1 = symbolMap.get(symbol1);
				PendingConcept pc2 = symbolMap.get(symbol2);
				pc1.fusion(pc2);
				for (String symbol: pc2.terms.keySet()) {
					symbolMap.put(symbol, pc1);
				}
			}
		}

		/**
		 * Unary atoms become concept types, other atoms become relation vertices with pending
		 * arguments, and equalities become coreferences. Then pending relations create their
		 * argument concepts, and leftover terms become isolated concepts.
		 */
		public CGraph generate(boolean add2KB) throws Exception {
			ArrayList<PendingRelation> pendingRelations = new ArrayList<PendingRelation>();
			CGraph newGraph = createGraph();
			for (Atom atom: listAtom) {
				// A unary atom is read as a concept type unless that type cannot be declared; then
				// it falls through and is built as a relation of arity one.
				boolean treatedAsCT = atom.getArity()==1;
				if (treatedAsCT) {
					try {
						String ctId = declareConceptType(((StandardAtom) atom).getPredicate());
						declareTerm(atom.getTerm(0));
						addType(atom.getTerm(0).toString(), ctId);
					} catch (Exception e) {
						treatedAsCT = false;
					}
				}
				if (!treatedAsCT) {
					for(int i = 0; i < atom.getArity(); i++) {
						declareTerm(atom.getTerm(i));
					}
					if (atom instanceof EqualityAtom) {
						if (resolveCoreferents) {
							declareEquality(((EqualityAtom) atom).getTerm(0).toString(),
											((EqualityAtom) atom).getTerm(1).toString());
						} else {
							// Both concepts are created right away so the coreference edge can
							// name their ids.
							PendingConcept pc1 = symbolMap.get(((EqualityAtom) atom).getTerm(0).toString());
							PendingConcept pc2 = symbolMap.get(((EqualityAtom) atom).getTerm(1).toString());
							String c1Id = pc1.generate(newGraph);
							String c2Id = pc2.generate(newGraph);
							Set<String> concepts = new HashSet<String>();
							concepts.add(c1Id);
							concepts.add(c2Id);
							ArrayList<IEdge> edgeList = new ArrayList<IEdge>();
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
					} else {
						// treat as a relation instance
						String rtId = declareRelationType(((StandardAtom) atom).getPredicate(), atom.getArity());
						// Positions that hold a literal in this atom get the literal's datatype as
						// their signature entry; for example p(a, "3" typed int) sets position 2
						// to cogui.integer.
						if (modifyVocabulary) {
							List<String[]> signature = kb.getVocabulary().getConjunctiveSignature(rtId);
							List<String[]> new_signature = new ArrayList<String[]>();
							// The signature is rewritten only when its length matches the atom's
							// arity; otherwise it is left as it is.
							if (signature.size() == atom.terms.size()) {
								for(int i = 0; i < atom.terms.size(); i++) {
									Object term = atom.terms.get(i);
									if (term instanceof Literal) {
										Literal lit = (Literal) term;
										new_signature.add(i, new String[]{lit.getCoguiType()});
									} else {
										new_signature.add(signature.get(i));
									}
								}
								kb.getVocabulary().setConjunctiveSignature(rtId, new_signature);
							}
						}
						Relation r = new Relation(IDBuilder.generate("r_", false));
						r.setType(rtId);
						newGraph.addVertex(r);
						pendingRelations.add(new PendingRelation(r.getId(), rtId, atom.terms));
					}
				}
			}

			// Relations run after all atoms, so every unary type is already on its pending
			// concept; any failure makes the whole graph null.
			for (PendingRelation pr: pendingRelations) {
				try {
					pr.generate(newGraph, symbolMap);
				} catch (Exception e) {
					System.err.println(e);
					e.printStackTrace();
					return null;
				}
			}
			// Terms used only in unary atoms or equalities have no relation to create them, so
			// they are made here.
			for (PendingConcept pc: symbolMap.values()) {
				if (pc.conceptId == null) pc.generate(newGraph);
			}
			// An empty conjunction still returns a graph but adds nothing to the KB.
			if (add2KB && newGraph.getVertexCount() > 0) kb.addGraph(newGraph);
			return newGraph;
		}

		protected CGraph createGraph() {
			return new CGraph(IDBuilder.generate("", false), name, "set1", "fact");
		}

		/**
		 * Used when a statement started as a fact but its conjunction is annotated as a rule:
		 * every atom read so far becomes a conclusion atom.
		 */
		@Override
		public Builder transform() {
			RuleBuilder ruleBuilder = new RuleBuilder(name);
			for (Atom atom: listAtom) {
				ruleBuilder.addAtomConclusion(atom);
			}
			return ruleBuilder;
		}
	}
	
	
	/* *********************************************************************************
	 * NegConstraintBuilder class
	 * *********************************************************************************/
	protected class NegConstraintBuilder extends  FactBuilder {
		
		NegConstraintBuilder(String name) {
			super(name, false);
		}
		

		@Override
		public OBJECT_TYPE getType() {
			return OBJECT_TYPE.NEG_CONSTRAINT;
		}

		/**
		 * A constraint made of one concept with exactly two types is turned into a banned pair.
		 * When banned types are enabled and such a pair is recorded, the constraint graph is then
		 * deleted from the KB.
		 */
		public CGraph generate(boolean add2KB) throws Exception {
			CGraph g = super.generate(add2KB);
			if (g != null && add2KB && defineBannedTypes) {
				ArrayList<Concept> concepts = g.getAllConcepts();
				// A vertex count of one with one concept means the constraint has no relation at
				// all.
				if (concepts.size() == 1 && g.getVertexCount() == 1) {
					Concept c = concepts.get(0);
					String[] bType = c.getType();
					if (bType.length==2) { // a single concept with two types bans that pair of types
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

		@Override
		protected CGraph createGraph() {
			return new CGraph(IDBuilder.generate("", false), name, "set1", "nconstraint");
		}
	}

	
	/* *********************************************************************************
	 * QueryBuilder class
	 * *********************************************************************************/
	protected class QueryBuilder extends FactBuilder {
		
		/**
		 * Answer variables of the query are kept here and are separate from the graph.
		 */
		ArrayList<Term> varList = new ArrayList<Term>();
		
		QueryBuilder(String name) {
			super(name, false);
		}

		@Override
		public OBJECT_TYPE getType() {
			return OBJECT_TYPE.QUERY;
		}

		void addAnswerVariable(Term term) {
			varList.add(term);
		}

		public CGraph generate(boolean add2KB) throws Exception {
			return super.generate(add2KB);
		}

		@Override
		protected CGraph createGraph() {
			return new CGraph(IDBuilder.generate("", false), name, "set1", "query");
		}
	}


	/* *********************************************************************************
	 * RuleBuilder class
	 * *********************************************************************************/
	
	protected class RuleBuilder implements Builder {
		/**
		 * Both builders start with the rule's prefixed names and do not add their graphs to the
		 * KB; only the rule is added.
		 */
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
		 * Used when a statement started as a rule but its conjunction is annotated as a fact: the
		 * hypothesis builder takes the rule's name, and conclusion atoms are not carried over.
		 */
		@Override
		public Builder transform() {
			hypothesisBuilder.name = name;
			return hypothesisBuilder;
		}
		
		@Override
		public CGraph generate(boolean add2KB) throws Exception {
			// Both graphs are built with add2KB false; the pending concepts keep their conceptIds,
			// which the coreference step below needs.
			CGraph hypGraph = hypothesisBuilder.generate(false);
			CGraph concGraph = conclusionBuilder.generate(false);
			if (hypGraph == null || concGraph == null) return null;
			Rule rule = Rule.createRule(IDBuilder.generate("",false), name, hypGraph, concGraph, null);
			
			rule.setSet("set1");
			// Conclusion concepts are stacked in one column at x 200, y 50, 100, 150 and so on;
			// relations restart at y 50 in the same column.
			Iterator<Concept> itc = concGraph.iteratorConcept();
			int decal=50;
			while (itc.hasNext()) {
				Concept c = itc.next();
				c.setPosition( new Point(200,decal));
				decal+=50;
			}	
			Iterator<Relation> itr = concGraph.iteratorRelation();
			decal=50;
			while (itr.hasNext()) {
				itr.next().setPosition( new Point(200,decal));
				decal+=50;
			}	
			
			// Coreferences
			for (String symbol: hypothesisBuilder.symbolMap.keySet()) {
				// A symbol used on both sides links its hypothesis concept to its conclusion
				// concept, which is how rule variables are shared.
				PendingConcept pcConclusion = conclusionBuilder.symbolMap.get(symbol);
				PendingConcept pcHypothesis = hypothesisBuilder.symbolMap.get(symbol);
				if (pcConclusion != null && pcHypothesis != null) {
					rule.addCouple(pcHypothesis.conceptId, pcConclusion.conceptId);
				}
			}
			
			rule.normalize();
			if (modifyVocabulary) {
				// A rule of the form A(X) to B(X) is turned into a subtype edge from A to each
				// type of B. If the conclusion held only that concept, the rule is not stored;
				// otherwise the conclusion concept is retyped to A.
				if (hypGraph.getVertexCount()==1) { // Rule Concept > Concept
					Concept c =  hypGraph.getAllConcepts().get(0);
					String[] hypTypes = c.getType();
					if (c.isGeneric() && hypTypes.length==1) {
						String concId = rule.getConclusionOf(c.getId());
						if (concId != null) {
							Concept concConcept = rule.getConcept(concId);
							if (concConcept.isGeneric()) {
								String[] concTypes = concConcept.getType();
								for (String moreGeneralType: concTypes) {
									if (!hypTypes[0].equals(moreGeneralType))
										kb.getVocabulary().getConceptTypeHierarchy().addEdge(hypTypes[0], moreGeneralType);
								}
								if (concGraph.getVertexCount() == 1) { // Concept in conclusion is only this one
									add2KB = false;
									
								} else {
									concConcept.setType(hypTypes[0]);
								}
							}
						}
					}
				}
				// A rule whose hypothesis is one relation over generic concepts can turn matching
				// conclusion relations into relation subtype edges.
				if (modifyVocabulary && hypGraph.getAllRelations().size()==1) { // rule Relation > Relation
					Relation r = hypGraph.getAllRelations().get(0);
					boolean hypRelIsGeneric = true;
					// Hypothesis concepts keyed by edge order, 1 to arity; any individual argument
					// makes the hypothesis non-generic and skips the matching.
					Map<Integer, Concept> hypConcepts = new HashMap<Integer, Concept>();
					for (CREdge edge: hypGraph.getEdges(r.getId())) {
						Concept c = hypGraph.getConcept(edge);
						if (c.isGeneric()) {
							hypConcepts.put(edge.getNumOrder(), c);
						} else {
							hypRelIsGeneric = false;
						}
					}
					if (hypRelIsGeneric) {
						ArrayList<Relation> toRemove = new ArrayList<Relation>();
						// A conclusion relation matches when each of its edges leads to the
						// hypothesis concept at the same order; parent(X,Y) to ancestor(X,Y)
						// counts 2 of 2, but ancestor(Y,X) counts 0.
						for (Relation rconc: concGraph.getRelations()) {
							int nb_match = 0;
							for (CREdge edge: concGraph.getEdges(rconc.getId())) {
								int numorder = edge.getNumOrder();
								Concept c = concGraph.getConcept(edge);
								for (int i=0; i< hypConcepts.size(); i++) {
									Concept hypC = hypConcepts.get(i+1);
									if (hypC.isGeneric() && hypC.getId().equals(rule.getHypothesisOf(c.getId())) && numorder == i+1) {
										nb_match++;
										break;
									}
								}
							}
							// A matching relation becomes a subtype edge and is removed from the
							// conclusion, since the hierarchy now implies it.
							if (nb_match == hypConcepts.size()) {
								kb.getVocabulary().getRelationTypeHierarchy().addEdge(r.getType()[0], rconc.getType()[0]);
								toRemove.add(rconc);		
							}
						}
						for (Relation rConc: toRemove) {
							rule.removeVertex(rConc.getId());
						}
						
						// Conclusion concepts left without neighbours or coreferents add nothing
						// once their hypothesis concept's types are already kind of theirs, so
						// they are removed as well.
						ArrayList<Concept> cToRemove = new ArrayList<Concept>();
						for (Concept c: rule.getConclusion().getAllConcepts()) {
							if (rule.getAdjacents(c.getId()).size() == 0 && rule.getCoreferents(c.getId()).length == 0) {
								String hypC = rule.getHypothesisOf(c.getId());
								if (hypC != null) {
									String[] hypTypes = rule.getConcept(hypC).getType();
									String[] concTypes = c.getType();
									if (kb.getVocabulary().getConceptTypeHierarchy().isKindOf(hypTypes, concTypes)) {
										cToRemove.add(c);
									}
								}
							}
						}
						for (int i=0; i<cToRemove.size(); i++) {
							rule.removeVertex(cToRemove.get(i).getId());
						}
					}
					
					
					// A conclusion emptied by the steps above is fully expressed in the hierarchy,
					// so the rule is not stored.
					if (rule.getConclusion().getVertexCount() == 0) {
						add2KB = false;
					} else {
						// Narrows the hypothesis relation's signature: a position takes a
						// conclusion concept's types when they are kind of the hypothesis
						// concept's types. The signature is left unchanged when any hypothesis
						// concept fails the check against the top type.
						if (defineSignatures) {
							boolean ok=true;
							List<String[]> signature = kb.getVocabulary().getConjunctiveSignature(r.getType()[0]);
							ArrayList<String[]> newSignature = new ArrayList<String[]>();
							for (String[] conjType: signature) {
								newSignature.add(conjType.clone());
							}
							for (Concept c: rule.getConclusion().getAllConcepts()) {
								String hypC = rule.getHypothesisOf(c.getId());
								if (hypC == null) continue;
								String[] hypTypes = rule.getConcept(hypC).getType();
								String[] rootType = {topCTId};
								if (!kb.getVocabulary().getConceptTypeHierarchy().isKindOf(rootType, hypTypes)) {
									ok=false;break;
								}
								String[] concTypes = c.getType();
								if (kb.getVocabulary().getConceptTypeHierarchy().isKindOf(concTypes, hypTypes))	{
									for (CREdge edge: rule.getHypothesis().getEdges(hypC)) {
										newSignature.set(edge.getNumOrder()-1, concTypes.clone());
									}
								}
							}
							if (ok) {
								kb.getVocabulary().setConjunctiveSignature(r.getType()[0], newSignature);
								// The rule is dropped when the signature alone captures it: the
								// conclusion has no relation, every conclusion concept has a
								// hypothesis counterpart, and there are no coreference edges.
								if (removeUsedRules) {
									boolean canRemove=true;
									for (Relation rel: rule.getAllRelations()) {
										if (rel.isConclusion()) {canRemove=false;break;}
									}
									for (Concept con: rule.getAllConcepts()) {
										if (con.isConclusion() && rule.getHypothesisOf(con.getId()) == null) {
											canRemove=false;
											break;
										}
									}
									if (rule.getCoreferences().edgeSet().size()>0) canRemove = false;
									if (canRemove) {
										add2KB=false;
									}
								}
							}
						}
					}
				}
			}
			if (add2KB) kb.addRule(rule);
			return rule;
		}
		
	}

	/* **************************************************************************************
	 * Atom
	 * **************************************************************************************/

	abstract class Atom {
		/**
		 * Terms arrive as Object from the grammar and are cast to MyTerm, which holds because this
		 * class creates them.
		 */
		protected ArrayList<MyTerm> terms = new ArrayList<MyTerm>();
		
		Atom(Object[] terms) {
			for(Object term: terms) {
				this.terms.add((MyTerm)term);
			}
		}
		
		int getArity() {
			return terms.size();
		}
		
		MyTerm getTerm(int index) {
			return terms.get(index);
		}
		
	}
	

	/**
	 * An atom with a predicate, as opposed to an equality; the predicate is the IRI built by
	 * createIRI.
	 */
	protected class StandardAtom extends  Atom {
		Object predicate;
		
		StandardAtom(Object predicate, Object[] terms) {
			super(terms);
			this.predicate = predicate;
		}
		
		Object getPredicate() {
			return predicate;
		}

	}

	/**
	 * Two-term atom for t1 = t2; FactBuilder turns it into a coreference.
	 */
	protected class EqualityAtom extends Atom {
		
		EqualityAtom(MyTerm[] terms) {
			super(terms);
		}
	}


	/* *********************************************************************************
	 * DLGPListener
	 * *********************************************************************************/
	
	@Override
	public void directive(String text) {
		System.out.println("%% " + text);
	}

	@Override
	public void declarePrefix(String prefix, String ns) {
		System.out.println("@prefix " + prefix + " " + ns);
		// Stored namespace first so IRI.toString can find the prefix of a namespace.
		prefixes.put(ns, prefix);		
	}

	@Override
	public void declareBase(String base) {
		// Later IRI.toString calls print namespaces under this base relative to it.
		this.base = base;
		System.out.println("@base <" + base + ">");
	}

	@Override
	public void declareUNA() {
		System.out.println("@una");
	}

	@Override
	public void declareTop(String top) {
		System.out.println("@top <" + top + ">");
	}
	
	/* *********************************************************************************
	 * TermFactory
	 * *********************************************************************************/

	@Override
	public Object createIRI(String s) {
		// Splits the IRI into namespace and local name; the local name serves as the label in
		// vocabulary lookups.
		String ns = Utils.getNameSpace(s);
		return new IRI(ns, s.substring(ns.length()));
	}


	@Override
	public Object createLiteral(Object dt, String stringValue, String langTag) {
		return new Literal((IRI)dt, stringValue, langTag);
	}

	@Override
	public Object createVariable(String stringValue) {
		return new Variable(stringValue);
	}


	@Override
	public void answerTermList(Object[] terms) {
		System.out.print("(");
		for (int i=0; i< terms.length; i++) {
			if (i==0) {
				System.out.print(terms[i]);
			} else {
				System.out.print("," + terms[i]);
			}
		}
		System.out.print("):-");
		waiting_for_var_list=false;
	}
	
	
	/* *********************************************************************************
	 * MyTerm
	 * *********************************************************************************/

	abstract class MyTerm {
		
	}
	
	public class IRI extends MyTerm {
		String ns;
		String suffix;

		public IRI(String ns, String suffix) {
			super();
			this.ns = ns;
			this.suffix = suffix;
		}

		public String getNameSpace() {
			return ns;
		}
		
		public String getSuffix() {
			return suffix;
		}

		@Override
		public String toString() {
			// Printed form used as symbol key and for output: relative to base, then prefixed,
			// else full IRI in angle brackets.
			if (ns.startsWith(base)) {
				String suffix2 = ns.substring(base.length()) + suffix;
				if (Utils.isLIdent(suffix2)) return suffix2;
				return "<" + suffix2 + ">";
			}
			String pref = prefixes.get(ns);
			if (pref != null) return pref + suffix;
			return "<" + ns + suffix + ">";
		}

		/**
		 * Full IRI used as the id of relation types and individuals.
		 */
		public String toIdString() {
			return ns + suffix;
		}
	}

	
	class Literal extends MyTerm {
		IRI datatype;
		String value;
		String langTag;

		Literal(IRI dt, String value, String langTag) {
			super();
			this.datatype = dt;
			this.value = value;
			this.langTag = langTag;
			
			// A language string without a tag takes its tag from the text after the last "@", so
			// "chat@fr" becomes value "chat" and tag "fr"; with no "@" the tag is empty.
			if (datatype.ns.equals("http://www.w3.org/1999/02/22-rdf-syntax-ns#") && "langString".equals(datatype.suffix)) {
				if (langTag == null) { // not a well formed file
					int i = value.lastIndexOf("@");
					if (i==-1) {
						this.langTag = "";
					} else {
						this.value = value.substring(0, i);
						this.langTag = value.substring(i+1);
					}
				}
			}
		}
		
		/**
		 * Checks that the value parses for its XML Schema type; anything that fails or is of
		 * another type maps to cogui.string. A boolean never fails, since parseBoolean yields
		 * false for any text but true.
		 */
		String getCoguiType() {
			try {
				if (!datatype.ns.equals("http://www.w3.org/2001/XMLSchema#")) {
					return "cogui.string";
				} else if ("double".equals(datatype.suffix) ||
						"decimal".equals(datatype.suffix) ||
						"float".equals(datatype.suffix)) {
					Double.parseDouble(value);
					return "cogui.float";
				} else if ("int".equals(datatype.suffix) || 
						   "integer".equals(datatype.suffix)) {
					Integer.parseInt(value);
					return "cogui.integer";
				} else if ("bool".equals(datatype.suffix) || 
						   "boolean".equals(datatype.suffix)) {
					Boolean.parseBoolean(value);
					return "cogui.boolean";
				} else {
					return "cogui.string";
				}
			} catch (Exception e) {
				return "cogui.string";
			}
		}
		
		/**
		 * This form is also the symbol key in FactBuilder, so literals that print alike share one
		 * concept.
		 */
		public String toString() {
			if (datatype.ns.equals("http://www.w3.org/1999/02/22-rdf-syntax-ns#") && "langString".equals(datatype.suffix)) {
				if (langTag == null) {}
				return "\"" + value + "\"" + (langTag == null ? "" : ("@"+langTag));
			} else if (datatype.ns.equals("http://www.w3.org/2001/XMLSchema#")){
				if ("string".equals(datatype.suffix)) {
					return "\"" + value + "\"";
				} else if ("double".equals(datatype.suffix)) {
					// For example, "1.50" prints as "1.5".
					return Double.toString(Double.parseDouble(value));
				} else {
					return value;
				}
			} else {
				// Literals of other datatypes print with their datatype IRI after "^^", using
				// IRI.toString.
				return "\"" + value + "\"^^" + datatype;
			}
		}
	}

	
	class Variable extends MyTerm {
		String name;

		Variable(String name) {
			super();
			this.name = name;
		}
		
		public String toString() {
			return name;
		}
	}

}
