/*
 * Converts RDF statements, as read through Jena, into a conceptual-graph knowledge base held by an
 * Environment. prepare must run first: it declares the URI and literal concept types, picks or
 * creates the ternary relation type, optionally stores the RDF and RDFS axiomatic triples as
 * separate fact graphs, and loads rules from a bundled cogxml resource. Each later parseStatement
 * call adds subject, predicate and object concepts to the environment's current graph and links
 * them with one ternary relation, building literal concepts through addLiteral. The literal and
 * individual counters and the largest container index seen persist across calls on one instance.
 */
package fr.prineno.graphik.cogui.rdf;

import com.hp.hpl.jena.datatypes.RDFDatatype;
import com.hp.hpl.jena.datatypes.TypeMapper;
import com.hp.hpl.jena.datatypes.xsd.impl.XMLLiteralType;
import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.impl.LiteralLabel;
import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.ResourceFactory;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.vocabulary.RDF;
import com.hp.hpl.jena.vocabulary.RDFS;

import fr.prineno.graphik.cogcore.core.io.CogxmlReader;
import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogcore.core.model.Concept;
import fr.prineno.graphik.cogcore.core.model.Relation;
import fr.prineno.graphik.cogcore.core.model.Rule;

import java.util.ArrayList;
import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ImportRawRDF implements ImportRDF {

	protected Environment env;

	/**
	 * Stays null until prepare sets it, either to a root named "Iext" with a three-part signature
	 * or to "_triple"; every triple relation uses it.
	 */
	protected String rtId=null;
	/**
	 * The rdfs:Resource URI serves as the top concept type, the type of blank subjects and the
	 * type given to literal individuals.
	 */
	protected String topId=RDFS.Resource.getURI();
	/**
	 * The suffixes for "dt_" concept ids and "m_" individual ids only grow, so ids created by one
	 * instance never repeat.
	 */
	private int counter_dt=0;
	private int counter_m=0;
	/**
	 * Highest n for which the rdf:_n axiom triples have already been emitted.
	 */
	private int maxSetSize = 0;
	private boolean addRDFaxioms;
	private boolean addRDFSaxioms;
	private boolean generateRules;
	
	public ImportRawRDF(Environment env, boolean generateRules, boolean addRDFaxioms, boolean addRDFSaxioms) {
		this.env=env;	
		this.addRDFaxioms=addRDFaxioms;
		this.addRDFSaxioms=addRDFSaxioms;
		this.generateRules=generateRules;
	}

	@Override
	public void prepare() {
		try
		{
		//vocabulaire
		
		env.declareConceptType(topId, "Resource", "The maximal type in hierarchy");
		env.declareConceptType("_URI", "URI", "URI Ref");
		
		env.declareConceptType("_Literal", "Literal", "Literal");
		
		env.declareConceptType("_PlainLiteral", "Plain literal", "Plain literal");
		env.getVocabulary().getConceptTypeHierarchy().addEdge("_PlainLiteral", "_Literal");

		env.declareConceptType("_TypedLiteral", "Typed literal", "Typed literal");
		env.getVocabulary().getConceptTypeHierarchy().addEdge("_TypedLiteral", "_Literal");

		env.declareConceptType("_XMLLiteral", "XML literal", "XML literal");
		env.getVocabulary().getConceptTypeHierarchy().addEdge("_XMLLiteral", "_TypedLiteral");
		
		env.declareConceptType("_WellTyped", "Well typed literal", "Well typed literal");
		env.getVocabulary().getConceptTypeHierarchy().addEdge("_WellTyped", "_TypedLiteral");
		env.declareConceptType("_IllTyped", "Ill typed literal", "Ill typed literal");
		env.getVocabulary().getConceptTypeHierarchy().addEdge("_IllTyped", "_TypedLiteral");
		// A typed literal from addLiteral always carries exactly one of these two types.
		Collection<String> bannedTypes = new ArrayList<String>();
		bannedTypes.add("_WellTyped");
		bannedTypes.add("_IllTyped");
		env.getVocabulary().getBannedTypes().addBannedType(bannedTypes);				
		
		String[] rtRoots = env.getVocabulary().getRelationTypeHierarchy().getRoots();
		for(String root : rtRoots) {
			// A root qualifies only if it is named "Iext" and has exactly three signature entries.
			if (env.getVocabulary().getConjunctiveSignature(root).size()==3) {
				if (root.equals("Iext"))
					rtId=root;
				};
			}
		if (rtId==null) {
			rtId="_triple";
			String label="triple";
			// Prefixes underscores until the label is free in the default language, e.g. "triple"
			// taken gives "_triple", then "__triple".
			while (env.getVocabulary().getRelationTypeId(label, env.default_lang)!=null)
				label="_"+label;
			env.getVocabulary().addRelationType(rtId, label, "ternary relation type used to represent RDF triple.", env.default_lang);
			ArrayList<String[]> sign = new ArrayList<String[]>();
			sign.add(new String[]{topId});
			sign.add(new String[]{topId});
			sign.add(new String[]{topId});
			env.getVocabulary().setConjunctiveSignature(rtId, sign);
			}
		// Runs after all edges are added, so that links implied by a chain, such as _XMLLiteral to
		// _Literal through _TypedLiteral, are dropped.
		env.getVocabulary().getConceptTypeHierarchy().removeTransitiveEdges();
		env.getVocabulary().getRelationTypeHierarchy().removeTransitiveEdges();
		
		
		// The current prefix is saved so that axiom graphs can use their own prefixes; it is
		// restored before user statements are parsed.
		String mem=env.getPrefixGraphName();
		
		// The model only builds Statement objects; none of them are added to it.
		com.hp.hpl.jena.rdf.model.Model m = ModelFactory.createDefaultModel();
		
		if (addRDFaxioms) {	
			env.setPrefixGraphName("_rdf_axioms");
		parseStatement(m.createStatement(RDF.type, RDF.type,RDF.Property));
		parseStatement(m.createStatement(RDF.subject, RDF.type,RDF.Property));
		parseStatement(m.createStatement(RDF.predicate, RDF.type,RDF.Property));
		parseStatement(m.createStatement(RDF.object, RDF.type,RDF.Property));
		parseStatement(m.createStatement(RDF.first, RDF.type,RDF.Property));
		parseStatement(m.createStatement(RDF.rest, RDF.type,RDF.Property));
		parseStatement(m.createStatement(RDF.value, RDF.type,RDF.Property));
		parseStatement(m.createStatement(RDF.nil, RDF.type,RDF.List));

		// Axiom triples pile up in the current graph, so it is cloned into the knowledge base
		// before being cleared; clearing first would lose them, and skipping the clear would mix
		// them into the RDFS axioms or user data.
		CGraph rdf_axioms_graph = (CGraph) env.getGraph().clone();
		rdf_axioms_graph.setName("RDF_axioms");
		rdf_axioms_graph.setSet("importRdfsRaw/axioms");
		rdf_axioms_graph.setNature("fact");
		env.kb.addGraph(rdf_axioms_graph);
		env.getGraph().clear();
		}
		if (addRDFSaxioms) {
			env.setPrefixGraphName("_rdfs_axioms");
		parseStatement(m.createStatement(RDF.type, RDFS.domain,RDFS.Resource));
		parseStatement(m.createStatement(RDFS.domain, RDFS.domain,RDF.Property));
		parseStatement(m.createStatement(RDFS.range, RDFS.domain,RDF.Property));
		parseStatement(m.createStatement(RDFS.subPropertyOf, RDFS.domain,RDF.Property));
		parseStatement(m.createStatement(RDFS.subClassOf, RDFS.domain,RDFS.Class));
		parseStatement(m.createStatement(RDF.subject, RDFS.domain,RDF.Statement));
		parseStatement(m.createStatement(RDF.predicate, RDFS.domain,RDF.Statement));
		parseStatement(m.createStatement(RDF.object, RDFS.domain,RDF.Statement));
		parseStatement(m.createStatement(RDFS.member, RDFS.domain,RDFS.Resource));
		parseStatement(m.createStatement(RDF.first, RDFS.domain,RDF.List));
		parseStatement(m.createStatement(RDF.rest, RDFS.domain,RDF.List));
		parseStatement(m.createStatement(RDFS.seeAlso, RDFS.domain,RDFS.Resource));
		parseStatement(m.createStatement(RDF.type, RDFS.range,RDFS.Class));
		parseStatement(m.createStatement(RDFS.domain, RDFS.range,RDFS.Class));
		parseStatement(m.createStatement(RDFS.range, RDFS.range,RDFS.Class));
		parseStatement(m.createStatement(RDFS.subPropertyOf, RDFS.range,RDF.Property));
		parseStatement(m.createStatement(RDFS.subClassOf, RDFS.range,RDFS.Class));
		parseStatement(m.createStatement(RDF.subject, RDFS.range,RDFS.Resource));
		parseStatement(m.createStatement(RDF.predicate, RDFS.range,RDFS.Resource));
		parseStatement(m.createStatement(RDF.object, RDFS.range,RDFS.Resource));
		parseStatement(m.createStatement(RDFS.member, RDFS.range,RDFS.Resource));
		parseStatement(m.createStatement(RDF.first, RDFS.range,RDFS.Resource));
		parseStatement(m.createStatement(RDF.rest, RDFS.range, RDF.List));
		parseStatement(m.createStatement(RDF.Alt, RDFS.subClassOf, RDFS.Container));
		parseStatement(m.createStatement(RDF.Bag, RDFS.subClassOf, RDFS.Container));
		parseStatement(m.createStatement(RDF.Seq, RDFS.subClassOf, RDFS.Container));
		parseStatement(m.createStatement(RDFS.ContainerMembershipProperty, RDFS.subClassOf, RDF.Property));
		
		// Builds the XMLLiteral datatype as a resource from Jena's XMLLiteral type URI, so it can
		// appear as a subject.
		Resource xmlLiteral = ResourceFactory.createResource(XMLLiteralType.theXMLLiteralType.getURI());
		parseStatement(m.createStatement(xmlLiteral, RDF.type, RDFS.Datatype));
		parseStatement(m.createStatement(xmlLiteral, RDFS.subClassOf, RDFS.Literal));
		parseStatement(m.createStatement(RDFS.Datatype, RDFS.subClassOf, RDFS.Class));
		
		CGraph rdfs_axioms_graph = (CGraph) env.getGraph().clone();
		rdfs_axioms_graph.setName("RDFS_axioms");
		rdfs_axioms_graph.setSet("importRdfsRaw/axioms");
		rdfs_axioms_graph.setNature("fact");
		env.kb.addGraph(rdfs_axioms_graph);
		env.getGraph().clear();
		}
		
		env.setPrefixGraphName(mem);
		if (generateRules) {
		Document doc_rules = CogxmlReader.read(ImportRawRDF.class.getResource("/fr/prineno/graphik/cogui/rdf/import_rdf_rules.cogxml"));
		
		NodeList ruleList = doc_rules.getElementsByTagName("rule");
		
		for (int x = 0; x < ruleList.getLength(); x++) {
			Element element = (Element) ruleList.item(x);
			Rule rule = CogxmlReader.readRule(element, env.getVocabulary());
			// A rule whose id already exists is skipped, so a second prepare call adds no
			// duplicates; new rules get their set prefixed with "importRdfsRaw/".
			if (env.kb.getRule(rule.getId())==null) {
				rule.setSet("importRdfsRaw/"+rule.getSet());
				env.kb.addRule(rule);
				}
			}
		}
		
		}
		catch (Exception e) {
			// Any failure is printed and rethrown with its cause, so the import cannot continue
			// with a half-built vocabulary.
			System.out.println("Vocabulary cannot be prepared correctly");
			throw new IllegalStateException("Vocabulary cannot be prepared correctly", e);
		}
	}

	// container membership properties are named rdf:_1, rdf:_2, ...
	private int containerMembershipPosition(String uri) {
		 // "rdf:_3" yields 3, while "rdf:_x" fails to parse and yields -1; "rdf:_0" yields 0,
		 // which the caller ignores because it acts only on positive values.
		 if (uri.startsWith(RDF.getURI() + "_")) {
			try {
			return Integer.parseInt(uri.substring(RDF.getURI().length() + 1));
			 }
			catch (Exception e) {
			return -1;
			}
		}
		 return -1;
	}
	
	/**
	 * With maxSetSize 2 and num 5, triples are emitted for rdf:_3 to rdf:_5 into the current
	 * graph. Their predicates are not rdf:_n, so the nested parseStatement calls never come back
	 * here.
	 */
	private void definedContainerMembershipProperty(int num) throws Exception {
		if (maxSetSize<num) {
			com.hp.hpl.jena.rdf.model.Model m = ModelFactory.createDefaultModel();
			for (int i=maxSetSize+1; i<=num; i++) {
				parseStatement((m.createStatement(RDF.li(i), RDF.type, RDFS.ContainerMembershipProperty)));
				parseStatement((m.createStatement(RDF.li(i), RDFS.domain, RDFS.Resource)));
				parseStatement((m.createStatement(RDF.li(i), RDFS.range, RDFS.Resource)));				
			}
		maxSetSize=num;
		}
	}
	
	
	@Override
	public void parseStatement(Statement statement) throws Exception {
		// A blank subject gets only the top type; a URI subject becomes an individual of type
		// "_URI".
		Concept s = env.addConcept(statement.getSubject());
		if (statement.getSubject().isAnon()) {
			s.setType(topId);
		}
		else {
			env.declareIndividual(statement.getSubject(), topId);
			s.setIndividual(statement.getSubject().getURI());
			s.setType("_URI");
		}
		Concept p = env.addConcept(statement.getPredicate());
		p.setType("_URI");
		env.declareIndividual(statement.getPredicate(), "_URI");
		p.setIndividual(statement.getPredicate().getURI());
		
		// The relation is created with the subject and predicate; the object is attached later as
		// the third argument, once its concept exists.
		Relation r = env.addRelation(rtId,s,p);
		
		Concept o;
		if (statement.getObject().isLiteral()) {
			o = addLiteral(statement.getObject());
			}
		else {
			// A blank object gets no type or individual here.
			o = env.addConcept((Resource)statement.getObject());
			if (!statement.getObject().isAnon()) {
			o.setType("_URI");
			env.declareIndividual((Resource)statement.getObject(), "_URI");
			o.setIndividual(((Resource)statement.getObject()).getURI());
			}
		}
		env.getGraph().addEdge(o.getId(), r.getId(), 3);
		// Checked after the triple is stored, so the container axioms follow the statement that
		// used rdf:_n.
		int position=containerMembershipPosition(statement.getPredicate().getURI());
		if (position>0)
			definedContainerMembershipProperty(position);
		}
	
	protected Concept addLiteral(RDFNode node) {
		
		if (!node.isLiteral())
			return null;
		
		// Each call makes a new concept, even for a literal seen before; only the individual is
		// shared, matched by label.
		String id = "dt_"+(++counter_dt);
		Concept c = new Concept(id);
		RDFDatatype dt = ((Literal)node).getDatatype();
		// A literal without a datatype is plain. A typed one is an XML or typed literal, and also
		// well or ill typed: "12"^^xsd:integer gets _TypedLiteral and _WellTyped, while
		// "abc"^^xsd:integer gets _IllTyped.
		if (dt==null)
			c.addType("_PlainLiteral");
		else {
			if (node.asNode().getLiteral().isXML()) 
				c.addType("_XMLLiteral");
			else
				c.addType("_TypedLiteral");
			if (node.asNode().getLiteral().isWellFormed())
				c.addType("_WellTyped");
			else
				c.addType("_IllTyped");
		}
		
		// Trimming happens first, then newlines are removed, so " a\nb " becomes "ab". An
		// individual with that label in the environment language is reused. An empty label leaves
		// m_id null, so the concept stays generic.
		String label =((Literal)node).getLexicalForm().trim();
		if (label.indexOf("\n")>-1)
			label=label.replaceAll("\n","");
		String m_id = env.getVocabulary().getIndividualId(label,env.getLanguage()); 	
		if  (m_id==null && label.length()>0) {
			m_id = "m_"+(++counter_m);
			env.getVocabulary().addIndividual(m_id, label, topId, env.getLanguage());
			}
		c.setIndividual(m_id);
		// Only the vertex is added; the caller adds the edge to the relation.
		env.getGraph().addVertex(c);
		return c;
		}


	/**
	 * Checks whether a value node fits a datatype node. A non-URI datatype or a URI value fails,
	 * and a blank value always passes. A typed literal that is not well formed fails, and
	 * rdfs:Literal accepts any other literal. Otherwise Jena's TypeMapper looks up the datatype,
	 * and getSafeTypeByName still returns a type for an unregistered URI.
	 */
	public static boolean isTypeOK (Node val, Node dt) {
		if (!dt.isURI())
			return false;
		if (val.isBlank())
			return true;
		else if (val.isLiteral()) {
			LiteralLabel ll=val.getLiteral();
			if (ll.getDatatype()!=null)
				if (!ll.isWellFormed())
					return false;
			if (dt.equals(RDFS.Nodes.Literal))
				return true;
			RDFDatatype dtype=TypeMapper.getInstance().getSafeTypeByName(dt.getURI());
			return dtype.isValidLiteral(val.getLiteral());
			}
		else
			return false;
		
	}

	@Override
	public void terminate() {
		
	}
	}
