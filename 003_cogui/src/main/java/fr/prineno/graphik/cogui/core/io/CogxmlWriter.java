package fr.prineno.graphik.cogui.core.io;

import fr.prineno.graphik.cogui.core.model.BannedTypes;
import fr.prineno.graphik.cogui.core.model.CGraph;
import fr.prineno.graphik.cogui.core.model.CREdge;
import fr.prineno.graphik.cogui.core.model.CgObject;
import fr.prineno.graphik.cogui.core.model.Concept;
import fr.prineno.graphik.cogui.core.model.DefaultRule;
import fr.prineno.graphik.cogui.core.model.GraphSet;
import fr.prineno.graphik.cogui.core.model.IEdge;
import fr.prineno.graphik.cogui.core.model.KnowledgeBase;
import fr.prineno.graphik.cogui.core.model.Module;
import fr.prineno.graphik.cogui.core.model.Relation;
import fr.prineno.graphik.cogui.core.model.Rule;
import fr.prineno.graphik.cogui.core.model.RuleSet;
import fr.prineno.graphik.cogui.core.model.Script;
import fr.prineno.graphik.cogui.core.model.Vocabulary;
import fr.prineno.graphik.cogui.core.util.IDBuilder;

import java.awt.Point;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Saves a vocabulary, a rule base or an object base in a cogxml file
 */
public class CogxmlWriter {

	/**
	 * Creates a new DOM document
	 * 
	 * @return new Document, or null if no document builder is available
	 */
	public static Document createDomDocument() {
		DocumentBuilder builder;
		try {
			builder = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder();
			Document doc = builder.newDocument();
			return doc;
		} catch (ParserConfigurationException e) {
			// This should a priori never occur
			return null;
		}

	}

	/**
	 * Add a new XML element as a child element of the given parent element
	 * 
	 * @param parent
	 * @param tagName
	 * @return the new element
	 */
	public static Element addElement(Element parent, String tagName) {
		// The new element is appended last, so the order of calls fixes the order of elements in
		// the document.
		Element elem = parent.getOwnerDocument().createElement(tagName);
		parent.appendChild(elem);
		return elem;
	}

	public static void writeDocument(Document doc, OutputStream out)
			throws Exception {
		writeDocument(doc, out, "UTF-8", true);
	}

	public static void writeDocument(Document doc, Writer writer)
			throws Exception {
		writeDocument(doc, writer, "UTF-8", true);
	}

	/**
	 * Serialize an XML document to the given writer, which is closed afterwards
	 * 
	 * @param doc
	 *            Document to write
	 */
	public static void writeDocument(Document doc, Writer writer,
			String encoding, boolean pretty) throws Exception {
		// Transform the DOM document in an XML flow
		DOMSource domSource = new DOMSource(doc);
		StreamResult result = new StreamResult(writer);
		TransformerFactory tf = TransformerFactory.newInstance();
		Transformer transformer;
		transformer = tf.newTransformer();
		Properties p = transformer.getOutputProperties();
		p.setProperty(OutputKeys.ENCODING, encoding);
		p.setProperty(OutputKeys.INDENT, "yes");
		transformer.setOutputProperties(p);
		try {
			transformer.transform(domSource, result);
		} finally {
			// The writer is closed here, so callers cannot write more to it afterwards. Overloads
			// that open their own file writer or FileOutputStream rely on this close to release the file.
			writer.close();
		}
	}

	/**
	 * Serialize an XML document to the given stream, which is closed afterwards
	 * 
	 * @param doc
	 *            Document to write
	 */
	public static void writeDocument(Document doc, OutputStream out,
			String encoding, boolean pretty) throws Exception {
		// Transform the DOM document in an XML flow
		DOMSource domSource = new DOMSource(doc);
		// The byte stream is wrapped in the same encoding that is declared in the XML header, so
		// the bytes match the declaration. Closing bout flushes the buffer and also closes out.
		BufferedWriter bout = new BufferedWriter(new OutputStreamWriter(out,
				encoding));
		StreamResult result = new StreamResult(bout);
		TransformerFactory tf = TransformerFactory.newInstance();
		Transformer transformer;
		transformer = tf.newTransformer();
		Properties p = transformer.getOutputProperties();
		p.setProperty(OutputKeys.ENCODING, encoding);
		p.setProperty(OutputKeys.INDENT, "yes");
		transformer.setOutputProperties(p);
		transformer.transform(domSource, result);
		bout.close();
	}

	/**
	 * Creates a cogxml file representing the contents of a knowledge base
	 * 
	 * @param file
	 *            file to write
	 * @param kb
	 *            knowledge base to save
	 * @throws Exception
	 */
	public static void write(File file, KnowledgeBase kb,
			String privileged_language) throws Exception {
		// Creates document
		Document newdoc = createDomDocument();
		// Creates root
		Element root = newdoc.createElement("cogxml");
		newdoc.appendChild(root);
		// Creates namespaces
		Iterator<String> itNS = kb.iteratorNSPrefix();
		while (itNS.hasNext()) {
			String prefix = itNS.next();
			Element nsElement = addElement(root, "namespace");
			nsElement.setAttribute("prefix", prefix);
			nsElement.setAttribute("name", kb.getNS(prefix));
		}
		// Create scripts
		if (kb.getScripts().size() > 0) {
			Element scriptRoot = addElement(root, "scripts");
			for (Script script : kb.getScripts()) {
				Element scriptElem = addElement(scriptRoot, "script");
				scriptElem.setAttribute("id", script.getId());
				scriptElem.setAttribute("name", script.getName());
				String set = script.getSet();
				if (set != null) {
					scriptElem.setAttribute("set", set);
				}
				scriptElem.setTextContent(script.getText());
			}
		}
		// Creates vocabulary
		Element voc = createSupportElement(newdoc, kb.getVocabulary(),
				privileged_language);
		root.appendChild(voc);
		// Creates RT scripts
		if (kb.getRTScripts().size() > 0) {
			Element scriptRoot = addElement(root, "computedRelationTypes");
			for (Script script : kb.getRTScripts()) {
				Element scriptElem = addElement(scriptRoot, "script");
				scriptElem.setAttribute("id", script.getId());
				scriptElem.setAttribute("name", script.getName());
				scriptElem.setTextContent(script.getText());
			}

		}
		// Creates facts
		if (kb.getFactGraphSet() != null) {
			Element undefTypeElem = createLocaleTypesElement(newdoc, kb
					.getVocabulary().getUndefined(), privileged_language);
			if (undefTypeElem != null) {
				root.appendChild(undefTypeElem);
			}
			createGraphSetElements(newdoc, root, kb.getFactGraphSet(), false,
					true);
		}
		// Graph sets are written in a fixed order, after the vocabulary. Null sets are skipped by
		// createGraphSetElements.
		createGraphSetElements(newdoc, root, kb.getQueryGraphSet(), false, true);
		createGraphSetElements(newdoc, root, kb.getPrototypicGraphSet(), false,
				true);
		createGraphSetElements(newdoc, root, kb.getPatternGraphSet(), false,
				true);
		createGraphSetElements(newdoc, root, kb.getNConstraintGraphSet(), false,
				true);
		createGraphSetElements(newdoc, root, kb.getIndividualGraphSet(), false,
				true);
		// Creates rules
		for (CGraph g : kb.getRuleSet().values()) {
			// Every entry of the rule set must be a Rule, or the cast throws ClassCastException.
			Rule rule = (Rule) g;
			Iterator<CGraph> itg = rule.iteratorDeepFirstGraphs();
			while (itg.hasNext()) {
				CGraph graph = itg.next();
				// iteratorDeepFirstGraphs also returns the rule itself, and the identity check
				// separates it from its nested graphs. Nested graphs get the rule as rootGraph so
				// their coreference classes are looked up in the rule.
				if (graph == rule) {
					Element rule_elem = createRuleElement(newdoc, rule);
					root.appendChild(rule_elem);
				} else {
					Element graph_elem = createGraphElement(newdoc, graph,
							rule, false, true);
					root.appendChild(graph_elem);
				}
			}
		}
		// Creates default rules
		for (CGraph g : kb.getDefaultRuleSet().values()) {
			// Entries must be DefaultRule instances, or the cast in createDefaultRuleElement
			// throws ClassCastException.
			Rule rule = (Rule) g;
			Iterator<CGraph> itg = rule.iteratorDeepFirstGraphs();
			while (itg.hasNext()) {
				CGraph graph = itg.next();
				if (graph == rule) {
					Element rule_elem = createDefaultRuleElement(newdoc,
							(DefaultRule) rule);
					root.appendChild(rule_elem);
				} else {
					Element graph_elem = createGraphElement(newdoc, graph,
							rule, false, true);
					root.appendChild(graph_elem);
				}
			}
		}
		// Creates positive constraints
		for (CGraph g : kb.getPConstraintGraphSet().values()) {
			Rule rule = (Rule) g;
			Iterator<CGraph> itg = rule.iteratorDeepFirstGraphs();
			while (itg.hasNext()) {
				CGraph graph = itg.next();
				if (graph == rule) {
					Element rule_elem = createRuleElement(newdoc, rule);
					root.appendChild(rule_elem);
				} else {
					Element graph_elem = createGraphElement(newdoc, graph,
							rule, false, true);
					root.appendChild(graph_elem);
				}
			}
		}
		// writeDocument closes the stream it is given, so the file is released after a successful
		// write.
		FileOutputStream fos = new FileOutputStream(file.getPath());
		try {
			writeDocument(newdoc, fos);
		} finally {
			fos.close();
		}
	}

	/**
	 * Creates a cogxml document describing the vocabulary
	 * 
	 * @param out
	 *            Writer
	 * @param vocabulary
	 * @param for_cogitant
	 *            indicates whether the output targets Cogitant
	 * @param privileged_language
	 *            In case of multilingual this indicates which is the
	 *            appropriate language to use
	 * @param savePosition
	 *            Indicates whether the nodes position should be saved
	 * @throws Exception
	 */
	public static void writeVocabulary(Writer out, Vocabulary vocabulary,
			boolean for_cogitant, String privileged_language,
			boolean savePosition) throws Exception {
		Document newdoc = createDomDocument();
		Element root = newdoc.createElement("cogxml");
		newdoc.appendChild(root);
		Element voc = createSupportElement(newdoc, "support", vocabulary,
				for_cogitant, privileged_language, savePosition);
		root.appendChild(voc);
		writeDocument(newdoc, out);
	}

	/**
	 * Creates graphs elements in the given graph XML element for all the
	 * graphs in the given graphset
	 * @param doc the document
	 * @param root the element in which to create the graphs
	 * @param graphset the graphset contains the graphs to create
	 * @param for_cogitant indicates whether the output targets Cogitant
	 * @param save_position indicates whether the position of the nodes should be saved
	 */
	public static void createGraphSetElements(Document doc, Element root,
			GraphSet graphset, boolean for_cogitant, boolean save_position) {
		if (graphset == null) {
			return;
		}
		Iterator<CGraph> itRootGraphs = graphset.iteratorGraphs();
		while (itRootGraphs.hasNext()) {
			CGraph rootGraph = itRootGraphs.next();
			createGraphElements(doc, root, rootGraph, for_cogitant,
					save_position);
		}
	}

	/**
	 * Creates graphs elements in the given root XML element for the given graph
	 * and all its nested graphs
	 * @param doc Document
	 * @param root the element in which to add the graph elements
	 * @param graph the top level graph for which graph elements should be creates
	 * @param for_cogitant indicates whether the output targets Cogitant
	 * @param save_position indicates whether the position of the nodes should be saved
	 */
	public static void createGraphElements(Document doc, Element root,
			CGraph graph, boolean for_cogitant, boolean save_position) {
		// The iteration returns the top-level graph itself as well as its nested graphs, and each
		// becomes a sibling graph element under root. The top-level graph is passed as rootGraph
		// for coreference lookups.
		Iterator<CGraph> itg = graph.iteratorDeepFirstGraphs();
		while (itg.hasNext()) {
			CGraph g = itg.next();
			Element graph_elem = createGraphElement(doc, g, graph, for_cogitant,
					save_position);
			root.appendChild(graph_elem);
		}
	}

	/**
	 * Creates a cogxml file containing a graph set
	 * 
	 * @param file
	 *            File to write
	 * @param graphSet
	 *            Graph set to write
	 * @throws Exception
	 */
	public static void writeGraphSet(File file, GraphSet graphSet,
			String privileged_language, boolean savePosition) throws Exception {
		Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
		// The writer is closed by writeDocument at the end of the call chain.
		writeGraphSet(out, graphSet, false, privileged_language, savePosition);
	}

	/**
	 * Create an element for a specific local vocabulary of an object base which
	 * will contain the definition for particular types which are not assignable
	 * to a canonical element of the vocabulary for a given language.
	 * 
	 * @param doc
	 * @param undefinedVoc
	 * @param privileged_language
	 * @return the element, or null if there is no such vocabulary
	 */
	public static Element createLocaleTypesElement(Document doc,
			Vocabulary undefinedVoc, String privileged_language) {
		// A null vocabulary gives null, and the caller then appends nothing. The element is
		// written without positions and not for Cogitant.
		if (undefinedVoc == null) {
			return null;
		}
		Element localeTypes = createSupportElement(doc, "localeTypes",
				undefinedVoc, false, privileged_language, false);
		return localeTypes;
	}

	/**
	 * Creates a cogxml file containing a graph set
	 * 
	 * @param out
	 *            Writer
	 * @param graphSet
	 *            Graph set to write
	 * @param for_cogitant
	 *            indicates whether the output targets Cogitant
	 * @throws Exception
	 */
	public static void writeGraphSet(Writer out, GraphSet graphSet,
			boolean for_cogitant, String privileged_language,
			boolean savePosition) throws Exception {
		// Creates document
		Document newdoc = createDomDocument();
		// Creates root
		Element root = newdoc.createElement("cogxml");
		newdoc.appendChild(root);
		// Creates graphs
		if (graphSet instanceof RuleSet) {
			for (CGraph g : graphSet.values()) {
				Rule rule = (Rule) g;
				Iterator<CGraph> itg = rule.iteratorDeepFirstGraphs();
				while (itg.hasNext()) {
					CGraph graph = itg.next();
					if (graph == rule) {
						Element rule_elem;
						// Inside a RuleSet, a nature of "default_rule" selects the default-rule
						// format. Such a rule must then be a DefaultRule, or the cast fails.
						if ("default_rule".equals(rule.getNature())) {
							rule_elem = createDefaultRuleElement(newdoc,
									(DefaultRule) rule);
						} else {
							rule_elem = createRuleElement(newdoc, rule);
						}
						root.appendChild(rule_elem);
					} else {
						Element graph_elem = createGraphElement(newdoc, graph,
								rule, for_cogitant, savePosition);
						root.appendChild(graph_elem);
					}
				}
			}
		} else {
			createGraphSetElements(newdoc, root, graphSet, for_cogitant,
					savePosition);
		}
		writeDocument(newdoc, out);
	}

	/**
	 * Creates a Default rule XML document element into the given document
	 * 
	 * @param doc
	 * @param rule
	 * @return the rule element
	 */
	public static Element createDefaultRuleElement(Document doc,
			DefaultRule rule) {

		String ruleId = rule.getId();
		Element rule_elem = doc.createElement("defaultRule");
		rule_elem.setAttribute("id", ruleId);
		// Each part is a graph element wrapped in its hypt, conc or justif element. conPts is
		// created empty and filled while the concepts are visited. Graph ids are derived from the
		// rule id: for a rule "r1" they are "r1_hypt", "r1_conc" and "r1_justif".
		Element hypt_elem = addElement(addElement(rule_elem, "hypt"), "graph");
		Element conc_elem = addElement(addElement(rule_elem, "conc"), "graph");
		Element justif_elem = addElement(addElement(rule_elem, "justif"),
				"graph");
		Element couple_elem = addElement(rule_elem, "conPts");
		hypt_elem.setAttribute("id", ruleId + "_hypt");
		conc_elem.setAttribute("id", ruleId + "_conc");

		hypt_elem.setAttribute("nature", rule.getNature());

		justif_elem.setAttribute("id", ruleId + "_justif");
		String set = rule.getSet();
		if (set != null) {
			hypt_elem.setAttribute("set", set);
		}
		String label = rule.getName();
		if (label != null) {
			hypt_elem.setAttribute("label", label);
		}

		Iterator<Concept> itc = rule.iteratorConcept();

		while (itc.hasNext()) {
			Concept concept = itc.next();
			Element concept_elem;
			// Default rule nodes fall into three parts. Conclusion and hypothesis nodes are tested
			// first, and anything else goes to the justification graph together with its color.
			if (concept.isConclusion()) {
				concept_elem = addElement(conc_elem, "concept");
				concept_elem.setAttribute("id", concept.getId());
			} else if (concept.isHypothesis()) {
				concept_elem = addElement(hypt_elem, "concept");
				concept_elem.setAttribute("id", concept.getId());
				// In a default rule, a hypothesis concept may have several frontier ids, and one
				// couple is written for each. A null set writes no couples.
				Set<String> frontierIds = rule
						.getFrontierOf(concept.getId());
				if (frontierIds != null) {
					for (String frontierId : frontierIds) {
						Element el = addElement(couple_elem, "couple");
						el.setAttribute("idC1", concept.getId());
						el.setAttribute("idC2", frontierId);
					}
				}
			} else {
				concept_elem = addElement(justif_elem, "concept");
				concept_elem.setAttribute("id", concept.getId());
				concept_elem.setAttribute("color",
						concept.getColor() + "");
			}
			String[] types = concept.getType();
			if (types.length != 1) {
				for (String type : types) {
					addElement(concept_elem, "type").setAttribute("id", type);
				}
			} else {
				concept_elem.setAttribute("idType", types[0]);
			}

			if (concept.isLiteral()) {
				if (concept.isGeneric()) {
					concept_elem.setAttribute("referent", "genericvalue");
				} else {
					concept_elem.setAttribute("referent", "value");
					Element valElem = addElement(concept_elem, "value");
					valElem.setTextContent(concept.getValue().toString());
				}
				// The idDatatype attribute is always present on literals, and is empty when no
				// datatype is set.
				String datatype = "";
				if (concept.getDataType() != null) {
					datatype = concept.getDataType();
				}
				concept_elem.setAttribute("idDatatype", datatype);
			} else {
				if (!concept.isGeneric()) {
					concept_elem.setAttribute("referent", "individual");
					concept_elem.setAttribute("idMarker",
							concept.getIndividual());
				}
			}
			String corefClass = rule.getCoreferences().getCorefClass(
					concept.getId());
			if (corefClass != null) {
				concept_elem.setAttribute("coreferenceClass", corefClass);
			}
			Point p = concept.getPosition();
			// A negative x or y marks a node without a position, and then neither coordinate is
			// written.
			if (p.x < 0 || p.y < 0) {
				// ignore
			} else {
				concept_elem.setAttribute("x", "" + p.x);
				concept_elem.setAttribute("y", "" + p.y);

			}
			Iterator<CGraph> itng = concept.iteratorNestedGraphs();
			while (itng.hasNext()) {
				CGraph ng = itng.next();
				Element nesting_elem = addElement(concept_elem, "nesting");
				nesting_elem.setAttribute("nestGraph", ng.getId());
				String[] gtypes = ng.getType();
				if (gtypes.length == 1) {
					nesting_elem.setAttribute("idType", gtypes[0]);
				} else {
					for (String gtype : gtypes) {
						addElement(nesting_elem, "type").setAttribute("id",
								gtype);
					}
				}
			}
		}

		Iterator<Relation> itr = rule.iteratorRelation();
		while (itr.hasNext()) {
			Relation relation = itr.next();
			Element relation_elem;
			if (relation.isConclusion()) {
				relation_elem = addElement(conc_elem, "relation");
				relation_elem.setAttribute("id", relation.getId());
			} else if (relation.isHypothesis()) {
				relation_elem = addElement(hypt_elem, "relation");
				relation_elem.setAttribute("id", relation.getId());
			} else {
				relation_elem = addElement(justif_elem, "relation");
				relation_elem.setAttribute("id", relation.getId());
				relation_elem.setAttribute("color", relation.getColor() + "");
			}

			String[] types = relation.getType();
			if (types.length != 1) {
				for (String type : types) {
					addElement(relation_elem, "type").setAttribute("id", type);
				}
			} else {
				relation_elem.setAttribute("idType", types[0]);
			}

			Point p = relation.getPosition();
			if (p.x < 0 || p.y < 0) {
				// ignore
			} else {
				relation_elem.setAttribute("x", "" + p.x);
				relation_elem.setAttribute("y", "" + p.y);
			}

			if (relation.isScripted()) {
				relation_elem.setAttribute("scripted", "true");
			}
		}

		Iterator<CREdge> ite = rule.iteratorEdge();
		while (ite.hasNext()) {
			CREdge edge = ite.next();
			CgObject c = null, r = null;
			c = rule.getConcept(edge.getSource());
			if (c == null) {
				r = rule.getRelation(edge.getSource());
				c = rule.getConcept(edge.getTarget());
			} else {
				r = rule.getRelation(edge.getTarget());
			}
			// An edge is kept only when both ends resolve and the relation and concept agree on
			// isConclusion. It is then placed in the conclusion, hypothesis or justification graph
			// according to the concept's category alone.
			if (r != null && c != null
					&& ((Relation) r).isConclusion() == ((Concept) c)
							.isConclusion()) {
				Element el;
				if (((Concept) c).isConclusion()) {
					el = conc_elem;
				} else if (((Concept) c).isHypothesis()) {
					el = hypt_elem;
				} else {
					el = justif_elem;
				}
				Element elem = addElement(el, "edge");
				elem.setAttribute("label", edge.getNumOrder() + "");
				elem.setAttribute("rid", r.getId());
				elem.setAttribute("cid", c.getId());
			}
		}

		// Add script
		Script script = rule.getScript();
		if (script != null && script.getText().trim().length() > 0) {
			Element scriptElem = addElement(rule_elem, "script");
			scriptElem.setAttribute("id", script.getId());
			scriptElem.setAttribute("name", script.getName());
			String set2 = script.getSet();
			if (set2 != null) {
				scriptElem.setAttribute("set", set2);
			}
			scriptElem.setTextContent(script.getText());
		}

		// Coreference links
		for (IEdge edge : rule.getCoreferences().edgeSet()) {
			String cid1 = edge.getSource();
			String cid2 = edge.getTarget();
			Concept c1 = rule.getConcept(cid1);
			Concept c2 = rule.getConcept(cid2);
			if (c1.getColor() == c2.getColor()) {
				Element parent = null;
				if (c1.isConclusion()) {
					parent = conc_elem;
				} else if (c1.isHypothesis()) {
					parent = hypt_elem;
				} else {
					parent = justif_elem;
				}
				Element elem = addElement(parent, "link");
				elem.setAttribute("type", "coref");
				elem.setAttribute("cid1", cid1);
				elem.setAttribute("cid2", cid2);
			}
		}

		return rule_elem;
	}

	/**
	 * Writes the given graph and its nested graphs as a cogxml document
	 * intended for Cogitant, without node positions.
	 * 
	 * @param out
	 * @param graph
	 * @throws Exception
	 */
	public static void writeGraphForCogitant(Writer out, CGraph graph)
			throws Exception {
		Document newdoc = createDomDocument();
		Element root = newdoc.createElement("cogxml");
		newdoc.appendChild(root);
		// A Cogitant target writes labels as ids and drops positions, translations and modules.
		createGraphElements(newdoc, root, graph, true, false);
		writeDocument(newdoc, out);
	}

	/**
	 * Writes a single graph, with cogxml root
	 * 
	 * @param out
	 *            Writer to write
	 * @param graph
	 *            Graph to write
	 * @param graphSet
	 *            the graph set to which this graph belongs
	 * @throws Exception
	 */
	public static void writeGraph(Writer out, CGraph graph, GraphSet graphSet,
			String privileged_language) throws Exception {

		Document newdoc = createDomDocument();
		Element root = newdoc.createElement("cogxml");
		newdoc.appendChild(root);
		Element graph_elem = createGraphElement(newdoc, graph, graph, false,
				true);
		root.appendChild(graph_elem);
		writeDocument(newdoc, out);
	}

	/**
	 * Writes a rule in cogxml format according to the rule format definition
	 * 
	 * @param out
	 * @param rule
	 * @throws Exception
	 */
	public static void writeRule(Writer out, Rule rule) throws Exception {

		Document newdoc = createDomDocument();
		Element root = newdoc.createElement("cogxml");
		newdoc.appendChild(root);

		Element graph_elem = createRuleElement(newdoc, rule);
		root.appendChild(graph_elem);
		writeDocument(newdoc, out);
	}

	/**
	 * Creates a new cogxml stream with a basic initial vocabulary for given
	 * language.
	 * 
	 * @throws Exception
	 */
	public static byte[] writeNew(String language, boolean withRelation)
			throws Exception {

		Document newdoc = createDomDocument();
		Element root = newdoc.createElement("cogxml");
		newdoc.appendChild(root);

		// namespace elements
		Element nsElement = addElement(root, "namespace");
		// The empty prefix declares the default namespace.
		nsElement.setAttribute("prefix", "");
		nsElement.setAttribute("name", "http://www.prineno.fr/cogui#");

		Element voc = addElement(root, "support");
		voc.setAttribute("name", "vocabulary");

		String idTop;

		Element conceptTypes = addElement(voc, "conceptTypes");
		Element elem = addElement(conceptTypes, "ctype");
		// The Top concept type id is kept so the optional "link" relation can use it for both
		// arguments of its signature.
		idTop = IDBuilder.generate("_ct", true);
		elem.setAttribute("id", idTop);
		elem.setAttribute("label", "Top");
		Element transElem = addElement(elem, "translation");
		transElem.setAttribute("lang", language);
		transElem.setAttribute("label", "Top");
		transElem.setAttribute("descr", "");

		// Relation types, add a relation link if need be.
		Element rtElem = addElement(voc, "relationTypes");
		if (withRelation) {
			elem = addElement(rtElem, "rtype");
			elem.setAttribute("id", IDBuilder.generate("_rt", true));
			elem.setAttribute("label", "link");
			elem.setAttribute("idSignature", idTop + " " + idTop);
			transElem = addElement(elem, "translation");
			transElem.setAttribute("lang", language);
			transElem.setAttribute("label", "link");
			transElem.setAttribute("descr", "");
		}

		Element nestingTypes = addElement(voc, "nestingTypes");
		elem = addElement(nestingTypes, "ntype");
		elem.setAttribute("id", IDBuilder.generate("_nt", true));
		elem.setAttribute("label", "Nesting");
		transElem = addElement(elem, "translation");
		transElem.setAttribute("lang", language);
		transElem.setAttribute("label", "Nesting");
		transElem.setAttribute("descr", "");

		addElement(voc, "conformity");

		// The new document holds one empty fact graph with id "fact_1" in set "set1".
		Element graph_elem = addElement(root, "graph");
		graph_elem.setAttribute("id", "fact_1");
		graph_elem.setAttribute("nature", "fact");
		graph_elem.setAttribute("set", "set1");

		// Write
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// writeDocument closes the stream, which flushes its internal BufferedWriter. That must
		// happen before toByteArray, or the array would miss buffered output.
		writeDocument(newdoc, out);
		return out.toByteArray();
	}

	/**
	 * Create a XML element to describe the given Vocabulary within the given
	 * Document, with node positions
	 * 
	 * @param doc
	 * @param vocabulary
	 * @param privileged_language
	 *            In case of multilingual this indicates which is the
	 *            appropriate language to use
	 */
	public static Element createSupportElement(Document doc,
			Vocabulary vocabulary, String privileged_language) {
		// This form writes positions and is not meant for Cogitant.
		return createSupportElement(doc, "support", vocabulary, false,
				privileged_language, true);
	}

	/**
	 * Create a XML element to describe the given Vocabulary within the given
	 * Document
	 * 
	 * @param doc
	 * @param tagName
	 *            that will be used for the root element created.
	 * @param vocabulary
	 * @param for_cogitant
	 *            indicates whether the output targets Cogitant
	 * @param savePosition
	 *            Indicates whether the nodes position should be saved
	 */
	public static Element createSupportElement(Document doc, String tagName,
			Vocabulary vocabulary, boolean for_cogitant,
			String privilegedLanguage, boolean savePosition) {
		Element support_elem = doc.createElement(tagName);

		support_elem.setAttribute("name", vocabulary.getId());

		Element conceptTypes = addElement(support_elem, "conceptTypes");
		Iterator<String> i = vocabulary.iteratorConceptTypes();
		while (i.hasNext()) {
			String ct = i.next();
			Element ct_elem = addElement(conceptTypes, "ctype");
			ct_elem.setAttribute("id", ct);
			if (for_cogitant) {
				// For cogitant the label is the unique id
				ct_elem.setAttribute("label", ct);
			} else if (vocabulary.isMultilingual()) {
				// For multilingual vocabulary, we tend to use the preferred
				// language first
				String s = vocabulary.getConceptTypeLabel(ct,
						privilegedLanguage);
				// A null or empty label in the privileged language falls back to the translator's
				// default label, so the label attribute is always set.
				if (s != null && s.length() != 0) {
					ct_elem.setAttribute("label", s);
				} else {
					ct_elem.setAttribute("label", vocabulary
							.getConceptTypeTranslator().getDefaultLabel(ct));
				}
			} else {
				// For mono-language vocabulary
				ct_elem.setAttribute("label", vocabulary
						.getConceptTypeTranslator().getDefaultLabel(ct));
			}
			if (savePosition && !for_cogitant) {
				// Add position only for objects on which it makes sense
				Point p = vocabulary.getConceptTypePosition(ct);
				if (p != null) {
					ct_elem.setAttribute("x", "" + p.x);
					ct_elem.setAttribute("y", "" + p.y);
				}
			}
			// Translations are written for every language the type has, including the privileged
			// one that already provided the label.
			if (!for_cogitant) {
				for (String lang : vocabulary.getConceptTypeTranslations(ct)) {
					Element translationElem = addElement(ct_elem,
							"translation");
					translationElem.setAttribute("lang", lang);
					translationElem.setAttribute("label", vocabulary
							.getConceptTypeLabel(ct, lang));
					translationElem.setAttribute("descr", vocabulary
							.getConceptTypeDescription(ct, lang));
				}
			}
		}
		for (IEdge edge : vocabulary.getConceptTypeHierarchy().edgeSet()) {
			Element elem = addElement(conceptTypes, "order");
			elem.setAttribute("id1", edge.getSource());
			elem.setAttribute("id2", edge.getTarget());
		}

		Element relationTypes = addElement(support_elem, "relationTypes");
		Iterator<String> i1 = vocabulary.iteratorRelationTypes();
		while (i1.hasNext()) {
			String rt = i1.next();
			Element rt_elem = addElement(relationTypes, "rtype");
			rt_elem.setAttribute("id", rt);
			if (for_cogitant) {
				// For cogitant the label is the unique id
				rt_elem.setAttribute("label", rt);
			} else {
				// Use the preferred language first
				String s = vocabulary.getRelationTypeLabel(rt,
						privilegedLanguage);
				if (s != null && s.length() != 0) {
					rt_elem.setAttribute("label", s);
				} else {
					rt_elem.setAttribute("label", vocabulary
							.getRelationTypeTranslator().getDefaultLabel(rt));
				}
			}

			// Signature: one entry per argument, conjunctive types joined by ';'
			List<String[]> csign = vocabulary.getConjunctiveSignature(rt);
			String s = "";

			for (String[] s3 : csign) {
				String conjunctiveCType = "";
				for (int j = 0; j < s3.length; j++) {
					if (j > 0) {
						conjunctiveCType += ";";
					}
					conjunctiveCType += s3[j];
				}
				s += conjunctiveCType;
				s += " ";
			}

			rt_elem.setAttribute("idSignature", s.trim());

			if (savePosition && !for_cogitant) {
				// Add position only for objects on which it makes sense
				Point p = vocabulary.getRelationTypePosition(rt);
				if (p != null) {
					rt_elem.setAttribute("x", "" + p.x);
					rt_elem.setAttribute("y", "" + p.y);
				}
			}

			if (!for_cogitant) {
				for (String lang : vocabulary.getRelationTypeTranslations(rt)) {
					Element translationElem = addElement(rt_elem,
							"translation");
					translationElem.setAttribute("lang", lang);
					translationElem.setAttribute("label", vocabulary
							.getRelationTypeLabel(rt, lang));
					translationElem.setAttribute("descr", vocabulary
							.getRelationTypeDescription(rt, lang));
				}
			}
		}
		// RelationType Hierarchy
		for (IEdge edge : vocabulary.getRelationTypeHierarchy().edgeSet()) {
			Element elem = addElement(relationTypes, "order");
			elem.setAttribute("id1", edge.getSource());
			elem.setAttribute("id2", edge.getTarget());
		}
		Element nestingTypes = addElement(support_elem, "nestingTypes");
		Iterator<String> i2 = vocabulary.iteratorNestingTypes();
		while (i2.hasNext()) {
			String nt = i2.next();
			Element nt_elem = addElement(nestingTypes, "ntype");
			nt_elem.setAttribute("id", nt);
			if (for_cogitant) {
				// For cogitant the label is the unique id
				nt_elem.setAttribute("label", nt);
			} else if (vocabulary.isMultilingual()) {
				// For multilingual vocabulary, we tend to use the preferred
				// language first
				String s = vocabulary.getNestingTypeLabel(nt, privilegedLanguage);
				if (s != null && s.length() != 0) {
					nt_elem.setAttribute("label", s);
				} else {
					nt_elem.setAttribute("label", vocabulary
							.getNestingTypeTranslator().getDefaultLabel(nt));
				}
			} else {
				nt_elem.setAttribute("label", vocabulary
						.getNestingTypeTranslator().getDefaultLabel(nt));
			}
			if (savePosition && !for_cogitant) {
				// Add position only for objects on which it makes sense
				Point p = vocabulary.getNestingTypePosition(nt);
				if (p != null) {
					nt_elem.setAttribute("x", "" + p.x);
					nt_elem.setAttribute("y", "" + p.y);
				}
			}
			// Add module
			if (!for_cogitant) {
				String dim = vocabulary.getDimension(nt);
				// The module attribute is set only for a non-null, non-empty dimension.
				if (dim != null && dim.length() > 0) {
					nt_elem.setAttribute("module", dim);
				}
			}

			// Add for each translations
			if (!for_cogitant) {
				for (String lang : vocabulary.getNestingTypeTranslations(nt)) {
					Element translationElem = addElement(nt_elem,
							"translation");
					translationElem.setAttribute("lang", lang);
					translationElem.setAttribute("label", vocabulary
							.getNestingTypeLabel(nt, lang));
					translationElem.setAttribute("descr", vocabulary
							.getNestingTypeDescription(nt, lang));
				}
			}
		}

		for (IEdge edge : vocabulary.getNestingTypeHierarchy().edgeSet()) {
			Element elem = addElement(nestingTypes, "order");
			elem.setAttribute("id1", edge.getSource());
			elem.setAttribute("id2", edge.getTarget());
		}

		Element conformity = addElement(support_elem, "conformity");
		Iterator<String> itIndiv = vocabulary.iteratorIndividuals();
		while (itIndiv.hasNext()) {
			String indiv = itIndiv.next();
			Element markerElem = addElement(conformity, "marker");
			markerElem.setAttribute("id", indiv);
			if (!for_cogitant) {
				markerElem.setAttribute("label", vocabulary
						.getIndividualTranslator().getDefaultLabel(indiv));
			} else {
				markerElem.setAttribute("label", indiv);
			}
			// Assume the individual is bounded to one concept type
			String indivType = vocabulary.getIndividualType(indiv);
			// An untyped marker is still written, but without idType. A message is printed to
			// standard output instead of failing.
			if (indivType == null) {
				// Should not occur in case of consistent vocabulary
				System.out.println("marker id=" + indiv + " untyped");
			} else {
				markerElem.setAttribute("idType", indivType);
			}
		}

		BannedTypes bannedTypes = vocabulary.getBannedTypes();
		// The bannedTypes element is written only when at least one banned type exists.
		if (bannedTypes != null && bannedTypes.bannedTypeSize() > 0) {
			Element bannedTypesElt = addElement(support_elem, "bannedTypes");
			Iterator<TreeSet<String>> btIt = bannedTypes
					.getBannedTypesIterator();
			while (btIt.hasNext()) {
				// Each banned type is a TreeSet, so its type ids come out in sorted order.
				TreeSet<String> bannedType = btIt.next();
				Element bannedTypeElt = addElement(bannedTypesElt, "bannedType");
				for (String object : bannedType) {
					addElement(bannedTypeElt, "type").setAttribute("id", object);
				}
			}

		}

		if (!for_cogitant) {
			Element modules = addElement(support_elem, "modules");
			Iterator<Module> itModule = vocabulary.iteratorModules();
			while (itModule.hasNext()) {
				Module module = itModule.next();
				Element moduleElem = addElement(modules, "module");
				moduleElem.setAttribute("id", module.getId());
				moduleElem.setAttribute("label", vocabulary
						.getModuleTranslator().getDefaultLabel(module.getId()));
				Element ct_elem = addElement(moduleElem, "conceptTypes");
				String[] conceptsId = module.getConceptTypes();
				if (conceptsId.length > 0) {
					for (String id : conceptsId) {
						// test if the concept type exist yet
						if (vocabulary.conceptTypeIdExist(id)) {
							Element concept_type_elem = addElement(ct_elem,
									"ctype");
							concept_type_elem.setAttribute("id", id);
						}
					}
				}
				Element rt_elem = addElement(moduleElem, "relationTypes");
				String[] relationsId = module.getRelationTypes();
				if (relationsId.length > 0) {
					for (String id : relationsId) {
						// test if the relation type exist yet
						if (vocabulary.relationTypeIdExist(id)) {
							Element relation_type_elem = addElement(rt_elem,
									"rtype");
							relation_type_elem.setAttribute("id", id);
						}
					}
				}
				Element nt_elem = addElement(moduleElem, "nestingTypes");
				String[] nestingsId = module.getNestingTypes();
				if (nestingsId.length > 0) {
					for (String id : nestingsId) {
						// test if the nesting type exist yet
						if (vocabulary.nestingTypeIdExist(id)) {

							Element nesting_type_elem = addElement(nt_elem,
									"ntype");
							nesting_type_elem.setAttribute("id", id);
						}
					}
				}
			}
		}

		return support_elem;
	}

	/**
	 * Create a rule element in the given document
	 * 
	 * @param doc
	 * @param rule
	 * @return the rule element
	 */
	public static Element createRuleElement(Document doc, Rule rule) {

		String ruleId = rule.getId();
		Element rule_elem = doc.createElement("rule");
		rule_elem.setAttribute("id", ruleId);
		Element hypt_elem = addElement(addElement(rule_elem, "hypt"), "graph");
		Element conc_elem = addElement(addElement(rule_elem, "conc"), "graph");
		Element couple_elem = addElement(rule_elem, "conPts");
		hypt_elem.setAttribute("id", ruleId + "_hypt");
		conc_elem.setAttribute("id", ruleId + "_conc");
		// The rule's nature, set and label are stored on the hypothesis graph element, not on the
		// rule element. The conclusion graph gets only an id.
		hypt_elem.setAttribute("nature", rule.getNature());
		String set = rule.getSet();
		if (set != null) {
			hypt_elem.setAttribute("set", set);
		}
		String label = rule.getName();
		if (label != null) {
			hypt_elem.setAttribute("label", label);
		}

		Iterator<Concept> itc = rule.iteratorConcept();

		while (itc.hasNext()) {
			Concept concept = itc.next();
			Element concept_elem;
			if (concept.isConclusion()) {
				concept_elem = addElement(conc_elem, "concept");
				concept_elem.setAttribute("id", concept.getId());
			} else {
				concept_elem = addElement(hypt_elem, "concept");
				concept_elem.setAttribute("id", concept.getId());
				// A hypothesis concept with a conclusion counterpart gets one couple in conPts,
				// pairing its id with the conclusion concept id.
				String concId = rule.getConclusionOf(concept.getId());
				if (concId != null) {
					Element el = addElement(couple_elem, "couple");
					el.setAttribute("idC1", concept.getId());
					el.setAttribute("idC2", concId);
				}
			}

			String[] types = concept.getType();
			if (types.length != 1) {
				for (String type : types) {
					addElement(concept_elem, "type").setAttribute("id", type);
				}
			} else {
				concept_elem.setAttribute("idType", types[0]);
			}

			if (concept.isLiteral()) {
				if (concept.isGeneric()) {
					concept_elem.setAttribute("referent", "genericvalue");
				} else {
					concept_elem.setAttribute("referent", "value");
					Element valElem = addElement(concept_elem, "value");
					valElem.setTextContent(concept.getValue().toString());
				}
				String datatype = "";
				if (concept.getDataType() != null) {
					datatype = concept.getDataType();
				}
				concept_elem.setAttribute("idDatatype", datatype);
			} else {
				if (!concept.isGeneric()) {
					concept_elem.setAttribute("referent", "individual");
					concept_elem.setAttribute("idMarker",
							concept.getIndividual());
				}
			}
			// Variable names are trimmed before writing, and blank names are omitted.
			String varName = concept.getVariableName();
			if (varName != null && varName.trim().length() > 0) {
				concept_elem.setAttribute("name", varName.trim());
			}
			String corefClass = rule.getCoreferences().getCorefClass(
					concept.getId());
			if (corefClass != null) {
				concept_elem.setAttribute("coreferenceClass", corefClass);
			}
			Point p = concept.getPosition();
			if (p.x < 0 || p.y < 0) {
				// ignore
			} else {
				concept_elem.setAttribute("x", "" + p.x);
				concept_elem.setAttribute("y", "" + p.y);

			}
			Iterator<CGraph> itng = concept.iteratorNestedGraphs();
			while (itng.hasNext()) {
				CGraph ng = itng.next();
				Element nesting_elem = addElement(concept_elem, "nesting");
				nesting_elem.setAttribute("nestGraph", ng.getId());
				String[] gtypes = ng.getType();
				if (gtypes.length == 1) {
					nesting_elem.setAttribute("idType", gtypes[0]);
				} else {
					for (String gtype : gtypes) {
						addElement(nesting_elem, "type").setAttribute("id",
								gtype);
					}
				}
			}
		}

		Iterator<Relation> itr = rule.iteratorRelation();
		while (itr.hasNext()) {
			Relation relation = itr.next();
			Element relation_elem;
			if (relation.isConclusion()) {
				relation_elem = addElement(conc_elem, "relation");
				relation_elem.setAttribute("id", relation.getId());
			} else {
				relation_elem = addElement(hypt_elem, "relation");
				relation_elem.setAttribute("id", relation.getId());
			}

			String[] types = relation.getType();
			if (types.length != 1) {
				for (String type : types) {
					addElement(relation_elem, "type").setAttribute("id", type);
				}
			} else {
				relation_elem.setAttribute("idType", types[0]);
			}
			String varName = relation.getVariableName();
			if (varName != null && varName.trim().length() > 0) {
				relation_elem.setAttribute("name", varName.trim());
			}
			Point p = relation.getPosition();
			if (p.x < 0 || p.y < 0) {
				// ignore
			} else {
				relation_elem.setAttribute("x", "" + p.x);
				relation_elem.setAttribute("y", "" + p.y);
			}

			if (relation.isScripted()) {
				relation_elem.setAttribute("scripted", "true");
			}
		}

		Iterator<CREdge> ite = rule.iteratorEdge();
		while (ite.hasNext()) {
			CREdge edge = ite.next();
			CgObject c = null, r = null;
			c = rule.getConcept(edge.getSource());
			if (c == null) {
				r = rule.getRelation(edge.getSource());
				c = rule.getConcept(edge.getTarget());
			} else {
				r = rule.getRelation(edge.getTarget());
			}
			if (r != null && c != null
					&& ((Relation) r).isConclusion() == ((Concept) c)
							.isConclusion()) {
				Element el = ((Concept) c).isConclusion() ? conc_elem
						: hypt_elem;
				Element elem = addElement(el, "edge");
				elem.setAttribute("label", edge.getNumOrder() + "");
				elem.setAttribute("rid", r.getId());
				elem.setAttribute("cid", c.getId());
			}
		}

		// Add script
		Script script = rule.getScript();
		// A script element is written only when the script text is non-blank after trimming. A
		// non-null script must therefore return non-null text.
		if (script != null && script.getText().trim().length() > 0) {
			Element scriptElem = addElement(rule_elem, "script");
			scriptElem.setAttribute("id", script.getId());
			scriptElem.setAttribute("name", script.getName());
			String set2 = script.getSet();
			if (set2 != null) {
				scriptElem.setAttribute("set", set2);
			}
			scriptElem.setTextContent(script.getText());
		}

		// Coreference links
		for (IEdge edge : rule.getCoreferences().edgeSet()) {
			String cid1 = edge.getSource();
			String cid2 = edge.getTarget();
			Concept c1 = rule.getConcept(cid1);
			Concept c2 = rule.getConcept(cid2);
			if (c1.getColor() == c2.getColor()) {
				Element parent = null;
				if (c1.isConclusion()) {
					parent = conc_elem;
				} else {
					parent = hypt_elem;
				}
				Element elem = addElement(parent, "link");
				elem.setAttribute("type", "coref");
				elem.setAttribute("cid1", cid1);
				elem.setAttribute("cid2", cid2);
			}
		}

		return rule_elem;
	}

	/**
	 * Create the XML element in the given document from the given graph
	 * 
	 * @param doc
	 *            placeholder for the generated element
	 * @param graph
	 *            to describe
	 * @param rootGraph
	 *            top level graph holding the coreference classes
	 * @param for_cogitant
	 *            indicates whether the output targets Cogitant
	 * @param savePosition
	 *            Indicates whether the nodes position should be saved
	 */
	public static Element createGraphElement(Document doc, CGraph graph,
			CGraph rootGraph, boolean for_cogitant, boolean savePosition) {
		Element graph_elem = doc.createElement("graph");
		graph_elem.setAttribute("id", graph.getId());
		String nat = graph.getNature();
		if (nat != null) {
			graph_elem.setAttribute("nature", nat);
		}
		String set = graph.getSet();
		if (set != null) {
			graph_elem.setAttribute("set", set);
		}
		String label = graph.getName();
		if (label != null) {
			graph_elem.setAttribute("label", label);
		}
		// A prototypic graph records its pointer and pointerType only when the pointer is
		// non-null.
		if (nat != null && nat.equals("prototypic")) {
			String proto = graph.getPointer();
			if (proto != null) {
				graph_elem.setAttribute("pointer", proto);
				graph_elem.setAttribute("pointerType",
						graph.getPointerType());
			}
		}
		// For a pattern graph, the pointer type value is written under the attribute name
		// "pattern".
		if (nat != null && nat.equals("pattern")) {
			String pattern = graph.getPointerType();
			if (pattern != null) {
				graph_elem.setAttribute("pattern", pattern);
			}
		}
		// An individual graph records its pointer marker, but only when the pointer itself is
		// non-null.
		if (nat != null && nat.equals("individual")) {
			String proto = graph.getPointer();
			if (proto != null) {
				graph_elem.setAttribute("pointer", proto);
				graph_elem.setAttribute("pointerMarker",
						graph.getPointerMarker());
			}
		}

		String[] ctypes;

		Iterator<Concept> itc = graph.iteratorConcept();
		while (itc.hasNext()) {
			Concept concept = itc.next();
			Element concept_elem = addElement(graph_elem, "concept");
			concept_elem.setAttribute("id", concept.getId());
			// Literal concepts carry only idDatatype and, when not generic, a value child. No
			// idType or type children are written for them in this method.
			if (concept.isLiteral()) {
				if (concept.isGeneric()) {
					concept_elem.setAttribute("referent", "genericvalue");
				} else {
					concept_elem.setAttribute("referent", "value");
					Element valElem = addElement(concept_elem, "value");
					valElem.setTextContent(concept.getValue().toString());
				}
				String datatype = "";
				if (concept.getDataType() != null) {
					datatype = concept.getDataType();
				}
				concept_elem.setAttribute("idDatatype", datatype);
			} else {
				ctypes = concept.getType();
				// Exactly one type goes in the idType attribute. Zero or several types become type
				// child elements, so an empty array yields no type information at all.
				if (ctypes.length != 1) {
					for (String type : ctypes) {
						addElement(concept_elem, "type").setAttribute("id",
								type);
					}
				} else {
					concept_elem.setAttribute("idType", ctypes[0]);
				}
				// For Cogitant, individuals starting with '*' are written as generic
				if (!concept.isGeneric()
						&& (!concept.getIndividual().startsWith("*") || !for_cogitant)) {
					concept_elem.setAttribute("referent", "individual");
					concept_elem.setAttribute("idMarker",
							concept.getIndividual());
				}
			}
			String varName = concept.getVariableName();
			if (varName != null && varName.trim().length() > 0) {
				concept_elem.setAttribute("name", varName.trim());
			}
			// The coreference class is looked up in the top-level graph, not in the graph being
			// written. Nested graphs therefore share the classes of their root, while the coref
			// links below come from this graph's own coreference set.
			String corefClass = rootGraph.getCoreferences().getCorefClass(
					concept.getId());
			if (corefClass != null) {
				concept_elem.setAttribute("coreferenceClass", corefClass);
			}
			Point p = concept.getPosition();
			// Coordinates are written whenever both are non-negative. A negative value on either
			// axis omits both.
			if (!(p.x < 0 || p.y < 0)) {
				concept_elem.setAttribute("x", "" + p.x);
				concept_elem.setAttribute("y", "" + p.y);
			}
			Iterator<CGraph> itng = concept.iteratorNestedGraphs();
			while (itng.hasNext()) {
				CGraph ng = itng.next();
				Element nesting_elem = addElement(concept_elem, "nesting");
				nesting_elem.setAttribute("nestGraph", ng.getId());
				String[] gtypes = ng.getType();
				if (gtypes.length == 1) {
					nesting_elem.setAttribute("idType", gtypes[0]);
				} else {
					for (String gtype : gtypes) {
						addElement(nesting_elem, "type").setAttribute(
								"id", gtype);
					}
				}
			}
		}
		Iterator<Relation> itr = graph.iteratorRelation();
		while (itr.hasNext()) {
			Relation relation = itr.next();
			Element relation_elem;
			relation_elem = addElement(graph_elem, "relation");
			relation_elem.setAttribute("id", relation.getId());
			String[] types = relation.getType();
			if (types.length != 1) {
				for (String type : types) {
					addElement(relation_elem, "type").setAttribute("id", type);
				}
			} else {
				relation_elem.setAttribute("idType", types[0]);
			}
			String varName = relation.getVariableName();
			if (varName != null && varName.trim().length() > 0) {
				relation_elem.setAttribute("name", varName.trim());
			}
			Point p = relation.getPosition();
			if (!(p.x < 0 || p.y < 0)) {
				relation_elem.setAttribute("x", "" + p.x);
				relation_elem.setAttribute("y", "" + p.y);
			}

			if (relation.isScripted()) {
				relation_elem.setAttribute("scripted", "true");
			}
		}

		Iterator<CREdge> ite = graph.iteratorEdge();
		while (ite.hasNext()) {
			CREdge edge = ite.next();
			CgObject c = null, r = null;
			c = graph.getConcept(edge.getSource());
			if (c == null) {
				r = graph.getRelation(edge.getSource());
				c = graph.getConcept(edge.getTarget());
			} else {
				r = graph.getRelation(edge.getTarget());
			}
			// An edge is written only when it joins a concept and a relation of this graph and
			// both report the same isConclusion value. Either endpoint order is accepted: the
			// source is tried as a concept first, and otherwise the source is taken as the
			// relation and the target as the concept.
			if (r != null && c != null
					&& ((Relation) r).isConclusion() == ((Concept) c)
							.isConclusion()) {
				Element elem = addElement(graph_elem, "edge");
				elem.setAttribute("label", edge.getNumOrder() + "");
				elem.setAttribute("rid", r.getId());
				elem.setAttribute("cid", c.getId());
			}
		}

		for (IEdge edge : graph.getCoreferences().edgeSet()) {
			String cid1 = edge.getSource();
			String cid2 = edge.getTarget();
			Concept c1 = graph.getConcept(cid1);
			Concept c2 = graph.getConcept(cid2);
			// A coref link is written only when both concepts have the same color. Both ids must
			// resolve to concepts of this graph, because getColor is called on each result.
			if (c1.getColor() == c2.getColor()) {
				Element elem = addElement(graph_elem, "link");
				elem.setAttribute("type", "coref");
				elem.setAttribute("cid1", cid1);
				elem.setAttribute("cid2", cid2);
			}
		}

		return graph_elem;
	}
}
