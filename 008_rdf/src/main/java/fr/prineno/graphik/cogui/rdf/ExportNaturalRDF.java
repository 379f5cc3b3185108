/*
 * Converts a knowledge base's concept type hierarchy, relation type hierarchy and fact and query
 * graphs into one Jena RDF model, then serializes it. Concept types become RDFS classes and binary
 * relation types become properties with subPropertyOf, domain and range. Relation types of other
 * arities become a class plus one numbered property per argument. Every declare method first looks
 * the id up in caches seeded with RDF, RDFS and XSD terms, so each type or individual is minted
 * once per instance. The write methods fill the model through the export methods, hierarchies
 * before graphs for a whole base, then configure a writer and serialize.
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
import fr.prineno.graphik.cogcore.core.model.IEdge;
import fr.prineno.graphik.cogcore.core.model.KnowledgeBase;
import fr.prineno.graphik.cogcore.core.model.Relation;
import fr.prineno.graphik.cogcore.core.util.Hierarchy;
import fr.prineno.graphik.cogcore.core.util.IDBuilder;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Exportation des types de concepts, types de relations, individus et graphes
 * d'une base de connaissances au format RDF.
 */
public class ExportNaturalRDF {

  /**
   * Every export and declare call adds to this model and it is never cleared, so a second write
   * call on the same instance serializes everything from earlier calls too.
   */
  protected Model m;
  protected KnowledgeBase kb;
  /**
   * Language given to every label lookup that builds a URI, and the tag of labels written in
   * single-language mode.
   */
  protected String chosenLanguage = null;

  /**
   * Keyed by vocabulary ids, individual ids, numbered property URIs and built-in RDF and RDFS
   * URIs; getResource reads it so that repeated declarations reuse one resource.
   */
  protected HashMap<String, Resource> resources;
  /**
   * Datatypes by URI: the XSD types seeded below plus any concept type under rdfs:Literal met by
   * declareConceptType.
   */
  protected HashMap<String, Resource> dataTypes;

  private boolean multilingual;

  protected boolean isMultilingual() {
    // Multilingual writes a label per translation in the declare methods; the names still come
    // from the chosen language.
    return multilingual;
  }

  public ExportNaturalRDF(KnowledgeBase kb, String language) {
    // A null language turns multilingual mode on, so labels come from every translation.
    this(kb, language, language == null);
  }

  /**
   * @param kb : la base de connaissances
   * 
   * @param language
   *            langue choisie pour les labels
   */
  public ExportNaturalRDF(KnowledgeBase kb, String language, boolean multilingual) {
    this.multilingual = multilingual;
    m = ModelFactory.createDefaultModel();
    this.kb = kb;
    chosenLanguage = language;
    resources = new HashMap<String, Resource>();

    // Seeding built-in terms makes getResource return Jena's own constant for an id such as the
    // rdfs:Class URI instead of minting a new class for it.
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
    resources
        .put(RDFS.ContainerMembershipProperty.getURI(), RDFS.ContainerMembershipProperty);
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

    dataTypes = new HashMap<String, Resource>();

    // A concept type whose id is one of these XSD URIs is found here by declareConceptType, so it
    // is never declared as a class nor labelled.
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

  // The namespace of a prefix, or the base of the export for a prefix the knowledge base lacks.
  protected String getNS(String prefix) {
    String ns = kb.getNS(prefix);
    return ns == null ? "http://www.lab.example/cogui#" : ns;
  }

  // URI de la classe associee a un type de concept ; sans label, on se
  // rabat sur l'URI de propriete
  protected String getClassURI(String ctId) {
    String label = kb.getVocabulary().getConceptTypeLabel(ctId, chosenLanguage);
    if(label == null)
      return getPropertyURI(ctId);
    String prefix = kb.getVocabulary().getConceptTypeNameSpace(ctId);
    String new_label;
    try {
      // URLEncoder turns spaces into '+' and escapes other reserved characters, so a label "Big
      // cat" gives the local name "Big+cat".
      new_label = URLEncoder.encode(label, "utf8");
    }
    catch(UnsupportedEncodingException ex) {
      // TODO : remplacer par une leve d'exception
      return "ERR";
    }
    return getNS(prefix) + new_label;
  }

  /**
   * Give each unlabelled relation type id one stable made-up name for the life of the instance.
   */
  private int unknown_label_counter = 0;
  private Map<String, String> unknown_labels = new HashMap<String, String>();

  protected String getPropertyURI(String rtId) {
    String label = kb.getVocabulary().getRelationTypeLabel(rtId, chosenLanguage);
    String prefix = kb.getVocabulary().getRelationTypeNameSpace(rtId);
    // Example: the first unlabelled id met becomes unknown_label_1 and the next unknown_label_2;
    // asking again for the first returns unknown_label_1 from the map, so its property and
    // numbered properties keep one name.
    if(label == null) {
      label = unknown_labels.get(rtId);
      if(label == null) {
        unknown_label_counter++;
        label = "unknown_label_" + unknown_label_counter;
        unknown_labels.put(rtId, label);
      }
    }
    String new_label;
    try {
      new_label = URLEncoder.encode(label, "utf8");
    }
    catch(UnsupportedEncodingException ex) {
      // TODO : remplacer par une leve d'exception
      return "ERR";
    }
    return getNS(prefix) + new_label;
  }

  // Cree une ressource classe a partir d'un identifiant de vocabulary
  protected Resource createClass(String ctId) {
    String uri = getClassURI(ctId);
    // Passing a type adds the rdf:type rdfs:Class triple at once; the resource is registered under
    // the vocabulary id, not the URI, so later getResource(ctId) calls find it.
    Resource r = m.createResource(uri, RDFS.Class);
    resources.put(ctId, r);
    return r;
  }

  // Cree une ressource propriete a partir d'un identifiant de vocabulary
  protected Resource createProperty(String rtId) {
    String uri = getPropertyURI(rtId);
    // Registered by id like createClass, with an rdf:type rdf:Property triple.
    Resource r = m.createResource(uri, RDF.Property);
    resources.put(rtId, r);
    return r;
  }

  // Cree une ressource a partir d'un identifiant d'individu
  protected Resource createResource2(String indivId) {
    // The individual's label may be a full URI: when it starts with a known namespace, that prefix
    // is kept and only the rest is encoded; otherwise the whole label is encoded under the default
    // prefix.
    String label = kb.getVocabulary().getIndividualLabel(indivId);
    String prefix = "cogui";
    Iterator<String> it = kb.iteratorNSPrefix();

    while(it.hasNext()) {
      String p = it.next();
      // The first matching prefix in iteration order wins. Example: a label made of prefix ex's
      // namespace followed by Paris yields ex's namespace plus Paris.
      if(label.startsWith(kb.getNS(p))) {
        prefix = p;
        label = label.substring(kb.getNS(p).length());
        break;
      }
    }

    String new_label;
    try {
      new_label = URLEncoder.encode(label, "utf8");
    }
    catch(UnsupportedEncodingException ex) {
      // TODO : remplacer par une leve d'exception
      new_label = label;
    }
    Resource r = m.createResource(getNS(prefix) + new_label);
    resources.put(indivId, r);
    return r;
  }

  protected Resource getResource(String id) {
    // Datatypes are searched first; null means the id has not been declared in this instance yet.
    Resource r = dataTypes.get(id);
    if(r == null)
      r = resources.get(id);
    return r;
  }

  public void writeXml(OutputStream output, CGraph graph, boolean defineVocabulary) {
    // Only the graph is exported here; its binary relation types are declared as they are met.
    exportGraph(graph, defineVocabulary);
    // Abbreviated RDF/XML; the block rules keep the writer from using collection and parseType
    // shorthand, so properties are written as plain elements.
    RDFWriter w = m.getWriter("RDF/XML-ABBREV");
    w.setProperty("attributeQuoteChar", "'");
    w.setProperty("showXMLDeclaration", "true");
    w.setProperty("tab", "1");
    w.setProperty("blockRules",
        "daml:collection,parseTypeLiteralPropertyElt,parseTypeResourcePropertyElt,parseTypeCollectionPropertyElt");
    w.setProperty("xmlbase", "http://www.lab.example/cogui#");

    // Prefixes only shape the serialization, so binding them after the export is enough;
    // knowledge-base prefixes are bound last and replace any earlier binding of the same name.
    m.setNsPrefix("rdf", RDF.getURI());
    m.setNsPrefix("rdfs", RDFS.getURI());
    m.setNsPrefix("owl", OWL.getURI());
    m.setNsPrefix("xsd", XSD.getURI());

    Iterator<String> it = kb.iteratorNSPrefix();

    while(it.hasNext()) {
      String prefix = it.next();
      m.setNsPrefix(prefix, kb.getNS(prefix));
    }

    w.write(m, output, null);
  }

  public void writeXml(OutputStream output, boolean defineVocabulary) {
    // Both hierarchies are declared with labels whatever defineVocabulary says, and the graphs
    // exported afterwards reuse those cached resources.
    exportConceptTypeHierarchy();
    exportRelationTypeHierarchy();
    exportGraphs(defineVocabulary);

    RDFWriter w = m.getWriter("RDF/XML-ABBREV");

    w.setProperty("attributeQuoteChar", "'");
    w.setProperty("showXMLDeclaration", "true");
    w.setProperty("tab", "1");
    w.setProperty("blockRules",
        "daml:collection,parseTypeLiteralPropertyElt,parseTypeResourcePropertyElt,parseTypeCollectionPropertyElt");
    w.setProperty("xmlbase", "http://www.lab.example/cogui#");

    // Unlike the single-graph writeXml, this also binds the cogui prefix to the fixed export base.
    m.setNsPrefix("cogui", "http://www.lab.example/cogui#");
    m.setNsPrefix("rdf", RDF.getURI());
    m.setNsPrefix("rdfs", RDFS.getURI());
    m.setNsPrefix("owl", OWL.getURI());
    m.setNsPrefix("xsd", XSD.getURI());

    Iterator<String> it = kb.iteratorNSPrefix();

    while(it.hasNext()) {
      String prefix = it.next();
      m.setNsPrefix(prefix, kb.getNS(prefix));
    }

    w.write(m, output, null);
  }

  protected void exportConceptTypeHierarchy() {
    Hierarchy hct = kb.getVocabulary().getConceptTypeHierarchy();

    HashMap<String, Resource> h = new HashMap<String, Resource>();

    // All vertices are declared first so both ends of every kept edge are in h when the edges are
    // read; rdfs:Resource is left out as the top.
    for (String ctId : hct.vertexSet()) {
      if (!ctId.equals(RDFS.Resource.getURI())) {
        h.put(ctId, declareConceptType(ctId, true));
      }
    }
    for (IEdge edge : hct.edgeSet()) {
      // Edges touching a datatype or rdfs:Resource give no triple; each remaining edge adds source
      // subClassOf target.
      if (dataTypes.get(edge.getTarget()) != null) {
        // TODO log error cannot put arc descendant de literal
        continue;
      }
      if (dataTypes.get(edge.getSource()) != null) {
        // TODO log error cannot put arc ascendant de literal
        continue;
      }
      if (edge.getTarget().equals(RDFS.Resource.getURI())) {
        continue;
      }
      if (edge.getSource().equals(RDFS.Resource.getURI())) {
        continue;
      }
      h.get(edge.getSource()).addProperty(RDFS.subClassOf, h.get(edge.getTarget()));
    }
  }

  protected void exportRelationTypeHierarchy() {

    Hierarchy hrt = kb.getVocabulary().getRelationTypeHierarchy();

    // First pass: each edge between two binary types yields a subPropertyOf triple; an edge out of
    // rdf:Property is ignored, and an edge into rdf:Property only declares its source.
    for (IEdge edge : hrt.edgeSet()) {

      if (!RDF.Property.getURI().equals(edge.getSource())) {
        if (kb.getVocabulary().getArity(edge.getSource()) != 2) {
          continue;
        }
        Resource source = declareRelationType(edge.getSource(), true);

        if (!RDF.Property.getURI().equals(edge.getTarget())) {
          if (kb.getVocabulary().getArity(edge.getTarget()) != 2) {
            continue;
          }
          Resource target = declareRelationType(edge.getTarget(), true);
          source.addProperty(RDFS.subPropertyOf, target);
        }
      }
    }

    // Second pass over every vertex: binary types get domain and range from their signature, other
    // arities are reified.
    Iterator<String> it = kb.getVocabulary().getRelationTypeHierarchy().iteratorVertex();
    while (it.hasNext()) {
      Resource prop;
      String uriProp = it.next();
      if (kb.getVocabulary().getArity(uriProp) == 2) {
        prop = RDF.Property;
        if (!RDF.Property.getURI().equals(uriProp)) {
          prop = declareRelationType(uriProp, true);
        }
        // The signature is a list of argument slots, each a conjunction of concept types; every
        // type in slot one becomes a domain and every type in slot two a range, with rdfs:Resource
        // never written and rdfs:Literal also dropped from the range.
        List<String[]> signature = kb.getVocabulary().getConjunctiveSignature(uriProp);
        if (signature.size() == 2) {
          String[] ts = signature.get(0);
          for (String s : ts) {
            if (!s.equals(RDFS.Resource.getURI())) {
              prop.addProperty(RDFS.domain, declareConceptType(s, true));
            }
          }
          ts = signature.get(1);
          for (String s : ts) {
            if (s.equals(RDFS.Resource.getURI()) || s.equals(RDFS.Literal.getURI())) {
              continue;
            }
            prop.addProperty(RDFS.range, declareConceptType(s, true));
          }
        }
      }
      else {
        int arity = kb.getVocabulary().getArity(uriProp);
        if (arity == 1) {
          System.out.println("Unary relation " + uriProp + " ignored on rdf output");
          continue;
        }
        // A relation type of arity n other than 1 and 2 becomes a class plus properties numbered 1
        // to n; for arity 3 that is the class and three properties suffixed _1, _2 and _3, each
        // with the class as domain.
        Resource ternaryCT = declareCTypeFromRType(uriProp, true);
        for (int i = 1; i < arity + 1; i++) {
          declareRTypeFromRType(uriProp, ternaryCT, i, true);
        }
      }
    }
  }

  protected RDFNode exportConcept(Concept c, boolean defineVocabulary) {
    RDFNode rsc = null;
    // A generic concept becomes a blank node whose id is the concept id, so one concept linked by
    // several relations maps to one node; its type triples are re-added each time and the model
    // stores them once.
    if(c.isGeneric()) {
      rsc = m.createResource(AnonId.create(c.getId()));
      for(String type : c.getType()) {
        if(!type.equals(RDFS.Resource.getURI())) {
          ((Resource) rsc).addProperty(RDF.type, declareConceptType(type, defineVocabulary));
        }
      }
    }
    else {
      // An individual already exported comes from the cache, and its types are not added again.
      rsc = getResource(c.getIndividual());
      if(rsc == null) { 
				String indivLabel = kb.getVocabulary().getIndividualLabel(c.getIndividual());
        // Individuals typed under rdfs:Literal become typed literals and are not cached, so each
        // occurrence builds a literal with the same value.
        if(kb.getVocabulary().getConceptTypeHierarchy().isKindOf(c.getType(), RDFS.Literal.getURI())) {
          // Only the first type picks the datatype: rdfs:Literal gives xsd:string, otherwise the
          // type id is the datatype URI, so an individual labelled 42 typed xsd:int becomes the
          // literal 42 of type xsd:int.
          if(c.getType()[0].equals(RDFS.Literal.getURI())) { 
						rsc = m.createTypedLiteral(indivLabel, XSDDatatype.XSDstring);
          }
          else {
						rsc = m.createTypedLiteral(indivLabel, c.getType()[0]);
          }
        }
        else {
          // Other individuals become named resources typed by each of their types except
          // rdfs:Resource and rdfs:Literal.
          rsc = createResource2(c.getIndividual());
          for (String type : c.getType()) {
            if (!type.equals(RDFS.Resource.getURI())) {
							if(!type.equals(RDFS.Literal.getURI()))
							{
								((Resource) rsc).addProperty(RDF.type,
										declareConceptType(type, defineVocabulary));
							}
            }
          }
        }
      }
    }
    return rsc;
  }

  protected void exportGraphs(boolean defineVocabulary) {
    // Facts and queries share one model, so a generic concept or individual id used in both maps
    // to one node.
    exportFacts(defineVocabulary);
    exportQueries(defineVocabulary);
  }

  protected void exportFacts(boolean defineVocabulary) {
    Iterator<CGraph> itg = kb.iteratorFacts();
    while (itg.hasNext()) {
      exportGraph(itg.next(), defineVocabulary);
    }
  }

  protected void exportQueries(boolean defineVocabulary) {
    Iterator<CGraph> itg = kb.iteratorQueries();
    while (itg.hasNext()) {
      exportGraph(itg.next(), defineVocabulary);
    }
  }

  protected void exportGraph(CGraph g, boolean defineVocabulary) {

    for (Relation r : g.getRelations()) {
      Set<CREdge> edges = g.getEdges(r.getId());
      // Indexed by each edge's 1-based order, which must run from 1 to the edge count for every
      // slot to be filled; an order outside that range throws ArrayIndexOutOfBoundsException.
      RDFNode[] concepts = new RDFNode[edges.size()];
      for (CREdge edge : edges) {
        Concept c = g.getConcept(edge);
        RDFNode rsc = exportConcept(c, defineVocabulary);
        concepts[edge.getNumOrder() - 1] = rsc;
      }
      // Only the first relation type names the property or the reification.
      String rt = r.getType()[0];
      if (concepts.length == 2) {
        // A binary type not declared yet (graph-only export) is declared here.
        Resource rrt = declareRelationType(rt, defineVocabulary);
        // The first argument is cast to Resource, so it must be a generic concept or a non-literal
        // individual; the second may be a literal.
        Property p = m.createProperty(rrt.getURI());
        ((Resource) concepts[0]).addProperty(p, concepts[1]);
      }
      else {
				// relation non binaire : reifiee par un concept generique
				Concept reified = new Concept(IDBuilder.generate("c", false));
				reified.setType(r.getType()[0]);
        // exportConcept declares the relation type as a class through declareConceptType; in a
        // full export declareCTypeFromRType has already cached that class under the same id, so it
        // is reused.
        Resource resReified = (Resource) exportConcept(reified, defineVocabulary);
        for (int i = 0; i < concepts.length; i++) {
          // Argument i gets the relation type's property URI plus _i, counting from 1, the same
          // names declareRTypeFromRType declares.
          String uri = getPropertyURI(rt) + "_" + (i + 1);
          Property p = m.createProperty(uri);
          resReified.addProperty(p, concepts[i]);
        }
      }
    }
  }

  // declaration d'un type de concept
  protected Resource declareConceptType(String ctId, boolean defineVocabulary) {
    Resource r = getResource(ctId);
    if (r == null) {
      // A type under rdfs:Literal is also put in dataTypes so getResource finds it there first and
      // the hierarchy export skips its edges; it keeps its rdf:type rdfs:Class triple but gets no
      // label or comment.
      boolean isdatatype = kb.getVocabulary().getConceptTypeHierarchy().isKindOf(ctId,
          RDFS.Literal.getURI());
      if (!isMultilingual()) {
        r = createClass(ctId);
        if(isdatatype) {
          dataTypes.put(ctId, r);
        }
        // Single-language mode writes at most one label and one comment, tagged with the chosen
        // language; blank descriptions are dropped.
        if (defineVocabulary && !isdatatype) {
          String label = kb.getVocabulary().getConceptTypeLabel(ctId, chosenLanguage);
          if (label != null)
            r.addProperty(RDFS.label, m.createLiteral(label, chosenLanguage));
          String comment = kb.getVocabulary().getConceptTypeDescription(ctId, chosenLanguage);
          if (comment != null && comment.trim().length() > 0)
            r.addProperty(RDFS.comment, m.createLiteral(comment, chosenLanguage));
        }
      }
      else {
        r = createClass(ctId);
        if(isdatatype) {
          dataTypes.put(ctId, r);
        }
        if (defineVocabulary && !isdatatype) {
          // Multilingual mode adds one label per translation and a comment for each non-blank
          // description, each tagged with its language.
          for (String lang : kb.getVocabulary().getConceptTypeTranslations(ctId)) {
            String label = kb.getVocabulary().getConceptTypeLabel(ctId, lang);
            r.addProperty(RDFS.label, m.createLiteral(label, lang));
            String comment = kb.getVocabulary().getConceptTypeDescription(ctId, lang);
            if (comment != null && comment.trim().length() > 0)
              r.addProperty(RDFS.comment, m.createLiteral(comment, lang));
          }
        }
      }
    }
    return r;
  }

  // declaration d'une classe a partir d'un type de relation non binaire
  protected Resource declareCTypeFromRType(String uri, boolean defineVocabulary) {
    // Used for relation types of arity other than 1 and 2; cached under the relation type id, with
    // labels taken from the relation type's translations.
    Resource r = getResource(uri);
    if (r == null) {
      r = createClass(uri);
      if (defineVocabulary) {
        for (String lang : kb.getVocabulary().getRelationTypeTranslations(uri)) {
          String label = kb.getVocabulary().getRelationTypeLabel(uri, lang);
          r.addProperty(RDFS.label, m.createLiteral(label, lang));
          String comment = kb.getVocabulary().getRelationTypeDescription(uri, lang);
          if (comment != null && comment.trim().length() > 0)
            r.addProperty(RDFS.comment, m.createLiteral(comment, lang));
        }
      }
    }
    return r;
  }

  // declaration d'un type de relation
  protected Resource declareRelationType(String rtId, boolean defineVocabulary) {
    Resource p = getResource(rtId);
    if (p == null) {
      // Both branches mint the property the same way and differ only in which labels they add.
      if (!isMultilingual()) {
        p = createProperty(rtId);
        if (defineVocabulary) {
          String label = kb.getVocabulary().getRelationTypeLabel(rtId, chosenLanguage);
          if (label != null)
            p.addProperty(RDFS.label, m.createLiteral(label, chosenLanguage));
          String comment = kb.getVocabulary().getRelationTypeDescription(rtId, chosenLanguage);
          if (comment != null && comment.trim().length() > 0)
            p.addProperty(RDFS.comment, m.createLiteral(comment, chosenLanguage));
        }
      }
      else {
        p = createProperty(rtId);
        if (defineVocabulary) {
          for (String lang : kb.getVocabulary().getRelationTypeTranslations(rtId)) {
            String label = kb.getVocabulary().getRelationTypeLabel(rtId, lang);
            p.addProperty(RDFS.label, m.createLiteral(label, lang));
            String comment = kb.getVocabulary().getRelationTypeDescription(rtId, lang);
            if (comment != null && comment.trim().length() > 0)
              p.addProperty(RDFS.comment, m.createLiteral(comment, lang));
          }
        }
      }
    }
    return p;
  }

  // declaration de la propriete d'indice num_order d'une relation reifiee
  protected Resource declareRTypeFromRType(String uri, Resource reified, int num_order,
      boolean defineVocabulary) {
    // No cache lookup first: each call rebuilds the resource under its URI, and the model keeps
    // one copy of each triple, so repeating the call adds nothing new.
    String uriRef = getPropertyURI(uri);
    uriRef += "_" + num_order;
    Resource p = m.createResource(uriRef, RDF.Property);
    resources.put(uriRef, p);

    if (defineVocabulary) {
      for (String lang : kb.getVocabulary().getRelationTypeTranslations(uri)) {
        // The label gets the same suffix as the URI: a label between gives between_2 for the
        // second argument.
        String label = kb.getVocabulary().getRelationTypeLabel(uri, lang) + "_" + num_order;
        p.addProperty(RDFS.label, m.createLiteral(label, lang));
        String comment = kb.getVocabulary().getRelationTypeDescription(uri, lang);
        if (comment != null && comment.trim().length() > 0)
          p.addProperty(RDFS.comment, m.createLiteral(comment, lang));
      }
    }
    p.addProperty(RDFS.domain, reified);
    List<String[]> signature = kb.getVocabulary().getConjunctiveSignature(uri);
    // num_order runs from 1 to the arity, so slot num_order - 1 holds this argument's range types;
    // rdfs:Resource is skipped as a range.
    String[] ts = signature.get(num_order - 1);
    for (String s : ts) {
      if (s.equals(RDFS.Resource.getURI())) {
        continue;
      }
      p.addProperty(RDFS.range, declareConceptType(s, defineVocabulary));
    }
    return p;
  }

  /**
   * Exporte les hierarchies et tous les graphes dans le format de sortie donne.
   */
  public void writeN3(OutputStream output, String style, boolean defineVocabulary) {
    // Same export order as the full writeXml; style is passed straight to Jena's writer lookup
    // with the fixed base, and no namespace prefixes are bound here.
    exportConceptTypeHierarchy();
    exportRelationTypeHierarchy();
    exportGraphs(defineVocabulary);
    RDFWriter w = m.getWriter(style);
    w.write(m, output, "http://www.lab.example/cogui#");
  }

  /**
   * Exporte un seul graphe dans le format de sortie donne.
   */
  public void writeN3(OutputStream output, String style, CGraph cg, boolean defineVocabulary) {
    // Only this graph is exported, so the types it uses are declared as they are met, labelled
    // only when defineVocabulary is true.
    exportGraph(cg, defineVocabulary);
    RDFWriter w = m.getWriter(style);
    w.write(m, output, "http://www.lab.example/cogui#");
  }

}
