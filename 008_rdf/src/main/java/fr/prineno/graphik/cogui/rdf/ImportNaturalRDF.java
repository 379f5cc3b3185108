package fr.prineno.graphik.cogui.rdf;

import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.vocabulary.OWL;
import com.hp.hpl.jena.vocabulary.RDF;
import com.hp.hpl.jena.vocabulary.RDFS;

import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogcore.core.model.CREdge;
import fr.prineno.graphik.cogcore.core.model.Concept;
import fr.prineno.graphik.cogcore.core.model.Relation;
import fr.prineno.graphik.cogcore.core.model.Rule;
import fr.prineno.graphik.cogcore.core.model.Vocabulary;
import fr.prineno.graphik.cogcore.core.util.IDBuilder;
import fr.prineno.graphik.cogcore.core.util.Translator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The "natural" mode: classes become concept types and properties binary relation types (their
 * signatures completed from rdfs:domain and rdfs:range), rdfs:subClassOf and rdfs:subPropertyOf
 * the orders of the types, rdfs:label and rdfs:comment of a type its labels and descriptions. The
 * other statements become the concepts and relations of the environment's graph, with one
 * individual per resource that has a URI. A statement that uses a type not known yet is deferred
 * (UntreatedException); parsed again, it is treated with what is known then.
 */
public class ImportNaturalRDF implements ImportRDF {

	public static final String RULE_SET = "import-rdfs/rules";

	protected static final List<Resource> OWL_PROPERTIES = Arrays.asList(OWL.ObjectProperty, OWL.DatatypeProperty,
			OWL.AnnotationProperty, OWL.TransitiveProperty, OWL.SymmetricProperty, OWL.FunctionalProperty,
			OWL.InverseFunctionalProperty);

	protected Environment env;

	protected boolean modifySignature, supportCompletion, rdfs, owl;
	protected boolean disjointWith, allValuesFrom, symmetry, transitivity, inverseOf, keepAnonymousClasses;
	protected boolean removeConceptsAlone, removeTypeAsIndividual;

	// statements deferred once
	protected Set<Statement> deferred = new HashSet<Statement>();

	// OWL restrictions (anonymous classes): their property, their 'allValuesFrom' class and the
	// named classes below them
	protected Map<Resource, Resource> onProperty = new HashMap<Resource, Resource>();
	protected Map<Resource, Resource> allValues = new HashMap<Resource, Resource>();
	protected Map<Resource, Set<Resource>> subClasses = new HashMap<Resource, Set<Resource>>();

	// the rules made, given to the knowledge base at the end
	protected List<Rule> rules = new ArrayList<Rule>();

	/**
	 * @param env the environment that receives the types, individuals and graph
	 * @param modifySignature domain and range modify the signatures of the relation types, else they
	 *            give rules that specialize the type of the arguments
	 * @param supportCompletion the vocabulary may be completed: types used and not declared are
	 *            added (else they are undefined types), domain, range and OWL are used
	 * @param rdfs consider RDFS semantics (the callers always pass true)
	 * @param owl consider OWL semantics (with completion only)
	 * @param disjointWith OWL: banned types from owl:disjointWith
	 * @param allValuesFrom OWL: rules from the owl:allValuesFrom restrictions
	 * @param symmetry OWL: rules from owl:SymmetricProperty
	 * @param transitivity OWL: rules from owl:TransitiveProperty
	 * @param inverseOf OWL: rules from owl:inverseOf
	 * @param keepAnonymousClasses OWL: anonymous classes become concept types
	 * @param removeConceptsAlone the concepts of the graph with no relation are removed
	 * @param removeTypeAsIndividual the concepts of the graph whose individual is a type are removed
	 */
	public ImportNaturalRDF(Environment env, boolean modifySignature, boolean supportCompletion, boolean rdfs,
			boolean owl, boolean disjointWith, boolean allValuesFrom, boolean symmetry, boolean transitivity,
			boolean inverseOf, boolean keepAnonymousClasses, boolean removeConceptsAlone,
			boolean removeTypeAsIndividual) {
		this.env = env;
		// The dialogs disable OWL without completion and the OWL options without OWL, yet pass
		// their state: a disabled option has no effect.
		this.modifySignature = modifySignature;
		this.supportCompletion = supportCompletion;
		this.rdfs = rdfs;
		this.owl = owl && supportCompletion && rdfs;
		this.disjointWith = this.owl && disjointWith;
		this.allValuesFrom = this.owl && allValuesFrom;
		this.symmetry = this.owl && symmetry;
		this.transitivity = this.owl && transitivity;
		this.inverseOf = this.owl && inverseOf;
		this.keepAnonymousClasses = this.owl && keepAnonymousClasses;
		this.removeConceptsAlone = removeConceptsAlone;
		this.removeTypeAsIndividual = removeTypeAsIndividual;
	}

	protected Vocabulary voc() {
		return env.getVocabulary();
	}

	@Override
	public void prepare() {
		// rdfs:Resource is the top of the concept types, rdfs:Datatype (below it) types the
		// literals and rdf:Property is the top of the relation types.
		if (!voc().conceptTypeIdExist(RDFS.Resource.getURI()))
			env.declareConceptType(RDFS.Resource.getURI(), "Resource", "The maximal type in hierarchy");
		if (!voc().conceptTypeIdExist(RDFS.Datatype.getURI()))
			env.declareConceptType(RDFS.Datatype.getURI(), "Datatype", "The type of literals");
		try {
			env.declareRelationType(RDF.Property);
		} catch (Exception e) {
			// never: rdf:Property has a URI
			e.printStackTrace();
		}
	}

	@Override
	public void parseStatement(Statement st) throws Exception {
		Resource s = st.getSubject();
		Property p = st.getPredicate();
		RDFNode o = st.getObject();
		boolean last = deferred.contains(st);

		if (o.equals(RDFS.Literal))
			o = RDFS.Datatype;
		else if (owl && o.equals(OWL.Thing))
			o = RDFS.Resource;

		if (rdfs && o.isResource() && schema(s, p, (Resource) o))
			return;

		if (p.equals(RDF.type)) {
			if (o.isLiteral())
				throw new WarningException("a literal is not a class");
			Resource c = (Resource) o;
			if (c.isAnon() && !keepAnonymousClasses)
				throw new WarningException("anonymous class not kept");
			String type = typeId(c);
			if (!voc().conceptTypeIdExist(type) && !voc().undefinedConceptTypeIdExist(type)) {
				if (!last)
					throw defer(st);
				if (supportCompletion)
					declareClass(c);
				else
					env.declareUndefinedConceptType(type, env.nsName(c));
			}
			Concept x = concept(s, type);
			if (x.getType().length == 1 && x.getType()[0].equals(RDFS.Resource.getURI()))
				x.setType(type);
			else
				x.addType(type);
			return;
		}

		if (rdfs && (p.equals(RDFS.label) || p.equals(RDFS.comment)) && o.isLiteral()) {
			String id = typeId(s);
			boolean ct = voc().conceptTypeIdExist(id);
			if (ct || voc().relationTypeIdExist(id)) {
				Translator t;
				if (p.equals(RDFS.label))
					t = ct ? voc().getConceptTypeTranslator() : voc().getRelationTypeTranslator();
				else
					t = ct ? voc().getConceptTypeDescriptionTranslator() : voc().getRelationTypeDescriptionTranslator();
				if (!t.addLabel(id, env.labelOf(o), env.languageOf(o)))
					throw new WarningException("label used by another type: " + env.labelOf(o));
				return;
			}
			if (!last)
				throw defer(st);
		}

		String rt = p.getURI();
		if (!voc().relationTypeIdExist(rt) && !voc().undefinedRelationTypeIdExist(rt)) {
			if (!last)
				throw defer(st);
			if (supportCompletion)
				env.declareRelationType(p);
			else
				env.declareUndefinedRelationType(p);
		}
		Concept y = o.isLiteral() ? env.addConcept((Literal) o) : concept((Resource) o, null);
		env.addRelation(rt, concept(s, null), y);
	}

	/**
	 * Treats a statement of RDFS (or OWL) that gives the vocabulary.
	 * @return false if it is not one
	 */
	protected boolean schema(Resource s, Property p, Resource o) throws Exception {
		if (p.equals(RDF.type)) {
			if (isClassOfClasses(o))
				declareClass(s);
			else if (o.equals(RDF.Property) || (owl && OWL_PROPERTIES.contains(o))) {
				env.declareRelationType(s);
				if (symmetry && o.equals(OWL.SymmetricProperty)) {
					Rule r = newRule("symmetry of " + env.nsName(s));
					Concept x = ruleConcept(r, null, null), y = ruleConcept(r, null, null);
					ruleRelation(r, s.getURI(), x, y);
					ruleRelation(r, s.getURI(), ruleConcept(r, null, y), ruleConcept(r, null, x));
				}
				if (transitivity && o.equals(OWL.TransitiveProperty)) {
					Rule r = newRule("transitivity of " + env.nsName(s));
					Concept x = ruleConcept(r, null, null), y = ruleConcept(r, null, null), z = ruleConcept(r, null, null);
					ruleRelation(r, s.getURI(), x, y);
					ruleRelation(r, s.getURI(), y, z);
					ruleRelation(r, s.getURI(), ruleConcept(r, null, x), ruleConcept(r, null, z));
				}
			} else if (!(owl && o.equals(OWL.Ontology)))
				return false;
		} else if (p.equals(RDFS.subClassOf) || (owl && p.equals(OWL.equivalentClass))) {
			subClassOf(s, o);
			if (p.equals(OWL.equivalentClass))
				subClassOf(o, s);
		} else if (p.equals(RDFS.subPropertyOf) || (owl && p.equals(OWL.equivalentProperty))) {
			env.declareRelationType(s);
			env.declareRelationType(o);
			env.setRelationTypeKindOf(s.getURI(), o.getURI());
			if (p.equals(OWL.equivalentProperty))
				env.setRelationTypeKindOf(o.getURI(), s.getURI());
		} else if (p.equals(RDFS.domain) || p.equals(RDFS.range)) {
			if (supportCompletion)
				signature(s, o, p.equals(RDFS.domain) ? 0 : 1);
		} else if (!owl || !p.getURI().startsWith(OWL.getURI())) {
			return false;
		} else if (p.equals(OWL.disjointWith)) {
			if (disjointWith && declareClass(s) && declareClass(o))
				env.addBannedType(Arrays.asList(typeId(s), typeId(o)));
		} else if (p.equals(OWL.inverseOf)) {
			env.declareRelationType(s);
			env.declareRelationType(o);
			if (inverseOf) {
				inverse(s, o);
				inverse(o, s);
			}
		} else if (p.equals(OWL.onProperty)) {
			onProperty.put(s, o);
		} else if (p.equals(OWL.allValuesFrom)) {
			allValues.put(s, o);
			declareClass(o);
		} else
			throw new WarningException("OWL statement not treated");
		return true;
	}

	protected boolean isClassOfClasses(Resource r) {
		return (!r.isAnon() && env.isClass(r)) || (owl && (r.equals(OWL.Class) || r.equals(OWL.Restriction)));
	}

	/**
	 * The id of the concept type of a class.
	 */
	protected String typeId(Resource r) {
		return r.isAnon() ? r.getId().getLabelString() : r.getURI();
	}

	/**
	 * Declares a class as a concept type (an anonymous one only if they are kept).
	 * @return true if it is a concept type
	 */
	protected boolean declareClass(Resource r) throws Exception {
		if (!r.isAnon())
			env.declareConceptType(r);
		else if (keepAnonymousClasses)
			env.declareAnonymousConceptType(r);
		return !r.isAnon() || keepAnonymousClasses;
	}

	protected void subClassOf(Resource s, Resource o) throws Exception {
		if (o.isAnon() && !s.isAnon()) {
			if (!subClasses.containsKey(o))
				subClasses.put(o, new HashSet<Resource>());
			subClasses.get(o).add(s);
		}
		if (declareClass(s) && declareClass(o))
			env.setConceptTypeKindOf(typeId(s), typeId(o));
	}

	/**
	 * Domain (arg 0) or range (arg 1) of a property: either one more type (a conjunction) in the
	 * argument of its signature, or a rule P(x,y) -> c(x) (or c(y)).
	 */
	protected void signature(Resource prop, Resource c, int arg) throws Exception {
		env.declareRelationType(prop);
		if (!declareClass(c))
			return;
		String rt = prop.getURI(), type = typeId(c);
		if (modifySignature) {
			List<String[]> sign = new ArrayList<String[]>(voc().getConjunctiveSignature(rt));
			List<String> types = new ArrayList<String>(Arrays.asList(sign.get(arg)));
			types.remove(RDFS.Resource.getURI());
			types.add(type);
			sign.set(arg, types.toArray(new String[types.size()]));
			voc().setConjunctiveSignature(rt, sign);
		} else {
			Rule r = newRule((arg == 0 ? "domain of " : "range of ") + env.nsName(prop));
			Concept x = ruleConcept(r, null, null), y = ruleConcept(r, null, null);
			ruleRelation(r, rt, x, y);
			ruleConcept(r, type, arg == 0 ? x : y);
		}
	}

	/**
	 * The rule P(x,y) -> Q(y,x).
	 */
	protected void inverse(Resource p, Resource q) {
		Rule r = newRule("inverse of " + env.nsName(p));
		Concept x = ruleConcept(r, null, null), y = ruleConcept(r, null, null);
		ruleRelation(r, p.getURI(), x, y);
		ruleRelation(r, q.getURI(), ruleConcept(r, null, y), ruleConcept(r, null, x));
	}

	/**
	 * A new rule, in the set of the imported rules.
	 */
	protected Rule newRule(String name) {
		Rule r = new Rule(IDBuilder.generate("r", false), name);
		r.setSet(RULE_SET);
		rules.add(r);
		return r;
	}

	/**
	 * Adds a concept to a rule (rdfs:Resource if type is null): to the hypothesis, or to the
	 * conclusion as the frontier copy of the given hypothesis concept.
	 */
	protected Concept ruleConcept(Rule r, String type, Concept frontier) {
		Concept c = new Concept(IDBuilder.generate("c", false));
		c.setType(type == null ? RDFS.Resource.getURI() : type);
		r.addVertex(c);
		if (frontier != null) {
			c.setConclusion();
			r.addCouple(frontier.getId(), c.getId());
		}
		return c;
	}

	/**
	 * Adds a binary relation to a rule, in the part of its concepts.
	 */
	protected void ruleRelation(Rule r, String type, Concept c1, Concept c2) {
		Relation rel = new Relation(IDBuilder.generate("r", false));
		rel.setType(type);
		if (c1.isConclusion())
			rel.setConclusion();
		r.addVertex(rel);
		r.addEdge(c1.getId(), rel.getId(), 1);
		r.addEdge(c2.getId(), rel.getId(), 2);
	}

	/**
	 * The concept of a resource in the graph; a resource with a URI is an individual, declared with
	 * the given type.
	 */
	protected Concept concept(Resource r, String type) throws Exception {
		Concept c = env.addConcept(r);
		if (!r.isAnon() && c.getIndividual() == null) {
			env.declareIndividual(r, type);
			c.setIndividual(r.getURI());
		}
		return c;
	}

	protected UntreatedException defer(Statement st) {
		deferred.add(st);
		return new UntreatedException("types not known yet");
	}

	@Override
	public void terminate() {
		// C subClassOf (P allValuesFrom D) gives the rule C(x), P(x,y) -> D(y)
		if (allValuesFrom) {
			for (Resource restriction : allValues.keySet()) {
				Resource prop = onProperty.get(restriction), d = allValues.get(restriction);
				if (prop == null || !subClasses.containsKey(restriction) || (d.isAnon() && !keepAnonymousClasses))
					continue;
				for (Resource c : subClasses.get(restriction)) {
					Rule r = newRule("allValuesFrom of " + env.nsName(c));
					Concept x = ruleConcept(r, typeId(c), null), y = ruleConcept(r, null, null);
					ruleRelation(r, prop.getURI(), x, y);
					ruleConcept(r, typeId(d), y);
				}
			}
		}
		CGraph g = env.getGraph();
		if (removeTypeAsIndividual) {
			for (Concept c : new ArrayList<Concept>(g.getConcepts())) {
				String i = c.getIndividual();
				if (i != null && (voc().conceptTypeIdExist(i) || voc().relationTypeIdExist(i))) {
					Set<String> relations = new HashSet<String>();
					for (CREdge e : g.getEdges(c.getId()))
						relations.add(g.getRelation(e).getId());
					for (String r : relations)
						g.removeVertex(r);
					g.removeVertex(c.getId());
					voc().removeIndividual(i);
				}
			}
		}
		if (removeConceptsAlone) {
			for (Concept c : new ArrayList<Concept>(g.getConcepts()))
				if (g.getEdges(c.getId()).isEmpty())
					g.removeVertex(c.getId());
		}
		env.removeTransitiveCTEdges();
		env.removeTransitiveRTEdges();
		for (Rule r : rules)
			env.getKnowledgeBase().addRule(r);
	}
}
