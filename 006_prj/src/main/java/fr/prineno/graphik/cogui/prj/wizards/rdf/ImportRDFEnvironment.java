/*
 * Turns RDF input into Cogui vocabulary and graph content on top of the Environment base class,
 * writing through the project's vocabulary model. A literal becomes a new concept vertex in the
 * current graph, typed by its datatype and linked to an individual. Named resources become
 * individuals, concept types under rdfs:Resource, or relation types under rdf:Property with a
 * two-argument rdfs:Resource signature. Before they are stored, ids and labels lose newlines and
 * the Cogui namespace prefix. When a label is refused, the code falls back to the URI, or for
 * individuals to a numbered variant. Hierarchy edges and removals are passed straight to the
 * vocabulary model.
 */
package fr.prineno.graphik.cogui.prj.wizards.rdf;

import com.hp.hpl.jena.datatypes.RDFDatatype;
import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.shared.PrefixMapping;
import com.hp.hpl.jena.vocabulary.RDF;
import com.hp.hpl.jena.vocabulary.RDFS;
import com.hp.hpl.jena.vocabulary.XSD;

import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogcore.core.model.Concept;
import fr.prineno.graphik.cogcore.core.model.IEdge;
import fr.prineno.graphik.cogui.prj.CoguiProject;
import fr.prineno.graphik.cogui.prj.KB3;
import fr.prineno.graphik.cogui.prj.voc.ConceptType;
import fr.prineno.graphik.cogui.prj.voc.RelationType;
import fr.prineno.graphik.cogui.prj.voc.VocModel;
import fr.prineno.graphik.cogui.rdf.Environment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Defines the environment functions for rdf file import.
 */
public class ImportRDFEnvironment extends Environment {

	protected CoguiProject pEnv;
	protected VocModel vmodel;

	/**
	 * The base class gets a new KB3 over the project, and every namespace prefix of the RDF
	 * mapping is then copied into that knowledge base.
	 */
	public ImportRDFEnvironment(CoguiProject pEnv, String prefixGraphName, PrefixMapping prefixMapping) {
		super(new KB3(pEnv), pEnv.getLanguage(), prefixGraphName, prefixMapping);
		this.pEnv = pEnv;
		this.vmodel = pEnv.getVocModel();

		// Set namespaces in kb
		@SuppressWarnings("unchecked")
		Map<String, String> prefixMap = prefixMapping.getNsPrefixMap();
		for (String prefix : prefixMap.keySet())
			kb.setNameSpace(prefix, prefixMapping.getNsPrefixURI(prefix));

	}

	/**
	 * Each call adds one new vertex, even for a lexical form seen before. An existing individual
	 * for the same label in the default language is reused.
	 */
	protected Concept addConcept(Literal literal) {


		RDFDatatype dt = literal.getDatatype();

		// Add a specific concept type for the datatype associated to this literal.
		if (dt != null) {
			String uri = dt.getURI();

			// Change label for some pre-defined datatypes.
			String label = uri;
			if (uri.startsWith(XSD.getURI()) || uri.startsWith("http://www.w3.org/2001/XMLSchema-datatypes")) {
				int idx = uri.indexOf('#');
				// The URI must contain a '#' with at least one character after it; otherwise the
				// full URI stays the label.
				if (idx > 0 && idx + 1 < uri.length()) {
					label = "xsd:" + uri.substring(idx + 1);
				}
			}

			ConceptType parent = vmodel.getCT(RDFS.Datatype.getURI());
			// This runs for every typed literal, placing its datatype type under rdfs:Datatype.
			ConceptType newCT = vmodel.addCT(dt.getURI(), parent, null);
			vmodel.setCTLabel(newCT.getId(), label);
		}
		CGraph graph = this.getGraph();

		// The counter is pre-incremented, so each call produces an id not issued before by this
		// counter.
		String id = "dt_" + (++(this.counter_dt));
		Concept c = new Concept(id);

		// An untyped literal falls back to the rdfs:Datatype type itself.
		c.addType((dt != null) ? dt.getURI() : RDFS.Datatype.getURI());

		// Cogui doesn't accept '\n' in ids.
		// Doesn't accept 'http://www.prineno.fr/cogui#' as value prefix.
		String label = literal.getLexicalForm();
		if (label.contains("\n"))
			label = label.replaceAll("\n", "");
		if (label.startsWith("http://www.prineno.fr/cogui#"))
			label = label.substring(("http://www.prineno.fr/cogui#").length());

		// Get or create the voc individual associated to this concept.
		String m_id = this.getVocabulary().getIndividualId(label, this.default_lang);
		// An empty label creates no individual, so the concept gets whatever the lookup returned.
		if ((m_id == null) && (label.length() > 0)) {

			// Get an id not already used
			do {
				// Keeps incrementing until the vocabulary has no individual with that id.
				m_id = "m_" + (++(this.counter_m));
			} while (this.getVocabulary().individualExist(m_id));

			vmodel.addIndividual(m_id, label, RDFS.Datatype.getURI(), this.default_lang);
		}

		c.setIndividual(m_id);

		graph.addVertex(c);

		return c;
	}

	protected void declareIndividual(Resource resource, String type) throws Exception {

		String prefix = this.prefixMapping.getNsURIPrefix(resource.getNameSpace());

		if (prefix != null && (prefix.trim().length() != 0) && (!prefix.equals("cogui")))
			prefix += ":";
		else
			prefix = "";

		String uri = resource.getURI();
		if (uri == null)
			throw new Exception("Anonymous resource (id:" + resource.getId() + ") cannot be declared");
		if (uri.trim().length() == 0)
			throw new Exception("URI not defined");


		String label;
		if (prefix.length() > 0)
			label = resource.getLocalName();
		else
			label = uri;

		// A blank local name falls back to the URI. Otherwise the empty prefix leaves the URI
		// unchanged and a real prefix joins the local name.
		if (label.trim().length() == 0)
			label = uri;
		else
			label = (prefix + label);

		// Cogui doesn't accept '\n' in ids.
		// Doesn't accept 'http://www.prineno.fr/cogui#' as label prefix.
		if (uri.contains("\n"))
			uri = uri.replaceAll("\n", "");
		if (label.contains("\n"))
			label = label.replaceAll("\n", "");
		if (label.startsWith("http://www.prineno.fr/cogui#"))
			label = label.substring(("http://www.prineno.fr/cogui#").length());

		// Add a numeric suffix to the label until the individual is accepted.
		if (!this.getVocabulary().individualExist(uri)) {
			if (!this.vmodel.addIndividual(uri, label, (type == null) ? RDFS.Resource.getURI() : type, this.default_lang)) {
				// Each refusal retries with the next number appended to the label, so "ex:alice"
				// is tried as "ex:alice2", then "ex:alice3", and so on.
				for (int i = 2; !this.vmodel.addIndividual(uri, label + i, (type == null) ? RDFS.Resource.getURI() : type, this.default_lang); i++)
					;
			}
		}
	}


	/**
	 * A blank node's label string is used as both the id and the label of a type under
	 * rdfs:Resource, created only once.
	 */
	protected void declareAnonymousConceptType(Resource r) {

		String id = r.getId().getLabelString();

		if (!this.getVocabulary().conceptTypeIdExist(id)) {
			ConceptType parent = vmodel.getCT(RDFS.Resource.getURI());
			ConceptType newCT = vmodel.addCT(id, parent, null);
			vmodel.setCTLabel(newCT.getId(), id);
		}
	}


	protected void declareConceptType(String id, String label, String comment) {

		ConceptType parent = vmodel.getCT(RDFS.Resource.getURI());
		ConceptType newCT = vmodel.addCT(id, parent, null);
		vmodel.setCTLabel(newCT.getId(), label);
		// A label that another type holds is refused; the id labels the type, as in Environment.
		if (!label.equals(vmodel.getCTLabel(id)))
			vmodel.setCTLabel(id, id);
		// The comment is stored as the type's description in the default language.
		this.getVocabulary().getConceptTypeDescriptionTranslator().addLabel(newCT.getId(), comment, this.default_lang);

	}


	protected void declareUndefinedConceptType(String id, String label) {
		this.getVocabulary().addUndefinedConceptType(id, label, this.default_lang);
	}


	/**
	 * Rejects anonymous or blank URIs. It declares the type only when its id is new, labelling it
	 * with the local name, or with the URI when that name is blank.
	 */
	protected void declareConceptType(Resource resource, String comment) throws Exception {
		String uri = resource.getURI();
		if (uri == null)
			throw new Exception("Anonymous resource (id:" + resource.getId() + ") cannot be declared");
		if (uri.trim().length() == 0)
			throw new Exception("URI not defined");

		// Cogui doesn't accept '\n' in ids.
		// Doesn't accept 'http://www.prineno.fr/cogui#' as label prefix.
		if (uri.indexOf("\n") > -1)
			uri = uri.replaceAll("\n", "");

		if (!this.getVocabulary().conceptTypeIdExist(uri)){
			String label = resource.getLocalName();
			if (label.trim().length() == 0)
				label = uri;
			if (label.startsWith("http://www.prineno.fr/cogui#"))
				label = label.substring(("http://www.prineno.fr/cogui#").length());
			declareConceptType(uri, label, comment);
		}
	}



	/**
	 * Unlike declareIndividual, an empty prefix here leaves just the local name as the label, not
	 * the full URI.
	 */
	protected void declareUndefinedRelationType(Resource resource) throws Exception {

		String prefix = this.prefixMapping.getNsURIPrefix(resource.getNameSpace());

		if (prefix != null && (prefix.trim().length() != 0) && (!prefix.equals("cogui")))
			prefix += ":";
		else
			prefix = "";

		String uri = resource.getURI();
		if (uri == null)
			throw new Exception("Anonymous resource (id:" + resource.getId() + ") cannot be declared");
		if (uri.trim().length() == 0)
			throw new Exception("URI not defined");

		if (!this.getVocabulary().getUndefined().relationTypeIdExist(uri)) {
			String label = prefix + resource.getLocalName();

			if (!this.getVocabulary().addUndefinedRelationType(uri, label, this.default_lang))
				this.getVocabulary().addUndefinedRelationType(uri, uri, this.default_lang); // If prefixed label already exists

			// Both argument positions take rdfs:Resource, making the undefined relation binary.
			List<String[]> sign = new ArrayList<String[]>();
			sign.add(new String[] { RDFS.Resource.getURI() });
			sign.add(new String[] { RDFS.Resource.getURI() });
			this.getVocabulary().getUndefined().setConjunctiveSignature(uri, sign);
		}
	}


	/**
	 * A new relation type goes under rdf:Property and takes the local name as its label. If that
	 * label is refused, the URI becomes the label instead.
	 */
	protected void declareRelationType(Resource resource, String comment) throws Exception {

		String uri = resource.getURI();
		if (uri == null)
			throw new Exception("Anonymous resource (id:" + resource.getId() + ") cannot be declared");
		if (uri.trim().length() == 0)
			throw new Exception("URI not defined");

		if (!this.getVocabulary().relationTypeIdExist(uri)) {
			String label = resource.getLocalName();
			if (label.trim().length() == 0)
				label = uri;
			if (label.startsWith("http://www.prineno.fr/cogui#"))
				label = label.substring(("http://www.prineno.fr/cogui#").length());

			RelationType parent = vmodel.getRT(RDF.Property.getURI());
			RelationType newRT = vmodel.addRT(uri, parent, null);
			vmodel.setRTLabel(newRT.getId(), label);
			if (!label.equals(vmodel.getRTLabel(uri)))
				vmodel.setRTLabel(uri, uri);
			this.getVocabulary().getRelationTypeDescriptionTranslator().addLabel(newRT.getId(), comment,
					this.default_lang);

			List<String[]> sign = new ArrayList<String[]>();
			sign.add(new String[] { RDFS.Resource.getURI() });
			sign.add(new String[] { RDFS.Resource.getURI() });
			vmodel.setSignature(uri, sign);
		}
	}


	public void setConceptTypeKindOf(String child, String parent) {
		if (!child.equals(parent) && !child.equals(RDFS.Resource.getURI())) // rdfs:Resource gets no parent type
			vmodel.addCTEdge(child, parent);
	}

	public void setRelationTypeKindOf(String child, String parent) {
		if (!child.equals(parent)) // A type is not its own parent
			vmodel.addRTEdge(child, parent);
	}


	public void removeTransitiveCTEdges() {

		// The edge set is fetched once before removal starts, and each edge in it is removed from
		// the concept type hierarchy.
		Set<IEdge> tedges = vmodel.getVoc().getConceptTypeHierarchy().transitiveEdgeSet();
		for (IEdge edge : tedges)
			vmodel.removeCTEdge(edge.getSource(), edge.getTarget());
	}


	public void removeTransitiveRTEdges() {

		Set<IEdge> tedges = vmodel.getVoc().getRelationTypeHierarchy().transitiveEdgeSet();
		for (IEdge edge : tedges)
			vmodel.removeRTEdge(edge.getSource(), edge.getTarget());
	}

	public void removeCT(String type) {
		// The type is looked up by id and the resulting object is passed to the model's removal.
		this.vmodel.removeCT(vmodel.getCT(type));
	}

	public void removeRT(String type) {
		this.vmodel.removeRT(vmodel.getRT(type));
	}

	public void addBannedType(List<String> banned) {
		this.vmodel.addBannedType(banned);
	}

}
