package fr.prineno.graphik.cogui.rdf;

import com.hp.hpl.jena.datatypes.RDFDatatype;
import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.shared.PrefixMapping;
import com.hp.hpl.jena.vocabulary.RDF;
import com.hp.hpl.jena.vocabulary.RDFS;
import com.hp.hpl.jena.vocabulary.XSD;

import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogcore.core.model.Concept;
import fr.prineno.graphik.cogcore.core.model.KnowledgeBase;
import fr.prineno.graphik.cogcore.core.model.Relation;
import fr.prineno.graphik.cogcore.core.model.Vocabulary;
import fr.prineno.graphik.cogcore.core.util.IDBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * This class provides an environment useful for the import of rdf files
 */
public class Environment {
	public static final String COGUI_NS = "http://www.prineno.fr/cogui#";
	public static final String RDFS_NS2 = "http://www.w3.org/TR/1999/PR-rdf-schema-19990303#";
	public static final String XSD_NS2 = "http://www.w3.org/2001/XMLSchema-datatypes";
	
	// the knowledge base where concept types etc. will be added
	protected KnowledgeBase kb;
	
	// the default language of gcts
	protected String default_lang;
	
	// the graph where the imported nodes are added
	protected CGraph graph = null;
	
	protected String prefixGraphName;
	
	// an index used to create automatically concept's ids
	protected int counter_c = 0;

	// an index used to create automatically relation's ids
	protected int counter_rel = 0;
	
	// an index used to create automatically datatype concept's ids
	protected int counter_dt = 0;

	// an index used to create automatically concept individual's id
	protected int counter_m = 0;
	
	// the prefixes of namespaces
	protected PrefixMapping prefixMapping;
	
	/**
	 * Constructor
	 * @param kb the knowledge base where concept types etc. will be added
	 * @param default_lang the default language (used for individual and concept type names) 
	 * @param prefixGraphName the suffixe of graph names
	 * @param prefixMapping the namespaces prefixes
	 */
	public Environment(KnowledgeBase kb, String default_lang, String prefixGraphName, PrefixMapping prefixMapping) {
		this.kb = kb;
		this.default_lang = default_lang;
		this.prefixGraphName = prefixGraphName;
		this.prefixMapping = prefixMapping;
		// The graph is built once here from the initial name; setPrefixGraphName later changes
		// only the stored name, not this graph.
		this.graph = new CGraph(IDBuilder.generate(prefixGraphName, false), prefixGraphName, "rdf-imports", "fact");
	}
	
	/**
	 * Adds a node and returns the corresponding concept
	 * @param node a RDF node (a resource or a literal) the concept will refer to, used to get an indentifier
	 * @return the returned concept (a new concept or a reference of a existing concept)
	 */
	protected Concept addConcept(RDFNode node) {
		if (node.isResource()) {
			return this.addConcept((Resource) node);
		} else {
			return this.addConcept((Literal) node);
		}
	}

	/**
	 * Creates a new node and returns the corresponding concept
	 * The new concept is typed by rdfs:Resource
	 * @return the returned concept
	 */
	protected Concept addConcept() {
		CGraph graph = this.getGraph();
		
		// Blank nodes made here get ids c_1, c_2 and so on. Each id prefix (c_, dt_, r_, m_) has
		// its own counter, so ids from different kinds never collide within one environment.
		Concept c = new Concept("c_"+(++this.counter_c));
		c.addType(RDFS.Resource.getURI());
		
		graph.addVertex(c);
		
		return c;
	}
	
	/**
	 * Add an existing node (literal) and returns the corresponding concept
	 * @param literal the literal the node will refer to
	 * a concept type will be created with the type of the literal
	 * and an individual will be created with the value of the literal
	 * @return the returned concept
	 */
	protected Concept addConcept(Literal literal) {
		
		RDFDatatype dt = literal.getDatatype();
		if (dt != null) {
			String uri = dt.getURI();
			String label = uri;
			if (uri.startsWith(XSD.getURI()) || uri.startsWith(XSD_NS2)) {
				int idx = uri.indexOf('#');
				if (idx > 0 && idx+1 < uri.length())
					label = "xsd:"+uri.substring(idx+1);
			}
			// This runs for every typed literal and files the datatype under rdfs:Datatype. An
			// untyped literal gets rdfs:Datatype itself as its concept type.
			this.getVocabulary().addConceptType(dt.getURI(), label, "", this.default_lang);
			this.getVocabulary().getConceptTypeHierarchy().addEdge(dt.getURI(), RDFS.Datatype.getURI());
		}
		
		CGraph graph = this.getGraph();
		
		// Every literal occurrence gets a fresh dt_ concept, even for equal values. Only the
		// individual below is shared by label.
		String id = "dt_"+(++this.counter_dt);
		Concept c = new Concept(id);
		c.addType(dt != null ? dt.getURI() : RDFS.Datatype.getURI());
		String label = literal.getLexicalForm();
		// Only "\n" is removed; "\r" and other whitespace are kept.
		if (label.indexOf("\n") > -1)
			label = label.replaceAll("\n", "");
		if (label.startsWith(COGUI_NS))
			label = label.substring(COGUI_NS.length());

		// An existing individual with the same label and language is reused. An empty lexical form
		// creates no individual, so the concept gets a null individual.
		String m_id = this.getVocabulary().getIndividualId(label, this.default_lang);
		if (m_id == null && label.length() > 0) {
			// Skips m_ ids already in the vocabulary. For example, if m_1 exists from an earlier
			// import, the first new one here is m_2.
			do {
				m_id = "m_"+(++this.counter_m);
			} while (this.getVocabulary().individualExist(m_id));
			this.getVocabulary().addIndividual(m_id, label, RDFS.Datatype.getURI(), this.default_lang);
		}
		c.setIndividual(m_id);
		
		graph.addVertex(c);
		
		return c;
	}

	/**
	 * Getter for the graph used to add nodes
	 */
	public CGraph getGraph() {
		return this.graph;
	}
	
	/**
	 * Getter for the suffixe used for the name of graph used to add nodes
	 */
	public String getPrefixGraphName() {
		return this.prefixGraphName;
	}

	/**
	 * Setter for the suffixe used for the name of graph used to add nodes
	 */
	public void setPrefixGraphName(String name) {
		this.prefixGraphName = name;
	}
	
	/**
	 * Adds an existing individual (a resource) and returns the corresponding concept
	 * @param resource the resource the concept will refer to
	 * @return the returned concept (a new concept or a reference of a existing concept)
	 */
	protected Concept addConcept(Resource resource) {
		String id;
		if (resource.isAnon()) {
			id = resource.getId().toString();
		} else {
			id = resource.getURI();
		}
		if (id.indexOf("\n") > -1)
			id = id.replaceAll("\n", "");
		
		if (id == null)
			return null;
		// A resource maps to at most one vertex per graph: the same URI or blank-node id in
		// several statements returns the same concept.
		Concept c = this.getGraph().getConcept(id);
		if (c == null) {
			c = new Concept(id);
			c.addType(RDFS.Resource.getURI());
			this.getGraph().addVertex(c);
		}
		
		return c;
	}
	
	/**
	 * Adds a relation (edges as well) and returns the corresponding relation
	 * @param type the type of the relation
	 * @param subject the concept the first argument refer to
	 * @param object the concept the second argument refer to
	 * @return the returned relation
	 */
	protected Relation addRelation(String type, Concept subject, Concept object) {
		CGraph graph = this.getGraph();
		
		// creer le noeud relation
		Relation r = new Relation("r_"+(++this.counter_rel));
		r.setType(type);

		// ajouter le noeud relation
		graph.addVertex(r);
		
		// ajouter l'arc subject -> relation
		graph.addEdge(subject.getId(), r.getId(), 1);
			
		// ajouter l'arc object -> relation
		graph.addEdge(object.getId(), r.getId(), 2);
		
		return r;
	}
	
	/**
	 * Declares an individual in the vocabulary
	 * @param resource is the source parsed
	 * @param type is the type given for the individual
	 */
	protected void declareIndividual(Resource resource, String type) throws Exception {
		String prefix = this.prefixMapping.getNsURIPrefix(resource.getNameSpace());
		if (prefix == null || prefix.trim().length() == 0 || prefix.equals("cogui"))
			prefix = "";
		else
			prefix += ":";
		
		String uri = resource.getURI();
		if (uri == null)
			throw new Exception("Anonymous resource (id:"+resource.getId()+") cannot be declared");
		if (uri.trim().length() == 0)
			throw new Exception("URI not defined");
		
		String label;
		// With a known prefix the label is prefix plus local name, e.g. "ex:Paris". An empty local
		// name falls back to the bare URI, with no prefix.
		if (prefix.length() > 0)
			label = resource.getLocalName();
		else
			label = uri;
		if (label.trim().length() == 0)
			label = uri;
		else
			label = prefix + label;
		if (uri.indexOf("\n") > -1)
			uri = uri.replaceAll("\n", "");
		if (label.indexOf("\n") > -1)
			label = label.replaceAll("\n", "");
		if (label.startsWith(COGUI_NS))
			label = label.substring(COGUI_NS.length());
		
		
		// A URI already declared is left untouched; its label and type are not updated.
		if (!this.getVocabulary().individualExist(uri)) {
			// on label conflict, retry with a numbered label
			if (!this.getVocabulary().addIndividual(uri, label, type == null ? RDFS.Resource.getURI() : type, this.default_lang)) {
				// When the label is already used, numbered labels are tried starting at 2:
				// "ex:Paris2", "ex:Paris3" and so on.
				int i = 2;
				while (!this.getVocabulary().addIndividual(uri, label+""+i, type == null ? RDFS.Resource.getURI() : type, this.default_lang))
					i++;
			}
		}
	}
	
	protected void declareConceptType(Resource resource) throws Exception {
		this.declareConceptType(resource, null);
	}

	
	/**
	 * Declares an anonymous concept type in the vocabulary if not already present
	 * @param resource is the anonymous resource whose id names the concept type
	 */
	protected void declareAnonymousConceptType(Resource resource) {
		// The blank-node label string is used both as the id and as the label of the type.
		String id = resource.getId().getLabelString();
		if (!this.getVocabulary().conceptTypeIdExist(id)) {
			this.getVocabulary().addConceptType(id, id, null, this.default_lang);
			this.getVocabulary().getConceptTypeHierarchy().addEdge(id, RDFS.Resource.getURI());
		}
	}
	

	
	/**
	 * Declares a concept type in the vocabulary, as a kind of rdfs:Resource when newly added
	 * @param id is the id of the concept type to declare
	 * @param label is the label of the concept type
	 * @param comment is the comment of the concept type
	 */
	protected void declareConceptType(String id, String label, String comment) {
		if (this.getVocabulary().addConceptType(id, label, comment, this.default_lang)) {
			// rdfs:Resource is the root of the concept types, so it gets no edge to itself.
			if (!id.equals(RDFS.Resource.getURI()))
				this.getVocabulary().getConceptTypeHierarchy().addEdge(id, RDFS.Resource.getURI());
		}
	}
	
	/**
	 * Declares an undefined concept type in the vocabulary
	 * @param id is the id of the concept type to declare
	 * @param label is the label of the concept type
	 */
	protected void declareUndefinedConceptType(String id, String label) {
		this.getVocabulary().addUndefinedConceptType(id, label, this.default_lang);
	}
	
	/**
	 * Declares a concept type in the vocabulary if not already present
	 * @param resource is the resource naming the concept type to declare
	 * @param comment is the comment of the concept type
	 */
	protected void declareConceptType(Resource resource, String comment) throws Exception {

		String uri = resource.getURI();
		if (uri == null)
			throw new Exception("Anonymous resource (id:"+resource.getId()+") cannot be declared");
		if (uri.trim().length() == 0)
			throw new Exception("URI not defined");
		if (uri.indexOf("\n") > -1)
			uri = uri.replaceAll("\n", "");

		if (!this.getVocabulary().conceptTypeIdExist(uri)) {

			String label = resource.getLocalName();
			if (label.trim().length() == 0)
				label = uri;
			if (label.startsWith(COGUI_NS))
				label = label.substring(COGUI_NS.length());

			// When the vocabulary rejects the local-name label, the full URI is used as label
			// instead.
			if (!this.getVocabulary().addConceptType(uri, label, (comment == null ? "" : comment), this.default_lang))
				this.getVocabulary().addConceptType(uri, uri, "", this.default_lang);
			if (!uri.equals(RDFS.Resource.getURI()))
				this.getVocabulary().getConceptTypeHierarchy().addEdge(uri, RDFS.Resource.getURI());

		}
	}
	
	/**
	 * Declares a relation type in the vocabulary if not already present
	 * @param resource is the resource naming the relation type to declare
	 */
	protected void declareRelationType(Resource resource) throws Exception {
		this.declareRelationType(resource, null);
	}
	
	/**
	 * Declares an undefined relation type in the vocabulary if not already present
	 * @param resource is the resource naming the relation type to declare
	 */
	protected void declareUndefinedRelationType(Resource resource) throws Exception {

		String prefix = this.prefixMapping.getNsURIPrefix(resource.getNameSpace());
		if (prefix == null || prefix.trim().length() == 0 || prefix.equals("cogui"))
			prefix = "";
		else
			prefix += ":";

		String uri = resource.getURI();
		if (uri == null)
			throw new Exception("Anonymous resource (id:"+resource.getId()+") cannot be declared");
		if (uri.trim().length() == 0)
			throw new Exception("URI not defined");

		if (!this.getVocabulary().getUndefined().relationTypeIdExist(uri)) {
			// The label is built from prefix and local name; unlike declareIndividual, there is no
			// fallback when the local name is empty.
			String label = prefix+resource.getLocalName();
			
			if (!this.getVocabulary().addUndefinedRelationType(uri, label, this.default_lang))
				this.getVocabulary().addUndefinedRelationType(uri, uri, this.default_lang);
			
			// Undefined relation types are binary, with both arguments typed rdfs:Resource.
			List<String[]> sign = new ArrayList<>();
			sign.add(new String[] { RDFS.Resource.getURI() });
			sign.add(new String[] { RDFS.Resource.getURI() });
			this.getVocabulary().getUndefined().setConjunctiveSignature(uri, sign);
		}
		
	}


	/**
	 * Declares a relation type in the vocabulary if not already present
	 * @param resource is the resource naming the relation type to declare
	 * @param comment is the comment of the relation type
	 */
	protected void declareRelationType(Resource resource, String comment) throws Exception {

		String uri = resource.getURI();
		if (uri == null)
			throw new Exception("Anonymous resource (id:"+resource.getId()+") cannot be declared");
		if (uri.trim().length() == 0)
			throw new Exception("URI not defined");

		if (!this.getVocabulary().relationTypeIdExist(uri)) {

			String label = resource.getLocalName();
			if (label.trim().length() == 0)
				label = uri;
			if (label.startsWith(COGUI_NS))
				label = label.substring(COGUI_NS.length());
			
			if (!this.getVocabulary().addRelationType(uri, label, comment, this.default_lang))
				this.getVocabulary().addRelationType(uri, uri, comment, this.default_lang);
			
			// Relation types are declared binary with both arguments rdfs:Resource, matching the
			// two edges made by addRelation.
			List<String[]> sign = new ArrayList<>();
			sign.add(new String[] { RDFS.Resource.getURI() });
			sign.add(new String[] { RDFS.Resource.getURI() });
			this.getVocabulary().setConjunctiveSignature(uri, sign);

			// Every declared relation type goes under rdf:Property, except rdf:Property itself.
			if (!uri.equals(RDF.Property.getURI()))
				this.getVocabulary().getRelationTypeHierarchy().addEdge(uri, RDF.Property.getURI());
		
		}
	}
	
	public String getNsURIPrefix(String uri) {
		return this.prefixMapping.getNsURIPrefix(uri);
	}

	public String getNsPrefixURI(String prefix) {
		return this.prefixMapping.getNsPrefixURI(prefix);
	}
	
	public Vocabulary getVocabulary() {
		return this.kb.getVocabulary();
	}
	
	public void setConceptTypeKindOf(String child, String parent) {
		// Self-loops are ignored. rdfs:Resource never gets a parent, so it stays the root of the
		// concept types.
		if (child.equals(parent))
			return;
		if (child.equals(RDFS.Resource.getURI()))
			return;
		this.getVocabulary().getConceptTypeHierarchy().addEdge(child, parent);
	}

	public void setRelationTypeKindOf(String child, String parent) {
		// Self-loops are ignored; unlike concept types, there is no protected root here.
		if (child.equals(parent))
			return;
		this.getVocabulary().getRelationTypeHierarchy().addEdge(child, parent);
	}
	
	/**
	 * Gives a prefixed name such as "ex:Person". A literal returns its toString form. An empty
	 * local name falls back to the blank-node string or the full URI, still after the prefix.
	 */
	public String nsName(RDFNode node) {
		if (node.isLiteral())
			return node.toString();
		String prefix = this.prefixMapping.getNsURIPrefix(node.as(Resource.class).getNameSpace());
		if (prefix == null || prefix.trim().length() == 0)
			prefix = "";
		else
			prefix += ":";
		String label = node.as(Resource.class).getLocalName();
		if (label == null || label.trim().length() == 0)
			label = (node.isAnon() ? node.toString() : node.as(Resource.class).getURI());
		return prefix+label;
	}

	/**
	 * A literal yields its lexical form without datatype or language. Newlines are removed and the
	 * result is trimmed.
	 */
	public String labelOf(RDFNode rdfNode) {
		String s;
		if (rdfNode.isLiteral())
			s = rdfNode.asNode().getLiteralLexicalForm();
		else
			s = rdfNode.toString();
		
		if (s.indexOf("\n") > -1)
			s = s.replaceAll("\n", "");
		
		return s.trim();
	}

	public String languageOf(RDFNode rdfNode) {
		String s = null;
		if (rdfNode.isLiteral())
			s = rdfNode.asNode().getLiteralLanguage();
		
		// Resources and literals with no language tag, or a blank one, get the default language.
		return (s == null || s.trim().length() == 0 ? this.default_lang : s.trim());
	}
	
	public boolean isClass(Resource r) {
		if (r == null)
			return false;
		
		// rdfs:Class itself, under either RDFS namespace, counts as a class. So does any known
		// concept type below it in the hierarchy.
		if (r.getURI().equals(RDFS.Class.getURI()) || r.getURI().equals(RDFS_NS2+"Class")) {
			return true;
		}
		
		boolean result = this.getVocabulary().conceptTypeIdExist(r.getURI());
		if (!result)
			return false;
		
		return (this.getVocabulary().getConceptTypeHierarchy().isKindOf(r.getURI(), RDFS.Class.getURI()) ||
				this.getVocabulary().getConceptTypeHierarchy().isKindOf(r.getURI(), RDFS_NS2+"Class"));
	}

	public String getLanguage() {
		return this.default_lang;
	}
	
	public KnowledgeBase getKnowledgeBase() {
		return this.kb;
	}

	public void removeTransitiveCTEdges() {
		this.getVocabulary().getConceptTypeHierarchy().removeTransitiveEdges();
	}
	
	public void removeTransitiveRTEdges() {
		this.getVocabulary().getRelationTypeHierarchy().removeTransitiveEdges();
	}

	public void removeCT(String type) {
		// TODO
	}
	
	public void removeRT(String type) {
		// TODO
	}

	public void addBannedType(List<String> banned) {
		this.kb.getVocabulary().getBannedTypes().addBannedType(banned);
	}
}
