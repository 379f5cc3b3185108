/*
 * Builds a Jena RDF model from a knowledge base and serializes it as RDF/XML or in another Jena
 * writer style. Each public write method first fills the model, then hands it to a writer. It
 * fills it either from the concept type hierarchy, then the relation type hierarchy, then every
 * fact and query graph, or from a single graph alone. All declare and export methods share two
 * caches, resources and dataTypes, read through getResource before anything is created, so a type
 * or individual reached from several places becomes one RDF node. The model is never replaced, so
 * repeated write calls on one instance keep adding to the same model.
 */
package fr.prineno.graphik.cogui.rdf;

import com.hp.hpl.jena.datatypes.xsd.XSDDatatype;
import com.hp.hpl.jena.rdf.model.AnonId;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.RDFWriter;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.OWL;
import com.hp.hpl.jena.vocabulary.RDF;
import com.hp.hpl.jena.vocabulary.RDFS;
import com.hp.hpl.jena.vocabulary.XSD;

import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogcore.core.model.CREdge;
import fr.prineno.graphik.cogcore.core.model.Concept;
import fr.prineno.graphik.cogcore.core.model.GraphSet;
import fr.prineno.graphik.cogcore.core.model.IEdge;
import fr.prineno.graphik.cogcore.core.model.KnowledgeBase;
import fr.prineno.graphik.cogcore.core.model.Relation;
import fr.prineno.graphik.cogcore.core.util.Hierarchy;
import fr.prineno.graphik.cogcore.core.util.IDBuilder;

import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 *
 * This class exports a KnowledgeBase (vocabulary + fact and query graphs) to RDF.
 * Natural RDF exporter: concept types --> RDFS classes, datatype concept types --> xsd datatypes,
 * individuals --> uri resources, binary relation types --> RDF properties,
 * relation types of arity > 2 --> wrapper class + one property per argument.
 *
 */
public class ExportNaturalRDF { 
	
    /** RDF model (jena) describing the exported model */
    protected Model m;

    /** the knowledge base to export */
    protected KnowledgeBase kb;

    /** Preferred language to export */
    protected String chosenLanguage = null;

    /** Used to map uri with created resources */
    protected HashMap<String, Resource> resources;

    /** Used to map datatype uris to resource */
    protected HashMap<String, Resource> dataTypes;

    /**
     * Create an RDF exporter for the given knowledge base, exporting all languages.
     * @param kb the knowledge base to export
     */
    public ExportNaturalRDF(KnowledgeBase kb) {
        // Delegates with a null language, which makes isMonolingual false, so labels and
        // descriptions are written in every translation language.
        this(kb, null);
    }

    /**
     * Create an RDF exporter for the given knowledge base, monolingual
     * when language != null.
     * @param kb the knowledge base to export
     * @param language preferred language.
     */
    public ExportNaturalRDF(KnowledgeBase kb, String language) {
        super();
        m = ModelFactory.createDefaultModel();
        this.kb = kb;
        chosenLanguage = language;
        resources = new HashMap<String,Resource>();
        // Pre-registers the RDF and RDFS vocabulary terms under their own URIs. getResource then
        // returns the Jena constant for them, so declareConceptType or declareRelationType never
        // re-create them as new classes or properties.
        resources.put(RDF.Alt.getURI(), RDF.Alt);
        resources.put(RDF.Bag.getURI(), RDF.Bag);
        resources.put(RDF.List.getURI(), RDF.List);
        resources.put(RDF.nil.getURI(), RDF.nil);
        resources.put(RDF.Property.getURI(), RDF.Property);
        resources.put(RDF.object.getURI(), RDF.object);
        resources.put(RDF.predicate.getURI(), RDF.predicate);
        resources.put(RDF.rest.getURI(), RDF.rest);
        resources.put(RDF.Seq.getURI(), RDF.Seq);
        resources.put(RDF.Statement.getURI(), RDF.Statement);
        resources.put(RDF.subject.getURI(), RDF.subject);
        resources.put(RDF.type.getURI(), RDF.type);
        resources.put(RDF.value.getURI(), RDF.value);
        resources.put(RDFS.Resource.getURI(), RDFS.Resource);
        resources.put(RDFS.Class.getURI(), RDFS.Class);
        resources.put(RDFS.comment.getURI(), RDFS.comment);
        resources.put(RDFS.Container.getURI(), RDFS.Container);
        resources.put(RDFS.ContainerMembershipProperty.getURI(), RDFS.ContainerMembershipProperty);
        resources.put(RDFS.domain.getURI(), RDFS.domain);
        resources.put(RDFS.isDefinedBy.getURI(), RDFS.isDefinedBy);
        resources.put(RDFS.label.getURI(), RDFS.label);
        resources.put(RDFS.Literal.getURI(), RDFS.Literal);
        resources.put(RDFS.Datatype.getURI(), RDFS.Datatype);
        resources.put(RDFS.member.getURI(), RDFS.member);
        resources.put(RDFS.range.getURI(), RDFS.range);
        resources.put(RDFS.seeAlso.getURI(), RDFS.seeAlso);
        resources.put(RDFS.subClassOf.getURI(), RDFS.subClassOf);
        resources.put(RDFS.subPropertyOf.getURI(), RDFS.subPropertyOf);
        // Maps each XSD datatype URI to its Jena resource. declareConceptType later adds
        // knowledge-base types that are kinds of rdfs:Literal, and exportConceptTypeHierarchy
        // skips any subclass edge touching a key of this map.
        dataTypes = new HashMap<String,Resource>();
        dataTypes.put(XSDDatatype.XSDfloat.getURI(), XSD.xfloat);
        dataTypes.put(XSDDatatype.XSDdouble.getURI(), XSD.xdouble);
        dataTypes.put(XSDDatatype.XSDint.getURI(), XSD.xint);
        dataTypes.put(XSDDatatype.XSDlong.getURI(), XSD.xlong);
        dataTypes.put(XSDDatatype.XSDshort.getURI(), XSD.xshort);
        dataTypes.put(XSDDatatype.XSDbyte.getURI(), XSD.xbyte);
        dataTypes.put(XSDDatatype.XSDunsignedByte.getURI(), XSD.unsignedByte);
        dataTypes.put(XSDDatatype.XSDunsignedShort.getURI(), XSD.unsignedShort);
        dataTypes.put(XSDDatatype.XSDunsignedInt.getURI(), XSD.unsignedInt);
        dataTypes.put(XSDDatatype.XSDunsignedLong.getURI(), XSD.unsignedLong);
        dataTypes.put(XSDDatatype.XSDdecimal.getURI(), XSD.decimal);
        dataTypes.put(XSDDatatype.XSDinteger.getURI(), XSD.integer);
        dataTypes.put(XSDDatatype.XSDnonPositiveInteger.getURI(), XSD.nonPositiveInteger);
        dataTypes.put(XSDDatatype.XSDnonNegativeInteger.getURI(), XSD.nonNegativeInteger);
        dataTypes.put(XSDDatatype.XSDpositiveInteger.getURI(), XSD.positiveInteger);
        dataTypes.put(XSDDatatype.XSDnegativeInteger.getURI(), XSD.negativeInteger);
        dataTypes.put(XSDDatatype.XSDboolean.getURI(), XSD.xboolean);
        dataTypes.put(XSDDatatype.XSDstring.getURI(), XSD.xstring);
        dataTypes.put(XSDDatatype.XSDnormalizedString.getURI(), XSD.normalizedString);
        dataTypes.put(XSDDatatype.XSDanyURI.getURI(), XSD.anyURI);
        dataTypes.put(XSDDatatype.XSDtoken.getURI(), XSD.token);
        dataTypes.put(XSDDatatype.XSDName.getURI(), XSD.Name);
        dataTypes.put(XSDDatatype.XSDQName.getURI(), XSD.QName);
        dataTypes.put(XSDDatatype.XSDlanguage.getURI(), XSD.language);
        dataTypes.put(XSDDatatype.XSDNMTOKEN.getURI(), XSD.NMTOKEN);
        dataTypes.put(XSDDatatype.XSDENTITY.getURI(), XSD.ENTITY);
        dataTypes.put(XSDDatatype.XSDID.getURI(), XSD.ID);
        dataTypes.put(XSDDatatype.XSDNCName.getURI(), XSD.NCName);
        dataTypes.put(XSDDatatype.XSDIDREF.getURI(), XSD.IDREF);
        dataTypes.put(XSDDatatype.XSDNOTATION.getURI(), XSD.NOTATION);
        dataTypes.put(XSDDatatype.XSDhexBinary.getURI(), XSD.hexBinary);
        dataTypes.put(XSDDatatype.XSDbase64Binary.getURI(), XSD.base64Binary);
        dataTypes.put(XSDDatatype.XSDdate.getURI(), XSD.date);
        dataTypes.put(XSDDatatype.XSDtime.getURI(), XSD.time);
        dataTypes.put(XSDDatatype.XSDdateTime.getURI(), XSD.dateTime);
        dataTypes.put(XSDDatatype.XSDduration.getURI(), XSD.duration);
        dataTypes.put(XSDDatatype.XSDgDay.getURI(), XSD.gDay);
        dataTypes.put(XSDDatatype.XSDgMonth.getURI(), XSD.gMonth);
        dataTypes.put(XSDDatatype.XSDgYear.getURI(), XSD.gYear);
        dataTypes.put(XSDDatatype.XSDgYearMonth.getURI(), XSD.gYearMonth);
        dataTypes.put(XSDDatatype.XSDgMonthDay.getURI(), XSD.gMonthDay);
    }

    /**
     * To know if the exporter is in multilingual or monolingual mode
     */
    protected boolean isMonolingual() {
        if (chosenLanguage != null) {
            return true;
        }
        return false;
    }


    /**
     * Return the corresponding RDF resource
     */
    protected Resource getResource(String id){
        // dataTypes is checked first, so an id present in both maps resolves to the datatype
        // resource. A null result means the id has not been declared yet, and callers then create
        // it.
        Resource r = dataTypes.get(id);
        if (r==null) {
            r = resources.get(id);
        }
        return r;
    }

    /** Create a resource of a given type in the RDF output. id is either
     * an uri or a name. label may be an uri. If label is an uri, label is used in RDF.
     * Elsif id is an uri, id is used in RDF.
     * Else the RDF uri is the base namespace followed by the urified name.
     */
    protected Resource createResource(String id, String label, Resource type) {
        String uri;
        if (label != null){
            if (label.toLowerCase().startsWith("http://")||label.toLowerCase().startsWith("https://")) {
                uri = label;
            } else if (id.contains("#")){
                uri = id;
            } else {
                uri = "http://www.lab.example/cogui#" + urified(id);
            }
        } else {
            if (id.contains("#")){
                uri = id;
            } else {
                uri = "http://www.lab.example/cogui#" + urified(id);
            }
        }
        Resource r;
        if (type == null){
            // With a null type no rdf:type triple is added; exportConcept passes null for
            // individuals and adds their types itself.
            r = m.createResource(uri);
        } else {
            r = m.createResource(uri, type);
        }
        // The cache key is the original id, not the chosen URI, so later getResource calls with
        // the same id reuse this resource even when the URI came from the label.
        resources.put(id, r);
        return r;
    }

    /**
     * Turns a local name into a URI fragment: "a:b c" becomes "a-b_c". A null argument makes
     * replaceAll throw; that is caught here, the trace is printed and null is returned.
     */
    private String urified(String s){
    	// Replace ":" with "-" and spaces with "_"
    	try {
        	return s.replaceAll(":", "-").replace(" ", "_");
    	} catch (Exception e) {
    		e.printStackTrace();
    		return s;
    	}
    }

    /**
     * Declare namespace using label
     * @param id
     * @param label
     * @return true if namespace has been declared, else false
     */
    private boolean declareNS(String id, String label){
        // Only ids with a '#' can yield a namespace, taken as everything up to and including the
        // last '#'. A null label leaves nothing to name it with.
        if (label == null || !id.contains("#")){ return false; }
        // A qualified label names the prefix only when its local part matches the id's: id "a#Dog"
        // with label "p:Dog" binds p to "a#", while id "a#Cat" binds nothing. An already bound
        // prefix is left untouched.
        if (label.contains(":")) {
            if (id.substring(id.lastIndexOf('#')+1).equals(label.substring(label.lastIndexOf(':')+1))) {
                String prefix = label.substring(0,label.lastIndexOf(':'));
                if (m.getNsPrefixURI(prefix) == null) {
                    m.setNsPrefix(prefix, id.substring(0,id.lastIndexOf('#')+1));
                    return true;
                }
            }
        } else {
            // An unqualified label gets a generated prefix, and only if the namespace has none
            // yet: with ns0 and ns1 already bound, the loop stops at i = 2 and binds ns2.
            if (m.getNsURIPrefix(id.substring(0,id.lastIndexOf('#')+1)) == null) {
                int i=0;
                while (m.getNsPrefixURI("ns"+i) != null) {
                    i++;
                }
                m.setNsPrefix("ns"+i, id.substring(0,id.lastIndexOf('#')+1));
                return true;
            }
        }
        return false;
    }


    /**
     * Exports just this one graph without the type hierarchies, so only types reached through the
     * graph's concepts are declared, through declareConceptType.
     */
    public void writeXml(OutputStream output, CGraph graph, boolean defineVocabulary) {
        exportGraph(graph, defineVocabulary);
        // RDF/XML-ABBREV is set to write single-quoted attributes, an XML declaration, one-space
        // indentation and the base namespace as xml:base. blockRules keeps the writer from using
        // the listed abbreviation forms.
        RDFWriter w = m.getWriter("RDF/XML-ABBREV");
        w.setProperty("attributeQuoteChar","'");
        w.setProperty("showXMLDeclaration","true");
        w.setProperty("tab", "1");
        w.setProperty("blockRules","daml:collection,parseTypeLiteralPropertyElt,parseTypeResourcePropertyElt,parseTypeCollectionPropertyElt");
        w.setProperty("xmlbase","http://www.lab.example/cogui#");
        // Prefixes are bound after the export, the fixed ones first and the knowledge base's last.
        // Binding an existing prefix name replaces its URI, so a knowledge-base prefix with the
        // same name as one here wins, and these win over an equal name chosen earlier by
        // declareNS.
        m.setNsPrefix("cogui", "http://www.lab.example/cogui#");
        m.setNsPrefix("rdf", RDF.getURI());
        m.setNsPrefix("rdfs", RDFS.getURI());
        m.setNsPrefix("owl", OWL.getURI());
        m.setNsPrefix("xsd", XSD.getURI());
        Iterator<String> it = kb.iteratorNSPrefix(); 
            while (it.hasNext()){
                String prefix = it.next();
                m.setNsPrefix(prefix, kb.getNS(prefix));
            }
        w.write(m,output,null);
    }

    /**
     * Export to Abbreviated RDF/XML format
     * @see com.hp.hpl.jena.rdf.model.RDFWriter
     */
    public void writeXml(OutputStream output, boolean defineVocabulary) {
    	// The hierarchies declare every type with labels regardless of defineVocabulary. Because
    	// declarations are cached, running them first means graphs exported with defineVocabulary
    	// false reuse those labelled types instead of creating bare ones.
    	exportConceptTypeHierarchy();
        exportRelationTypeHierarchy();
        exportGraphs(defineVocabulary);
        RDFWriter w = m.getWriter("RDF/XML-ABBREV");
        w.setProperty("attributeQuoteChar","'");
        w.setProperty("showXMLDeclaration","true");
        w.setProperty("tab", "1");
        w.setProperty("blockRules","daml:collection,parseTypeLiteralPropertyElt,parseTypeResourcePropertyElt,parseTypeCollectionPropertyElt");
        w.setProperty("xmlbase","http://www.lab.example/cogui#");
        m.setNsPrefix("cogui", "http://www.lab.example/cogui#");
        m.setNsPrefix("rdf", RDF.getURI());
        m.setNsPrefix("rdfs", RDFS.getURI());
        m.setNsPrefix("owl", OWL.getURI());
        m.setNsPrefix("xsd", XSD.getURI());
        Iterator<String> it = kb.iteratorNSPrefix();
        while (it.hasNext()){
            String prefix = it.next();
            m.setNsPrefix(prefix, kb.getNS(prefix));
        }
        w.write(m,output,null);
    }

    /**
     * parses concept type hierarchy and fill the RDF model
     */
    protected void exportConceptTypeHierarchy() {
        // h keeps the resource for each vertex so edges can be linked directly. rdfs:Resource is
        // never put in it, which is why edges touching it are skipped below.
        Hierarchy hct = kb.getVocabulary().getConceptTypeHierarchy();
        HashMap<String, Resource> h = new HashMap<String,Resource>();
        for (String ctId : hct.vertexSet()) {
            if (ctId.equals(RDFS.Resource.getURI())) {
                continue;
            }
            // Declaring all vertices before reading any edge records every datatype type in
            // dataTypes, which the edge filter below relies on.
            h.put(ctId, declareConceptType(ctId, true));
        }

        for (IEdge edge : hct.edgeSet()) {
            // don't include datatype hierarchy in the hierarchy
            if (dataTypes.get(edge.getTarget()) != null || dataTypes.get(edge.getSource()) != null) {
                continue;
            }
            if (edge.getTarget().equals(RDFS.Resource.getURI()) || edge.getSource().equals(RDFS.Resource.getURI())) {
                continue;
            }
            // The edge source is the subtype: an edge from Dog to Animal yields Dog
            // rdfs:subClassOf Animal.
            h.get(edge.getSource()).addProperty(RDFS.subClassOf, h.get(edge.getTarget()));
        }
    }



    /**
     * parses relation type hierarchy and fill the RDF model :
     * - each n-ary relation type which arity n > 2 r is represented
     * by a class wrapper of r + n RDF properties
     * - each binary relation type r is represented by a RDF property
     */
    protected void exportRelationTypeHierarchy() {
        Hierarchy hrt = kb.getVocabulary().getRelationTypeHierarchy();

        // Only edges between two binary types become rdfs:subPropertyOf, with the edge source as
        // subproperty. Edges from rdf:Property are skipped, and an edge from a binary type to
        // rdf:Property or to a non-binary type only declares the source. N-ary types are left to
        // the vertex loop.
        for (IEdge edge : hrt.edgeSet()) {
            if (!RDF.Property.getURI().equals(edge.getSource())) {
                if( kb.getVocabulary().getArity(edge.getSource()) == 2) {
                    Resource source = declareRelationType(edge.getSource(), true);
                    if( (!RDF.Property.getURI().equals(edge.getTarget())) && (kb.getVocabulary().getArity(edge.getTarget()) == 2) ) {
                        Resource target = declareRelationType(edge.getTarget(), true);
                        source.addProperty(RDFS.subPropertyOf, target);
                    }
                }
            }
        }

        // The vertex loop declares binary types the edge loop missed, such as ones with no edges,
        // and adds domains and ranges. declareRelationType returns the cached property for types
        // already declared.
        Iterator<String> it = kb.getVocabulary().getRelationTypeHierarchy().iteratorVertex();
        while (it.hasNext()){
            String uriProp = it.next();
            if (kb.getVocabulary().getArity(uriProp) == 2) {
                // rdf:Property itself is a binary vertex here; it stays the Jena constant and gets
                // domain and range statements like the others when its signature has two
                // positions.
                Resource prop = RDF.Property;
                if (!RDF.Property.getURI().equals(uriProp))
                    prop = declareRelationType(uriProp, true);

                // use the signature to establish domain and range
                List<String[]> signature = kb.getVocabulary().getConjunctiveSignature(uriProp);
                // Each signature position holds a conjunction of concept types, so a position
                // listing Person and Agent gives two rdfs:domain statements. rdfs:Resource is
                // dropped from domains, and both rdfs:Resource and rdfs:Literal from ranges. Any
                // other signature size adds neither.
                if (signature.size() == 2){
                    String[] domains = signature.get(0);
                    for (String d : domains){
                        if (!d.equals(RDFS.Resource.getURI()))
                            prop.addProperty(RDFS.domain,declareConceptType(d,true));
                    }
                    String[] ranges = signature.get(1);
                    for (String r : ranges){
                        if (!r.equals(RDFS.Resource.getURI()) && !r.equals(RDFS.Literal.getURI()))
                            prop.addProperty(RDFS.range,declareConceptType(r,true));
                    }
                }
            } // end if arity = 2
            else {
                int arity = kb.getVocabulary().getArity(uriProp);
                if (arity == 1){
                    // Unary relation types have no RDF form here and are only reported on standard
                    // output.
                    System.out.println("Unary relation "+uriProp+" ignored on rdf output");
                } else {
                    // Any other arity becomes a wrapper class plus one property per argument:
                    // arity 3 on type between gives between_1, between_2 and between_3, each with
                    // the wrapper as domain.
                    Resource ternaryCT = declareCTypeFromRType(uriProp,true);
                    for (int i=1; i<arity+1; i++){
                        declareRTypeFromRType(uriProp,ternaryCT,i,true);
                    }
                }
            } // end arity > 2
        } // end traverse all relation type hierarchy

    }



    /**
     * adds a concept in the model
     */
    protected RDFNode exportConcept(Concept c, boolean defineVocabulary) {
        // Returns a blank node, a URI resource or a typed literal. Callers cast the result to
        // Resource where it must be a subject, which the literal case cannot satisfy.
        RDFNode rsc=null;
        if (c.isGeneric()){
            // The blank node id is the concept id, so a generic concept reached through several
            // relations maps to one node in the model.
            rsc = m.createResource(AnonId.create(c.getId()));

            for (String type : c.getType()){
                if (!type.equals(RDFS.Resource.getURI())){
                    ((Resource)rsc).addProperty(RDF.type, declareConceptType(type, defineVocabulary));
                }
            }
        } else {
            // Individuals are cached under their individual id by createResource, so a repeated
            // occurrence returns the same resource and its types are not added again. Literal
            // values are not cached and are rebuilt each time.
            rsc = getResource(c.getIndividual());
            if (rsc == null) {
            	// The individual's label becomes the lexical form for a literal, or may become the
            	// URI otherwise, by createResource's rule.
            	String indivLabel =  kb.getVocabulary().getIndividualLabel(c.getIndividual());
                // detect literal type
                if (kb.getVocabulary().getConceptTypeHierarchy().isKindOf(c.getType(), RDFS.Literal.getURI())) {
                    // detect xsd datatype
                    if (c.getType()[0].equals(RDFS.Literal.getURI())) { // use String by default
                        // Literal detection tests the whole type array, but only the first type
                        // picks the datatype: plain rdfs:Literal yields xsd:string, while a first
                        // type of xsd:int yields a literal typed with that URI.
                        rsc = m.createTypedLiteral(indivLabel, XSDDatatype.XSDstring);
                    } else {
                        rsc = m.createTypedLiteral(indivLabel, c.getType()[0]);
                    }
                } else {
                    // No rdf:type is set on creation; each type is added below, leaving out
                    // rdfs:Resource and rdfs:Literal.
                    rsc = createResource(c.getIndividual(), indivLabel, null);
                    for (String type : c.getType()){
                        if (!type.equals(RDFS.Resource.getURI()) && !type.equals(RDFS.Literal.getURI())){
                            ((Resource)rsc).addProperty(RDF.type, declareConceptType(type, defineVocabulary));
                        }
                    }
                }
            }
        } // end if generic ... else
        return rsc;
    }
	
	/**
     * Parses fact and query bases and fill the RDF model
     */
    protected void exportGraphs(boolean defineVocabulary){
       // Facts and queries go into the same model, with nothing marking which set or graph a
       // triple came from.
       exportGraphSet(kb.getFactGraphSet(), defineVocabulary);
       exportGraphSet(kb.getQueryGraphSet(), defineVocabulary);
    }

    protected void exportGraphSet(GraphSet graphSet, boolean defineVocabulary){
       Iterator<CGraph> itg = graphSet.iteratorGraphs();
       while (itg.hasNext()){
           CGraph g = itg.next();
           exportGraph(g, defineVocabulary);
       }
   }

   /**
    * Each relation becomes triples about its argument concepts. Concepts are exported on demand,
    * so vocabulary reached here is declared with the caller's defineVocabulary unless something
    * declared it earlier.
    */
   protected void exportGraph(CGraph g, boolean defineVocabulary){
       // get relations from the graph g
       Iterator<Relation> it = g.getRelations().iterator();
       while (it.hasNext()){
           Relation r = it.next();
           Set<CREdge> edges = g.getEdges(r.getId());
           // Arguments are placed by their 1-based numOrder, so edge order in the set does not
           // matter; orders 1 to n for n edges fill the array exactly.
           RDFNode[] concepts = new RDFNode[edges.size()];
           Iterator<CREdge> ite = edges.iterator();
           while (ite.hasNext()){
               CREdge edge = ite.next();
               Concept c = g.getConcept(edge);
               RDFNode rsc = exportConcept(c,defineVocabulary);
               concepts[edge.getNumOrder()-1] = rsc;
           }
           // rt gets the base namespace when the type has neither ':' nor '#'.
           // declareRTypeFromRType uses the same rule, so n-ary argument properties here match the
           // declared ones.
           String rt = r.getType()[0];
           if (rt.indexOf(':')<0) {
               if (rt.indexOf('#')<0){
                   rt="http://www.lab.example/cogui#"+rt;
               }
           }
           // Exactly two arguments make a binary relation; any other count goes to the wrapper
           // branch.
           if (concepts.length == 2) {
               // binary relation: rdf property
               String pt = r.getType()[0];
               // The property URI follows createResource's rule for a null label, not rt's:
               // "ex:knows" becomes the base namespace plus ex-knows, matching what
               // declareRelationType produced. The first argument is cast to Resource, so it must
               // not be a literal.
               Property p = m.createProperty(pt.contains("#") ? pt : "http://www.lab.example/cogui#" + urified(pt));
               ((Resource)concepts[0]).addProperty(p, concepts[1]);
           } else {
               // n-ary relation (arity>2): wrapper class with relation type arity properties
               Concept reified = new Concept(IDBuilder.generate("c",false));
               // The wrapper instance is a fresh concept with a generated id and the relation type
               // as its concept type, exported like any other concept and then given one property
               // per argument.
               reified.setType(r.getType()[0]);
               Resource resReified = (Resource)exportConcept(reified,defineVocabulary);
               for (int i=0; i<concepts.length; i++){
                   // Argument i+1 is linked through rt_(i+1): the third argument of between uses
                   // between_3.
                   Property p = m.createProperty(rt+"_"+(i+1));
                   resReified.addProperty(p, concepts[i]);
               }
           }
       } // end traverse graph relations
   }


   /**
    * Declare a concept type in the model
    */
    protected Resource declareConceptType(String uri, boolean defineVocabulary) {
        Resource r = getResource(uri);   // if uri is already processed, getResource returns the resource
        if (r == null) {
            // Types below rdfs:Literal count as datatypes. They are still created as rdfs:Class
            // resources, but they get no label or comment and are recorded in dataTypes.
            boolean isdatatype = kb.getVocabulary().getConceptTypeHierarchy().isKindOf(uri, RDFS.Literal.getURI());
            if (isMonolingual()) {
                // The label is passed as null, so the class URI comes from the id alone, by
                // createResource's rule.
                r = createResource(uri, null, RDFS.Class);
                if (isdatatype) {
                    dataTypes.put(uri, r);
                }
                // Don't list datatypes in definitions
                if (defineVocabulary && !isdatatype){
                    String lang = chosenLanguage;
                    String label = kb.getVocabulary().getConceptTypeLabel(uri, lang);
                    // declareNS may bind a prefix for the class namespace from this label before
                    // the label is written.
                    declareNS(uri, label);
                    r.addProperty(RDFS.label, m.createLiteral(label, lang));
                    String comment = kb.getVocabulary().getConceptTypeDescription(uri, lang);
                    // Blank or whitespace-only descriptions add no rdfs:comment.
                    if (comment != null && comment.trim().length() > 0) {
                        r.addProperty(RDFS.comment, m.createLiteral(comment, lang));
                    }
                }
            } else {
                r = createResource(uri, null, RDFS.Class);
                if (isdatatype) {
                    dataTypes.put(uri, r);
                }
                if (defineVocabulary && !isdatatype){
                    // Don't list datatypes in definitions
                    for (String lang : kb.getVocabulary().getConceptTypeTranslations(uri)){
                        String label = kb.getVocabulary().getConceptTypeLabel(uri, lang);
                        // Each translation language adds its own label and, when non-blank,
                        // comment. declareNS is tried with each label but leaves existing bindings
                        // alone.
                        declareNS(uri, label);
                        r.addProperty(RDFS.label, m.createLiteral(label, lang));
                        String comment = kb.getVocabulary().getConceptTypeDescription(uri, lang);
                        if (comment != null && comment.trim().length() > 0) {
                            r.addProperty(RDFS.comment, m.createLiteral(comment, lang));
                        }
                    }
                }
            }
        }
        return r;
    }

    /**
     * Converts and declares a relation type of arity > 2 as a class in the model
     */
    protected Resource declareCTypeFromRType(String uri, boolean defineVocabulary) {
        Resource r = getResource(uri);  // if uri is already processed, getResource returns the resource
        if (r == null){
            String uriRef = uri;
            // A name with neither ':' nor '#' gets the base namespace; anything else is used
            // unchanged, so a prefixed name like ex:between stays as written.
            if (uri.indexOf(':')<0) {
                if (uri.indexOf('#')<0){ // uri is not a uri : local class --> base uri prefix
                    uriRef = "http://www.lab.example/cogui#" + uri;
                }
            }
            r =  m.createResource(uriRef, RDFS.Class);
            if (defineVocabulary){
                // Labels and comments are written for every translation language, whatever
                // chosenLanguage is, and no namespace prefix is declared.
                for (String lang : kb.getVocabulary().getRelationTypeTranslations(uri)){
                    String label = kb.getVocabulary().getRelationTypeLabel(uri, lang);
                    r.addProperty(RDFS.label, m.createLiteral(label, lang));
                    String comment = kb.getVocabulary().getRelationTypeDescription(uri, lang);
                    if (comment != null && comment.trim().length() > 0) {
                        r.addProperty(RDFS.comment, m.createLiteral(comment, lang));
                    }
                }
            }
            // Cached under the possibly prefixed uriRef rather than the raw uri.
            resources.put(uriRef, r);
        }
        return r;

    }


    /**
     * Declare a relation type in the model
     */
    protected Resource declareRelationType(String uri, boolean defineVocabulary) {
        // Mirrors declareConceptType for binary relation types: a cached lookup, an rdf:Property
        // resource whose URI comes from the id, then labels and comments in the chosen language or
        // in every translation.
        Resource p = getResource(uri);
        if (p==null){
            if (isMonolingual()){
                p = createResource(uri, null, RDF.Property);
                if (defineVocabulary) {
                    String lang = chosenLanguage;
                    String label = kb.getVocabulary().getRelationTypeLabel(uri, lang);
                    declareNS(uri, label);
                    p.addProperty(RDFS.label, m.createLiteral(label, lang));
                    String comment = kb.getVocabulary().getRelationTypeDescription(uri, lang);
                    if (comment != null && comment.trim().length() > 0) {
                        p.addProperty(RDFS.comment, m.createLiteral(comment, lang));
                    }
                }
            } else {
                p = createResource(uri, null, RDF.Property);
                if (defineVocabulary) {
                    for (String lang : kb.getVocabulary().getRelationTypeTranslations(uri)){
                        String label = kb.getVocabulary().getRelationTypeLabel(uri, lang);
                        declareNS(uri, label);
                        p.addProperty(RDFS.label, m.createLiteral(label, lang));
                        String comment = kb.getVocabulary().getRelationTypeDescription(uri, lang);
                        if (comment != null && comment.trim().length() > 0) {
                            p.addProperty(RDFS.comment, m.createLiteral(comment, lang));
                        }
                    }
                }
            }
        }
        return p;
    }

    /**
     * Declares the property for argument num_order of an n-ary (arity > 2) relation type
     */
    protected Resource declareRTypeFromRType(String uri, Resource reified, int num_order, boolean defineVocabulary) {
        // The base namespace is added to a plain name, then "_" and the argument number: type
        // between with num_order 2 gives between_2 in the base namespace.
        String uriRef = uri;
        if (uri.indexOf(':')<0) {
            if (uri.indexOf('#')<0) {
                uriRef = "http://www.lab.example/cogui#" + uri;
            }// else uri is a uri
        }
        uriRef = uriRef+ "_" + num_order;
        Resource p =  m.createResource(uriRef, RDF.Property);
        if (defineVocabulary){
            for (String lang : kb.getVocabulary().getRelationTypeTranslations(uri)){
                // Labels carry the same suffix as the URI, but the description is shared by all
                // arguments unchanged.
                String label = kb.getVocabulary().getRelationTypeLabel(uri, lang) + "_" + num_order;
                p.addProperty(RDFS.label, m.createLiteral(label, lang));
                String comment = kb.getVocabulary().getRelationTypeDescription(uri, lang);
                if (comment != null && comment.trim().length() > 0) {
                    p.addProperty(RDFS.comment, m.createLiteral(comment, lang));
                }
            }
        }

        // The wrapper class is the domain, so each argument property links a wrapper instance to
        // one argument.
        p.addProperty(RDFS.domain, reified);

        // range from the signature at this argument position
        List<String[]> signature = kb.getVocabulary().getConjunctiveSignature(uri);
        // num_order is 1-based while the signature list is 0-based. Only rdfs:Resource is dropped
        // here, so unlike binary ranges a literal position keeps rdfs:Literal or its datatype as
        // range.
        for (String s : signature.get(num_order-1)){
            if (!s.equals(RDFS.Resource.getURI())) {
                p.addProperty(RDFS.range,declareConceptType(s,defineVocabulary));
            }
        }
        // Cached under the suffixed URI, so getResource finds it by that URI.
        resources.put(uriRef, p);
        return p;
    }


    
    /**
     * Export with the given RDFWriter style
     * @param output
     * @param style RDFWriter style
     * @see com.hp.hpl.jena.rdf.model.RDFWriter
     */
    public void writeN3(OutputStream output, String style, boolean defineVocabulary) {
    	// style names a Jena writer such as N-TRIPLE or TURTLE. The model is built in the same
    	// order as writeXml, but the fixed and knowledge-base prefixes are not bound here, so only
    	// prefixes bound by declareNS reach the output.
    	exportConceptTypeHierarchy();
        exportRelationTypeHierarchy();
        exportGraphs(defineVocabulary);

        RDFWriter w = m.getWriter(style);
        w.write(m, output, "http://www.lab.example/cogui#");
    }

    /**
     * Single-graph variant: no hierarchies, and the same prefix behaviour as the other writeN3.
     */
    public void writeN3(OutputStream output, String style, CGraph graph, boolean defineVocabulary) {
        exportGraph(graph, defineVocabulary);
        RDFWriter w = m.getWriter(style);
        w.write(m, output, "http://www.lab.example/cogui#");
    }

   
}
