/*
 * Serializes a knowledge base, or parts of one such as a vocabulary, a graph set, a single graph
 * or a rule, into XML documents whose root element is cogxml. Each public write method builds a
 * fresh DOM Document through createDomDocument, adds the cogxml root, fills it with elements from
 * the create...Element builders and passes it to a writeDocument overload, which runs an indented
 * identity transform and closes the target writer or stream. The builders keep no state between
 * calls. Graphs reached from a root graph or rule by iteratorDeepFirstGraphs are written flat as
 * sibling graph elements, and concepts refer to their nested graphs by id through nesting
 * elements. The for_cogitant flag makes the vocabulary use ids as labels and drop translations,
 * positions, colours, dimensions and modules, and makes graphs omit markers that start with "*".
 */
package fr.prineno.graphik.cogcore.core.io;

import fr.prineno.graphik.cogcore.core.model.BannedTypes;
import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogcore.core.model.CREdge;
import fr.prineno.graphik.cogcore.core.model.CgObject;
import fr.prineno.graphik.cogcore.core.model.Concept;
import fr.prineno.graphik.cogcore.core.model.DefaultRule;
import fr.prineno.graphik.cogcore.core.model.GraphSet;
import fr.prineno.graphik.cogcore.core.model.IEdge;
import fr.prineno.graphik.cogcore.core.model.KnowledgeBase;
import fr.prineno.graphik.cogcore.core.model.Module;
import fr.prineno.graphik.cogcore.core.model.Relation;
import fr.prineno.graphik.cogcore.core.model.Rule;
import fr.prineno.graphik.cogcore.core.model.RuleSet;
import fr.prineno.graphik.cogcore.core.model.Script;
import fr.prineno.graphik.cogcore.core.model.Vocabulary;
import fr.prineno.graphik.cogcore.core.util.IDBuilder;

import java.awt.Color;
import java.awt.Point;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.HashMap;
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

public class CogxmlWriter {

	/**
	 * Builds an empty DOM document through the default JAXP builder factory. It returns null when
	 * the factory cannot configure a builder.
	 */
	public static Document createDomDocument() {

		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			return builder.newDocument();
		} catch (ParserConfigurationException e) {
			return null;
		}
	}

	/**
	 * Creates the child in the parent's own document, appends it as the last child and returns it,
	 * so calls can nest. For example, addElement(addElement(rule, "hypt"), "graph") yields
	 * rule/hypt/graph and returns the inner graph element.
	 */
	public static Element addElement(Element parent, String tagName) {
		Element elem = parent.getOwnerDocument().createElement(tagName);
		parent.appendChild(elem);
		return elem;
	}

	/**
	 * Uses UTF-8 and indentation. The overload closes the stream once the transform returns
	 * normally.
	 */
	public static void writeDocument(Document doc, OutputStream out) throws Exception {
		writeDocument(doc, out, "UTF-8", true);
	}

	/**
	 * Same defaults for a character writer. The overload closes the writer whether or not the
	 * transform succeeds.
	 */
	public static void writeDocument(Document doc, Writer writer) throws Exception {
		writeDocument(doc, writer, "UTF-8", true);
	}

	/**
	 * The output properties are read, changed and set back, so the transformer keeps its other
	 * defaults while gaining the encoding declaration and indentation.
	 */
	public static void writeDocument(Document doc, Writer writer, String encoding, boolean pretty) throws Exception {
		DOMSource domSource = new DOMSource(doc);
		StreamResult result = new StreamResult(writer);
		TransformerFactory tf = TransformerFactory.newInstance();
		Transformer transformer = tf.newTransformer();
		Properties p = transformer.getOutputProperties();
		p.setProperty(OutputKeys.ENCODING, encoding);
		p.setProperty(OutputKeys.INDENT, "yes");
		transformer.setOutputProperties(p);
		try {
			transformer.transform(domSource, result);
		} finally {
			// The writer is closed after the transform, even a failed one, so callers cannot write
			// to it again. The encoding only sets the XML declaration here; the writer's own
			// charset decides the bytes and must match it.
			writer.close();
		}
	}

	/**
	 * Wraps the stream in an OutputStreamWriter of the same encoding, so the bytes match the
	 * declared encoding. An unknown encoding name throws here, before anything is written.
	 */
	public static void writeDocument(Document doc, OutputStream out, String encoding, boolean pretty)
			throws Exception {
		DOMSource domSource = new DOMSource(doc);
		BufferedWriter bout = new BufferedWriter(new OutputStreamWriter(out, encoding));
		StreamResult result = new StreamResult(bout);
		TransformerFactory tf = TransformerFactory.newInstance();
		Transformer transformer = tf.newTransformer();
		Properties p = transformer.getOutputProperties();
		p.setProperty(OutputKeys.ENCODING, encoding);
		p.setProperty(OutputKeys.INDENT, "yes");
		transformer.setOutputProperties(p);
		transformer.transform(domSource, result);
		// Closing the buffered writer flushes it and also closes the caller's stream. This line is
		// reached only when the transform returns normally.
		bout.close();
	}

	/**
	 * Writes a whole knowledge base to a file in a fixed element order: namespaces, scripts,
	 * support, computedRelationTypes, localeTypes with the fact graphs, the other graph sets, and
	 * then rules, default rules and positive constraints. The privileged language chooses the
	 * label written for each multilingual vocabulary type.
	 */
	public static void write(File file, KnowledgeBase kb, String privileged_language) throws Exception {
		Document newdoc = createDomDocument();
		Element root = newdoc.createElement("cogxml");
		newdoc.appendChild(root);

		// One namespace element is written per prefix, whose name attribute is the value kb.getNS
		// gives for that prefix.
		Iterator<String> itNS = kb.iteratorNSPrefix();
		while (itNS.hasNext()) {
			String prefix = itNS.next();
			Element nsElement = addElement(root, "namespace");
			nsElement.setAttribute("prefix", prefix);
			nsElement.setAttribute("name", kb.getNS(prefix));
		}

		// The scripts container is written only when there is at least one script. A script with
		// no set has no set attribute.
		if (kb.getScripts().size() > 0) {
			Element scriptRoot = CogxmlWriter.addElement(root, "scripts");
			for (Script script : kb.getScripts()) {
				Element scriptElem = CogxmlWriter.addElement(scriptRoot, "script");
				scriptElem.setAttribute("id", script.getId());
				scriptElem.setAttribute("name", script.getName());
				String set = script.getSet();
				if (set != null)
					scriptElem.setAttribute("set", set);
				scriptElem.setTextContent(script.getText());
			}
		}

		// The vocabulary is written with type positions but without colours; this follows from the
		// defaults of the four-argument createSupportElement.
		Element voc = createSupportElement(newdoc, kb.getVocabulary(), privileged_language, kb.getPrefixMapping());
		root.appendChild(voc);

		// Computed relation type scripts carry id, name and text, but no set attribute.
		if (kb.getRTScripts().size() > 0) {
			Element scriptRoot = CogxmlWriter.addElement(root, "computedRelationTypes");
			for (Script script : kb.getRTScripts()) {
				Element scriptElem = CogxmlWriter.addElement(scriptRoot, "script");
				scriptElem.setAttribute("id", script.getId());
				scriptElem.setAttribute("name", script.getName());
				scriptElem.setTextContent(script.getText());
			}
		}

		// The undefined vocabulary is written as localeTypes only when a fact graph set exists and
		// only when that vocabulary is not null. It comes before the fact graphs.
		if (kb.getFactGraphSet() != null) {
			Element undefTypeElem = createLocaleTypesElement(newdoc, kb.getVocabulary().getUndefined(),
					privileged_language, kb.getPrefixMapping());
			if (undefTypeElem != null)
				root.appendChild(undefTypeElem);

			createGraphSetElements(newdoc, root, kb.getFactGraphSet(), false, true);
		}

		// Any of these sets may be null, in which case createGraphSetElements writes nothing for
		// it.
		createGraphSetElements(newdoc, root, kb.getQueryGraphSet(), false, true);
		createGraphSetElements(newdoc, root, kb.getPrototypicGraphSet(), false, true);
		createGraphSetElements(newdoc, root, kb.getPatternGraphSet(), false, true);
		createGraphSetElements(newdoc, root, kb.getNConstraintGraphSet(), false, true);
		createGraphSetElements(newdoc, root, kb.getIndividualGraphSet(), false, true);
		// Every value must be a Rule for this cast. The deep-first walk yields the rule itself,
		// written as a rule element, and the graphs nested in its concepts. Those are written as
		// plain graph elements with the rule as root, so their coreference classes are looked up
		// in the rule.
		for (CGraph g : kb.getRuleSet().values()) {
			Rule rule = (Rule) g;

			Iterator<CGraph> itg = rule.iteratorDeepFirstGraphs();
			while (itg.hasNext()) {
				CGraph graph = itg.next();
				if (graph == rule) {
					Element rule_elem = createRuleElement(newdoc, rule);
					root.appendChild(rule_elem);
				} else {
					Element graph_elem = createGraphElement(newdoc, graph, rule, false, true);
					root.appendChild(graph_elem);
				}
			}
		}

		// The walk is the same as for plain rules, but every value must be a DefaultRule, because
		// the rule branch casts to DefaultRule.
		for (CGraph g : kb.getDefaultRuleSet().values()) {
			Rule rule = (Rule) g;

			Iterator<CGraph> itg = rule.iteratorDeepFirstGraphs();
			while (itg.hasNext()) {
				CGraph graph = itg.next();
				if (graph == rule) {
					Element rule_elem = createDefaultRuleElement(newdoc, (DefaultRule) rule);
					root.appendChild(rule_elem);
				} else {
					Element graph_elem = createGraphElement(newdoc, graph, rule, false, true);
					root.appendChild(graph_elem);
				}
			}
		}

		// Positive constraints are stored as rules and are written exactly like plain rules, with
		// hypt and conc parts.
		for (CGraph g : kb.getPConstraintGraphSet().values()) {
			Rule rule = (Rule) g;

			Iterator<CGraph> itg = rule.iteratorDeepFirstGraphs();
			while (itg.hasNext()) {
				CGraph graph = itg.next();
				if (graph == rule) {
					Element rule_elem = createRuleElement(newdoc, rule);
					root.appendChild(rule_elem);
				} else {
					Element graph_elem = createGraphElement(newdoc, graph, rule, false, true);
					root.appendChild(graph_elem);
				}
			}
		}

		// writeDocument closes the file stream once the document is written; the finally closes it
		// when the writing fails.
		FileOutputStream fos = new FileOutputStream(file.getPath());
		try {
			CogxmlWriter.writeDocument(newdoc, fos);
		} finally {
			fos.close();
		}
	}

	/**
	 * Ecriture de la hiérarchie des concepts et relations seulement (vocabulaire)
	 * 
	 * @param out
	 * @param vocabulary
	 * @param for_cogitant
	 * @param privileged_language
	 * @throws Exception
	 */
	public static void writeVocabulary(Writer out, Vocabulary vocabulary, boolean for_cogitant,
			String privileged_language, boolean savePosition, boolean saveColor) throws Exception {
		// The caller's savePosition and saveColor flags pass straight through to the support
		// element. The writer is closed once the document is written, so it cannot be used again
		// afterwards.
		Document newdoc = createDomDocument();
		Element root = newdoc.createElement("cogxml");
		newdoc.appendChild(root);

		Element voc = createSupportElement(newdoc, "support", vocabulary, for_cogitant, privileged_language,
				savePosition, saveColor, new HashMap<String, String>());
		root.appendChild(voc);
		writeDocument(newdoc, out);
	}

	/**
	 * A null set writes nothing. Each root graph is expanded together with its nested graphs, and
	 * all of them are appended directly under root.
	 */
	public static void createGraphSetElements(Document doc, Element root, GraphSet graphset, boolean for_cogitant,
			boolean save_position) {
		if (graphset == null)
			return;

		Iterator<CGraph> itRootGraphs = graphset.iteratorGraphs();
		while (itRootGraphs.hasNext()) {
			CGraph rootGraph = itRootGraphs.next();
			createGraphElements(doc, root, rootGraph, for_cogitant, save_position);
		}
	}

	/**
	 * The starting graph and every graph the deep-first walk yields become sibling elements under
	 * root. Each one gets the starting graph as its root, so the coreference classes of its
	 * concepts come from the starting graph's coreferences.
	 */
	public static void createGraphElements(Document doc, Element root, CGraph graph, boolean for_cogitant,
			boolean save_position) {
		Iterator<CGraph> itg = graph.iteratorDeepFirstGraphs();
		while (itg.hasNext()) {
			CGraph g = itg.next();
			Element graph_elem = createGraphElement(doc, g, graph, for_cogitant, save_position);
			root.appendChild(graph_elem);
		}
	}

	/**
	 * Opens the file as UTF-8 text for the writer overload, which closes it after writing. Graphs
	 * are written with for_cogitant set to false.
	 */
	public static void writeGraphSet(File file, GraphSet graphSet, String privileged_language, boolean savePosition)
			throws Exception {
		Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
		writeGraphSet(out, graphSet, false, privileged_language, savePosition);
	}

	/**
	 * Returns null when there is no undefined vocabulary, so the caller can skip the element.
	 * Otherwise the vocabulary is written under the tag localeTypes, without positions or colours.
	 */
	public static Element createLocaleTypesElement(Document doc, Vocabulary undefinedVoc, String privileged_language,
			HashMap<String, String> prefixMapping) {
		if (undefinedVoc == null)
			return null;
		return createSupportElement(doc, "localeTypes", undefinedVoc, false, privileged_language, false,
				prefixMapping);
	}

	/**
	 * A RuleSet is written rule by rule, choosing the element type by each rule's nature. Any
	 * other set is written as graphs together with their nested graphs.
	 */
	public static void writeGraphSet(Writer out, GraphSet graphSet, boolean for_cogitant, String privileged_language,
			boolean savePosition) throws Exception {
		Document newdoc = createDomDocument();
		Element root = newdoc.createElement("cogxml");
		newdoc.appendChild(root);

		if (graphSet instanceof RuleSet) // sauvegarde des rules seules
		{
			for (CGraph g : graphSet.values()) {
				Rule rule = (Rule) g;

				Iterator<CGraph> itg = rule.iteratorDeepFirstGraphs();
				while (itg.hasNext()) {
					CGraph graph = itg.next();
					if (graph == rule) {
						Element rule_elem;

						// A rule of nature "default_rule" must be a DefaultRule instance, or this
						// cast fails.
						if ("default_rule".equals(rule.getNature())) {
							rule_elem = createDefaultRuleElement(newdoc, (DefaultRule) rule);
						} else {
							rule_elem = createRuleElement(newdoc, rule);
						}
						root.appendChild(rule_elem);
					} else {
						Element graph_elem = createGraphElement(newdoc, graph, rule, for_cogitant, savePosition);
						root.appendChild(graph_elem);
					}
				}
			}
		} else // sauvegarde de graphes seuls (include hierarchical graph and nested graphs)
		{
			createGraphSetElements(newdoc, root, graphSet, for_cogitant, savePosition);
		}

		writeDocument(newdoc, out);
	}

	/**
	 * Writes a default rule as hypt, conc and justif parts, each holding one graph element whose
	 * id is derived from the rule id. For example, rule "r1" gives "r1_hypt", "r1_conc" and
	 * "r1_justif". Nature, set and label go only on the hypothesis graph, and conPts collects the
	 * frontier couples.
	 */
	public static Element createDefaultRuleElement(Document doc, DefaultRule rule) {
		String ruleId = rule.getId();
		Element rule_elem = doc.createElement("defaultRule");
		rule_elem.setAttribute("id", ruleId);

		Element hypt_elem = addElement(addElement(rule_elem, "hypt"), "graph");
		Element conc_elem = addElement(addElement(rule_elem, "conc"), "graph");
		Element justif_elem = addElement(addElement(rule_elem, "justif"), "graph");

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
			// A concept goes to the conclusion if it is marked so, to the justification if it is
			// neither conclusion nor hypothesis, and to the hypothesis otherwise. Only
			// justification concepts record their colour.
			if (concept.isConclusion()) {
				concept_elem = addElement(conc_elem, "concept");
				concept_elem.setAttribute("id", concept.getId());
			} else if (!concept.isHypothesis()) {
				concept_elem = addElement(justif_elem, "concept");
				concept_elem.setAttribute("id", concept.getId());
				concept_elem.setAttribute("color", "" + concept.getColor());
			} else {
				concept_elem = addElement(hypt_elem, "concept");
				concept_elem.setAttribute("id", concept.getId());

				// A hypothesis concept may have several frontier concepts. Each one gives a couple
				// whose idC1 is this concept. A null set gives no couples.
				Set<String> frontierIds = rule.getFrontierOf(concept.getId());
				if (frontierIds != null) {
					for (String frontierId : frontierIds) {
						Element el = addElement(couple_elem, "couple");
						el.setAttribute("idC1", concept.getId());
						el.setAttribute("idC2", frontierId);
					}
				}
			}

			// A single type goes in the idType attribute. Zero types or several types become type
			// children instead, so a concept with no type gets neither.
			String[] types = concept.getType();
			if (types.length == 1) {
				concept_elem.setAttribute("idType", types[0]);
			} else {
				for (String type : types) {
					addElement(concept_elem, "type").setAttribute("id", type);
				}
			}

			// A generic literal is marked genericvalue and has no value child. A non-generic
			// literal gets its value as text. idDatatype is written for every literal, and is
			// empty when no datatype is set. A generic non-literal concept gets no referent
			// attribute.
			if (concept.isLiteral()) {
				if (concept.isGeneric()) {
					concept_elem.setAttribute("referent", "genericvalue");
				} else {
					concept_elem.setAttribute("referent", "value");
					addElement(concept_elem, "value").setTextContent(concept.getValue().toString());
				}
				String datatype = "";
				if (concept.getDataType() != null) {
					datatype = concept.getDataType();
				}
				concept_elem.setAttribute("idDatatype", datatype);
			} else {
				if (!concept.isGeneric()) {
					concept_elem.setAttribute("referent", "individual");
					concept_elem.setAttribute("idMarker", concept.getIndividual());
				}
			}

			// The coreference class comes from the rule's own coreferences.
			String corefClass = rule.getCoreferences().getCorefClass(concept.getId());
			if (corefClass != null)
				concept_elem.setAttribute("coreferenceClass", corefClass);

			// A position with any negative coordinate, such as (-1, 40), is left out entirely.
			Point p = concept.getPosition();
			if (p.x >= 0 && p.y >= 0) {
				concept_elem.setAttribute("x", "" + p.x);
				concept_elem.setAttribute("y", "" + p.y);
			}

			// Only a reference to each nested graph is written here, with its id and its types.
			// The nested graph's content is written as a separate graph element by the deep-first
			// walks of the callers.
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
						addElement(nesting_elem, "type").setAttribute("id", gtype);
					}
				}
			}
		}

		Iterator<Relation> itr = rule.iteratorRelation();
		while (itr.hasNext()) {
			Relation relation = itr.next();

			Element relation_elem;
			// Relations are split among the three parts by the same test used for concepts. Only
			// justification relations carry their colour.
			if (relation.isConclusion()) {
				relation_elem = addElement(conc_elem, "relation");
				relation_elem.setAttribute("id", relation.getId());
			} else if (!relation.isHypothesis()) {
				relation_elem = addElement(justif_elem, "relation");
				relation_elem.setAttribute("id", relation.getId());
				relation_elem.setAttribute("color", "" + relation.getColor());
			} else {
				relation_elem = addElement(hypt_elem, "relation");
				relation_elem.setAttribute("id", relation.getId());
			}

			String[] types = relation.getType();
			if (types.length == 1) {
				relation_elem.setAttribute("idType", types[0]);
			} else {
				for (String type : types) {
					addElement(relation_elem, "type").setAttribute("id", type);
				}
			}

			Point p = relation.getPosition();
			if (p.x >= 0 && p.y >= 0) {
				relation_elem.setAttribute("x", "" + p.x);
				relation_elem.setAttribute("y", "" + p.y);
			}
			if (relation.isScripted())
				relation_elem.setAttribute("scripted", "true");
		}

		Iterator<CREdge> ite = rule.iteratorEdge();
		while (ite.hasNext()) {
			CREdge edge = ite.next();
			CgObject c = null;
			CgObject r = null;

			// An edge can be stored either way round. If the source is not a concept of the rule,
			// the source is taken as the relation and the target as the concept.
			c = rule.getConcept(edge.getSource());
			if (c == null) {
				r = rule.getRelation(edge.getSource());
				c = rule.getConcept(edge.getTarget());
			} else
				r = rule.getRelation(edge.getTarget());

			// An edge is written only when both ends are found and their conclusion flags agree,
			// and it is placed by the concept's part. For example, a hypothesis relation linked to
			// a justification concept has isConclusion false on both ends, so the edge is written
			// and goes into justif.
			if (r != null && c != null && ((Relation) r).isConclusion() == ((Concept) c).isConclusion()) {
				Element el = ((Concept) c).isConclusion() ? conc_elem
						: ((Concept) c).isHypothesis() ? hypt_elem : justif_elem;
				Element elem = addElement(el, "edge");
				// The label is the edge's order number, which is the argument position of the
				// concept in the relation.
				elem.setAttribute("label", "" + edge.getNumOrder());
				elem.setAttribute("rid", r.getId());
				elem.setAttribute("cid", c.getId());
			}
		}

		// A script is written only when its text is not blank. It is placed directly under the
		// rule element, not inside one of the parts.
		Script script = rule.getScript();
		if (script != null && script.getText().trim().length() > 0) {
			Element scriptElem = CogxmlWriter.addElement(rule_elem, "script");
			scriptElem.setAttribute("id", script.getId());
			scriptElem.setAttribute("name", script.getName());
			String set2 = script.getSet();
			if (set2 != null)
				scriptElem.setAttribute("set", set2);
			scriptElem.setTextContent(script.getText());
		}

		for (IEdge edge : rule.getCoreferences().edgeSet()) {
			String cid1 = edge.getSource();
			String cid2 = edge.getTarget();

			Concept c1 = rule.getConcept(cid1);
			Concept c2 = rule.getConcept(cid2);

			// As in plain rules, only same-colour coreferences between concepts of the rule itself
			// are linked, placed by the first concept's part, justification included.
			if (c1 != null && c2 != null && c1.getColor() == c2.getColor()) {
				Element parent = c1.isConclusion() ? conc_elem : c1.isHypothesis() ? hypt_elem : justif_elem;
				Element elem = addElement(parent, "link");
				elem.setAttribute("type", "coref");
				elem.setAttribute("cid1", cid1);
				elem.setAttribute("cid2", cid2);
			}
		}
		return rule_elem;
	}

	/**
	 * Writes the graph and its nested graphs with for_cogitant set to true, so markers that start
	 * with "*" are omitted. The writer is closed afterwards.
	 */
	public static void writeGraphForCogitant(Writer out, CGraph graph) throws Exception {
		Document newdoc = createDomDocument();
		Element root = newdoc.createElement("cogxml");
		newdoc.appendChild(root);
		createGraphElements(newdoc, root, graph, true, false);
		writeDocument(newdoc, out);
	}

	/**
	 * Writes only this graph, using itself as its coreference root. Its nested graphs are
	 * referenced by nesting elements but are not written.
	 */
	public static void writeGraph(Writer out, CGraph graph, GraphSet graphSet, String privileged_language)
			throws Exception {
		Document newdoc = createDomDocument();
		Element root = newdoc.createElement("cogxml");
		newdoc.appendChild(root);

		Element graph_elem = createGraphElement(newdoc, graph, graph, false, true);
		root.appendChild(graph_elem);

		CogxmlWriter.writeDocument(newdoc, out);
	}

	/**
	 * Writes only the rule element. Graphs nested in its concepts are referenced, but their
	 * content is not added.
	 */
	public static void writeRule(Writer out, Rule rule) throws Exception {
		Document newdoc = createDomDocument();
		Element root = newdoc.createElement("cogxml");
		newdoc.appendChild(root);

		Element graph_elem = createRuleElement(newdoc, rule);
		root.appendChild(graph_elem);

		CogxmlWriter.writeDocument(newdoc, out);
	}

	/**
	 * Builds a minimal starting document and returns it as UTF-8 bytes. It contains a cogui
	 * namespace, a vocabulary with one Top concept type, an optional relation type, one nesting
	 * type, an empty conformity and one empty fact graph. Each type id comes from
	 * IDBuilder.generate with its own prefix.
	 */
	public static byte[] writeNew(String language, boolean withRelation) throws Exception {
		Document newdoc = createDomDocument();
		Element root = newdoc.createElement("cogxml");
		newdoc.appendChild(root);

		Element nsElement = addElement(root, "namespace");
		nsElement.setAttribute("prefix", "cogui");
		nsElement.setAttribute("name", "http://www.prineno.fr/cogui#");

		Element voc = addElement(root, "support");
		voc.setAttribute("name", "vocabulary");
		Element elem = addElement(addElement(voc, "conceptTypes"), "ctype");
		// The Top id is kept so the relation signature can name it twice, giving two arguments
		// that are both of type Top.
		String idTop = IDBuilder.generate("_ct", false);
		elem.setAttribute("id", idTop);
		elem.setAttribute("label", "Top");
		elem.setAttribute("namespace", "cogui");

		Element transElem = addElement(elem, "translation");
		transElem.setAttribute("lang", language);
		transElem.setAttribute("label", "Top");
		transElem.setAttribute("descr", "");

		Element rtElem = addElement(voc, "relationTypes");
		// Without withRelation, the relationTypes container is still written, but it stays empty.
		if (withRelation) {
			elem = addElement(rtElem, "rtype");
			elem.setAttribute("id", IDBuilder.generate("_rt", false));
			elem.setAttribute("label", "link");
			elem.setAttribute("namespace", "cogui");
			elem.setAttribute("idSignature", idTop + " " + idTop);

			transElem = addElement(elem, "translation");
			transElem.setAttribute("lang", language);
			transElem.setAttribute("label", "link");
			transElem.setAttribute("descr", "");
		}

		elem = addElement(addElement(voc, "nestingTypes"), "ntype");
		elem.setAttribute("id", IDBuilder.generate("_nt", false));
		elem.setAttribute("label", "Nesting");
		elem.setAttribute("namespace", "cogui");

		transElem = addElement(elem, "translation");
		transElem.setAttribute("lang", language);
		transElem.setAttribute("label", "Nesting");
		transElem.setAttribute("descr", "");

		addElement(voc, "conformity");

		Element graph_elem = addElement(root, "graph");
		graph_elem.setAttribute("id", "fact_1");
		graph_elem.setAttribute("nature", "fact");
		graph_elem.setAttribute("set", "set1");
		// an empty name: the project tree and the graph label lookups need one
		graph_elem.setAttribute("label", "");

		// Closing a ByteArrayOutputStream has no effect, so its bytes can still be read after
		// writeDocument has closed it.
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		writeDocument(newdoc, out);

		return out.toByteArray();
	}

	/**
	 * The short form used for whole knowledge bases: the tag is support, labels and translations
	 * are kept, positions are saved and colours are not.
	 */
	public static Element createSupportElement(Document doc, Vocabulary vocabulary, String privileged_language,
			HashMap<String, String> prefixMapping) {
		return createSupportElement(doc, "support", vocabulary, false, privileged_language, true, false, prefixMapping);
	}

	/**
	 * Same as the full form, with colours turned off.
	 */
	public static Element createSupportElement(Document doc, String tagName, Vocabulary vocabulary,
			boolean for_cogitant, String privilegedLanguage, boolean savePosition, HashMap<String, String> prefixMapping) {
		return createSupportElement(doc, tagName, vocabulary, for_cogitant, privilegedLanguage, savePosition, false,
				prefixMapping);
	}

	/**
	 * Writes the vocabulary under the given tag in this order: concept types, relation types and
	 * nesting types, each followed by its order edges, then the conformity markers, the banned
	 * types and, unless for_cogitant is set, the modules. The name attribute holds the vocabulary
	 * id.
	 */
	public static Element createSupportElement(Document doc, String tagName, Vocabulary vocabulary,
			boolean for_cogitant, String privilegedLanguage, boolean savePosition, boolean saveColor,
			HashMap<String, String> prefixMapping) {
		Element support_elem = doc.createElement(tagName);
		support_elem.setAttribute("name", vocabulary.getId());

		// 1. sauvegarde hierarchies de type
		Element conceptTypes = addElement(support_elem, "conceptTypes");
		Iterator<String> i = vocabulary.iteratorConceptTypes();
		while (i.hasNext()) {
			String ct = i.next();
			Element ct_elem = addElement(conceptTypes, "ctype");
			ct_elem.setAttribute("id", ct);

			// Label
			if (for_cogitant)
				ct_elem.setAttribute("label", ct);
			else
			{
				// In a multilingual vocabulary, the label is the one in the privileged language,
				// falling back to the default label when that is null or empty. A single-language
				// vocabulary uses the default label.
				if (vocabulary.isMultilingual()) {
					String s = vocabulary.getConceptTypeLabel(ct, privilegedLanguage);
					if (s == null || s.length() == 0)
						ct_elem.setAttribute("label", vocabulary.getConceptTypeTranslator().getDefaultLabel(ct));
					else
						ct_elem.setAttribute("label", s);
				} else {
					ct_elem.setAttribute("label", vocabulary.getConceptTypeTranslator().getDefaultLabel(ct));
				}
			}

			// Namespace
			ct_elem.setAttribute("namespace", vocabulary.getConceptTypeNameSpace(ct));

			// A position is saved only when asked, not for cogitant, and only when the type has
			// one.
			if (savePosition && !for_cogitant) {
				Point p = vocabulary.getConceptTypePosition(ct);
				if (p != null) {
					ct_elem.setAttribute("x", "" + p.x);
					ct_elem.setAttribute("y", "" + p.y);
				}
			}
			// getRGB packs alpha into the top byte. For an opaque colour the hex string has eight
			// digits, and dropping the first two leaves RRGGBB. For example, opaque red gives
			// "ffff0000", then "FFFF0000", and finally "#FF0000".
			if (saveColor && !for_cogitant) {
				Color c = vocabulary.getConceptTypeColor(ct);
				if (c != null) {
					ct_elem.setAttribute("color", "#" + Integer.toHexString(c.getRGB()).toUpperCase().substring(2));
				}
			}

			// For cogitant, the translation children are skipped and the loop moves on to the next
			// type.
			if (for_cogitant)
				continue;

			String[] langs = vocabulary.getConceptTypeTranslations(ct);
			for (String lang : langs) {
				Element translationElem = addElement(ct_elem, "translation");
				translationElem.setAttribute("lang", lang);
				translationElem.setAttribute("label", vocabulary.getConceptTypeLabel(ct, lang));
				translationElem.setAttribute("descr", vocabulary.getConceptTypeDescription(ct, lang));
			}

		}
		// Each edge of the concept type hierarchy becomes an order element with its source as id1
		// and its target as id2. These come after all the ctype elements.
		for (IEdge edge : vocabulary.getConceptTypeHierarchy().edgeSet()) {
			Element elem = addElement(conceptTypes, "order");
			elem.setAttribute("id1", edge.getSource());
			elem.setAttribute("id2", edge.getTarget());
		}

		// 2. sauvergarde hiérarchie des relations
		Element relationTypes = addElement(support_elem, "relationTypes");
		i = vocabulary.iteratorRelationTypes();
		while (i.hasNext()) {
			String rt = i.next();
			Element rt_elem = addElement(relationTypes, "rtype");
			rt_elem.setAttribute("id", rt);

			// Labels
			if (for_cogitant)
				rt_elem.setAttribute("label", rt);
			else {
				// Unlike concept and nesting types, relation labels are looked up in the
				// privileged language whether or not the vocabulary is multilingual, with the same
				// fallback to the default label.
				String s = vocabulary.getRelationTypeLabel(rt, privilegedLanguage);
				if (s == null || s.length() == 0)
					rt_elem.setAttribute("label", vocabulary.getRelationTypeTranslator().getDefaultLabel(rt));
				else
					rt_elem.setAttribute("label", s);
			}

			// Signature
			List<String[]> csign = vocabulary.getConjunctiveSignature(rt);
			String s = "";
			for (String[] s3 : csign) {
				String conjunctiveCType = "";
				for (int j = 0; j < s3.length; j++) {
					if (j > 0)
						conjunctiveCType += ";";
					conjunctiveCType += s3[j];
				}
				s += conjunctiveCType + " ";
			}
			rt_elem.setAttribute("idSignature", s.trim());

			// Position
			if (savePosition && !for_cogitant) {
				Point p = vocabulary.getRelationTypePosition(rt);
				if (p != null) {
					rt_elem.setAttribute("x", "" + p.x);
					rt_elem.setAttribute("y", "" + p.y);
				}
			}

			// Namespace
			rt_elem.setAttribute("namespace", vocabulary.getRelationTypeNameSpace(rt));

			// Color
			if (saveColor && !for_cogitant) {
				Color c = vocabulary.getRelationTypeColor(rt);
				if (c != null) {
					rt_elem.setAttribute("color", "#" + Integer.toHexString(c.getRGB()).toUpperCase().substring(2));
				}
			}

			// Translations
			if (for_cogitant)
				continue;

			String[] langs = vocabulary.getRelationTypeTranslations(rt);
			for (String lang : langs) {
				Element translationElem = addElement(rt_elem, "translation");
				translationElem.setAttribute("lang", lang);
				translationElem.setAttribute("label", vocabulary.getRelationTypeLabel(rt, lang));
				translationElem.setAttribute("descr", vocabulary.getRelationTypeDescription(rt, lang));
			}
		}
		for (IEdge edge : vocabulary.getRelationTypeHierarchy().edgeSet()) {
			Element elem = addElement(relationTypes, "order");
			elem.setAttribute("id1", edge.getSource());
			elem.setAttribute("id2", edge.getTarget());
		}

		// 3. sauvergarde hiérarchie des ntypes
		Element nestingTypes = addElement(support_elem, "nestingTypes");
		i = vocabulary.iteratorNestingTypes();
		while (i.hasNext()) {
			String nt = i.next();
			Element nt_elem = addElement(nestingTypes, "ntype");
			nt_elem.setAttribute("id", nt);

			// Label
			if (for_cogitant)
				nt_elem.setAttribute("label", nt);
			else {
				if (vocabulary.isMultilingual()) {
					String s = vocabulary.getNestingTypeLabel(nt, privilegedLanguage);
					if (s == null || s.length() == 0)
						nt_elem.setAttribute("label", vocabulary.getNestingTypeTranslator().getDefaultLabel(nt));
					else
						nt_elem.setAttribute("label", s);
				} else {
					nt_elem.setAttribute("label", vocabulary.getNestingTypeTranslator().getDefaultLabel(nt));
				}
			}

			// Position
			if (savePosition && !for_cogitant) {
				Point p = vocabulary.getNestingTypePosition(nt);
				if (p != null) {
					nt_elem.setAttribute("x", "" + p.x);
					nt_elem.setAttribute("y", "" + p.y);
				}
			}

			// A non-empty dimension of a nesting type is written as its module attribute.
			if (!for_cogitant) {
				String dim = vocabulary.getDimension(nt);
				if (dim != null && dim.length() > 0)
					nt_elem.setAttribute("module", dim);
			}

			// Translations
			if (for_cogitant)
				continue;

			String[] langs = vocabulary.getNestingTypeTranslations(nt);
			for (String lang : langs) {
				Element translationElem = addElement(nt_elem, "translation");
				translationElem.setAttribute("lang", lang);
				translationElem.setAttribute("label", vocabulary.getNestingTypeLabel(nt, lang));
				translationElem.setAttribute("descr", vocabulary.getNestingTypeDescription(nt, lang));
			}
		}
		for (IEdge edge : vocabulary.getNestingTypeHierarchy().edgeSet()) {
			Element elem = addElement(nestingTypes, "order");
			elem.setAttribute("id1", edge.getSource());
			elem.setAttribute("id2", edge.getTarget());
		}

		// 3. sauvergarde conformity relation
		Element conformity = addElement(support_elem, "conformity");
		// Every individual becomes a marker element. For cogitant its label is its id; otherwise
		// the label is the translator's default label.
		Iterator<String> itIndiv = vocabulary.iteratorIndividuals();
		while (itIndiv.hasNext()) {
			String indiv = itIndiv.next();
			Element markerElem = addElement(conformity, "marker");
			markerElem.setAttribute("id", indiv);
			if (!for_cogitant) {
				markerElem.setAttribute("label", vocabulary.getIndividualTranslator().getDefaultLabel(indiv));
			} else {
				markerElem.setAttribute("label", indiv);
			}
			String indivType = vocabulary.getIndividualType(indiv);
			// An untyped marker prints a message to standard output and is still written, but
			// without an idType attribute.
			if (indivType == null) {
				System.out.println("marker id=" + indiv + " untyped");
				continue;
			}
			markerElem.setAttribute("idType", indivType);
		}

		// 3. sauvergarde bannedTypes
		BannedTypes bannedTypes = vocabulary.getBannedTypes();
		// Banned types are written only when there is at least one set. Each set becomes a
		// bannedType element, and because it is a TreeSet its type ids come out in sorted order.
		if (bannedTypes != null && bannedTypes.bannedTypeSize() > 0) {
			Element bannedTypesElt = addElement(support_elem, "bannedTypes");
			Iterator<TreeSet<String>> btIt = bannedTypes.getBannedTypesIterator();
			while (btIt.hasNext()) {
				TreeSet<String> bannedType = btIt.next();
				Element bannedTypeElt = addElement(bannedTypesElt, "bannedType");
				for (String object : bannedType) {
					addElement(bannedTypeElt, "type").setAttribute("id", object);
				}
			}
		}

		// Modules
		if (!for_cogitant) {
			// Every module gets all three containers, even empty ones. Ids that are no longer
			// types of the vocabulary are skipped.
			Element modules = addElement(support_elem, "modules");

			Iterator<Module> itModule = vocabulary.iteratorModules();
			while (itModule.hasNext()) {
				Module module = itModule.next();
				Element moduleElem = addElement(modules, "module");
				moduleElem.setAttribute("id", module.getId());
				moduleElem.setAttribute("label", vocabulary.getModuleTranslator().getDefaultLabel(module.getId()));

				// Concept types
				Element ct_elem = addElement(moduleElem, "conceptTypes");
				String[] conceptsId = module.getConceptTypes();
				if (conceptsId.length > 0) {
					for (String id : conceptsId) {
						if (vocabulary.conceptTypeIdExist(id)) {
							Element concept_type_elem = addElement(ct_elem, "ctype");
							concept_type_elem.setAttribute("id", id);
						}
					}
				}

				// Relation types
				Element rt_elem = addElement(moduleElem, "relationTypes");
				String[] relationsId = module.getRelationTypes();
				if (relationsId.length > 0) {
					for (String id : relationsId) {
						if (vocabulary.relationTypeIdExist(id)) {
							Element relation_type_elem = addElement(rt_elem, "rtype");
							relation_type_elem.setAttribute("id", id);
						}
					}
				}

				// Nestings types
				Element nt_elem = addElement(moduleElem, "nestingTypes");
				String[] nestingsId = module.getNestingTypes();
				if (nestingsId.length > 0) {
					for (String id : nestingsId) {
						if (vocabulary.nestingTypeIdExist(id)) {
							Element nesting_type_elem = addElement(nt_elem, "ntype");
							nesting_type_elem.setAttribute("id", id);
						}
					}
				}
			}
		}


		return support_elem;
	}

	/**
	 * Writes a plain rule as hypt and conc parts built like those of a default rule. It also
	 * writes variable names, a comment, and at most one conclusion couple per hypothesis concept.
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
			// Any concept not marked as a conclusion goes into the hypothesis, whatever
			// isHypothesis returns.
			if (concept.isConclusion()) {
				concept_elem = addElement(conc_elem, "concept");
				concept_elem.setAttribute("id", concept.getId());
			} else {
				concept_elem = addElement(hypt_elem, "concept");
				concept_elem.setAttribute("id", concept.getId());

				// The couple pairs a hypothesis concept with the conclusion concept that
				// getConclusionOf gives for it. No couple is written when that is null.
				String concId = rule.getConclusionOf(concept.getId());
				if (concId != null) {
					Element el = addElement(couple_elem, "couple");
					el.setAttribute("idC1", concept.getId());
					el.setAttribute("idC2", concId);
				}
			}

			String[] types = concept.getType();
			if (types.length == 1) {
				concept_elem.setAttribute("idType", types[0]);
			} else {
				for (String type : types) {
					addElement(concept_elem, "type").setAttribute("id", type);
				}
			}

			if (concept.isLiteral()) {
				if (concept.isGeneric()) {
					concept_elem.setAttribute("referent", "genericvalue");
				} else {
					concept_elem.setAttribute("referent", "value");
					addElement(concept_elem, "value").setTextContent(concept.getValue().toString());
				}
				String datatype = "";
				if (concept.getDataType() != null) {
					datatype = concept.getDataType();
				}
				concept_elem.setAttribute("idDatatype", datatype);
			} else {
				if (!concept.isGeneric()) {
					concept_elem.setAttribute("referent", "individual");
					concept_elem.setAttribute("idMarker", concept.getIndividual());
				}
			}

			// Variable names are trimmed before they are written, and blank ones are dropped.
			String varName = concept.getVariableName();
			if (varName != null && varName.trim().length() > 0) {
				concept_elem.setAttribute("name", varName.trim());
			}

			String corefClass = rule.getCoreferences().getCorefClass(concept.getId());
			if (corefClass != null)
				concept_elem.setAttribute("coreferenceClass", corefClass);

			Point p = concept.getPosition();
			if (p.x >= 0 && p.y >= 0) {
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
						addElement(nesting_elem, "type").setAttribute("id", gtype);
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
			if (types.length == 1) {
				relation_elem.setAttribute("idType", types[0]);
			} else {
				for (String type : types) {
					addElement(relation_elem, "type").setAttribute("id", type);
				}
			}

			String varName = relation.getVariableName();
			if (varName != null && varName.trim().length() > 0) {
				relation_elem.setAttribute("name", varName.trim());
			}

			Point p = relation.getPosition();
			if (p.x >= 0 && p.y >= 0) {
				relation_elem.setAttribute("x", "" + p.x);
				relation_elem.setAttribute("y", "" + p.y);
			}
			if (relation.isScripted())
				relation_elem.setAttribute("scripted", "true");
		}

		Iterator<CREdge> ite = rule.iteratorEdge();
		while (ite.hasNext()) {
			CREdge edge = ite.next();
			CgObject c = null;
			CgObject r = null;

			// As in default rules, the source is tried as a concept first; when it is not one, the
			// edge is read in reverse.
			c = rule.getConcept(edge.getSource());
			if (c == null) {
				r = rule.getRelation(edge.getSource());
				c = rule.getConcept(edge.getTarget());
			} else
				r = rule.getRelation(edge.getTarget());

			// Edges whose ends differ in conclusion flag are not written. For example, a
			// conclusion relation linked to a hypothesis concept is skipped here.
			if (r != null && c != null && ((Relation) r).isConclusion() == ((Concept) c).isConclusion()) {
				Element el = ((Concept) c).isConclusion() ? conc_elem : hypt_elem;
				Element elem = addElement(el, "edge");
				elem.setAttribute("label", "" + edge.getNumOrder());
				elem.setAttribute("rid", r.getId());
				elem.setAttribute("cid", c.getId());
			}
		}

		Script script = rule.getScript();
		if (script != null && script.getText().trim().length() > 0) {
			Element scriptElem = CogxmlWriter.addElement(rule_elem, "script");
			scriptElem.setAttribute("id", script.getId());
			scriptElem.setAttribute("name", script.getName());
			String set2 = script.getSet();
			if (set2 != null)
				scriptElem.setAttribute("set", set2);
			scriptElem.setTextContent(script.getText());
		}

		// A non-blank comment is written with lang "def", after the script.
		String comment = rule.getComment();
		if (comment != null && comment.trim().length() > 0) {
			Element commentElem = CogxmlWriter.addElement(rule_elem, "comment");
			commentElem.setAttribute("lang", "def");
			commentElem.setTextContent(comment);
		}

		for (IEdge edge : rule.getCoreferences().edgeSet()) {
			String cid1 = edge.getSource();
			String cid2 = edge.getTarget();

			Concept c1 = rule.getConcept(cid1);
			Concept c2 = rule.getConcept(cid2);

			// Coreference links between concepts of different colours are not written; an
			// equal-colour link goes into the part of its first concept. Links to concepts of
			// nested graphs are left to the nested graph's element.
			if (c1 != null && c2 != null && c1.getColor() == c2.getColor()) {
				Element parent = c1.isConclusion() ? conc_elem : hypt_elem;
				Element elem = addElement(parent, "link");
				elem.setAttribute("type", "coref");
				elem.setAttribute("cid1", cid1);
				elem.setAttribute("cid2", cid2);
			}
		}
		return rule_elem;
	}

	/**
	 * Writes one graph with its attributes, an optional comment, its concepts, relations, edges
	 * and coreference links. rootGraph supplies the coreference classes, so a nested graph uses
	 * those of the graph it belongs to.
	 */
	public static Element createGraphElement(Document doc, CGraph graph, CGraph rootGraph, boolean for_cogitant,
			boolean savePosition) {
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
		// Which pointer attributes are written depends on the nature. A prototypic graph gets
		// pointer and pointerType only when it has a pointer. A pattern graph stores
		// getPointerType under "pattern". An individual graph gets pointer and pointerMarker.
		if (nat != null && nat.equals("prototypic")) {
			String proto = graph.getPointer();
			if (proto != null) {
				graph_elem.setAttribute("pointer", proto);
				graph_elem.setAttribute("pointerType", graph.getPointerType());
			}
		}
		if (nat != null && nat.equals("pattern")) {
			String pattern = graph.getPointerType();
			if (pattern != null) {
				graph_elem.setAttribute("pattern", pattern);
			}
		}
		if (nat != null && nat.equals("individual")) {
			String proto = graph.getPointer();
			if (proto != null) {
				graph_elem.setAttribute("pointer", proto);
				graph_elem.setAttribute("pointerMarker", graph.getPointerMarker());
			}
		}

		// The comment element comes before the concepts, with lang "def".
		String comment = graph.getComment();
		if (comment != null && comment.trim().length() > 0) {
			Element commentElem = CogxmlWriter.addElement(graph_elem, "comment");
			commentElem.setAttribute("lang", "def");
			commentElem.setTextContent(comment);
		}

		Iterator<Concept> itc = graph.iteratorConcept();
		while (itc.hasNext()) {
			Concept concept = itc.next();

			Element concept_elem = addElement(graph_elem, "concept");
			concept_elem.setAttribute("id", concept.getId());

			// In plain graphs a literal concept gets no type at all, while rules write the types
			// of every concept.
			if (concept.isLiteral()) {
				if (concept.isGeneric()) {
					concept_elem.setAttribute("referent", "genericvalue");
				} else {
					concept_elem.setAttribute("referent", "value");
					addElement(concept_elem, "value").setTextContent(concept.getValue().toString());
				}
				String datatype = "";
				if (concept.getDataType() != null) {
					datatype = concept.getDataType();
				}
				concept_elem.setAttribute("idDatatype", datatype);
			} else {

				String[] ctypes = concept.getType();
				if (ctypes.length == 1) {
					concept_elem.setAttribute("idType", ctypes[0]);
				} else {
					for (String type : ctypes) {
						addElement(concept_elem, "type").setAttribute("id", type);
					}
				}

				if (!concept.isGeneric()) {
					// For cogitant, a marker that starts with "*" is dropped, so the concept is
					// written without referent or idMarker, the same way as a generic concept.
					if (!concept.getIndividual().startsWith("*") || !for_cogitant) {
						concept_elem.setAttribute("referent", "individual");
						concept_elem.setAttribute("idMarker", concept.getIndividual());
					}
				}
			}

			String varName = concept.getVariableName();
			if (varName != null && varName.trim().length() > 0) {
				concept_elem.setAttribute("name", varName.trim());
			}

			// The coreference class is looked up in the root graph, not in this graph.
			String corefClass = rootGraph.getCoreferences().getCorefClass(concept.getId());
			if (corefClass != null)
				concept_elem.setAttribute("coreferenceClass", corefClass);

			Point p = concept.getPosition();
			if (p.x >= 0 && p.y >= 0) {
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
						addElement(nesting_elem, "type").setAttribute("id", gtype);
					}
				}
			}
		}

		Iterator<Relation> itr = graph.iteratorRelation();
		while (itr.hasNext()) {
			Relation relation = itr.next();

			Element relation_elem = addElement(graph_elem, "relation");
			relation_elem.setAttribute("id", relation.getId());

			String[] types = relation.getType();
			if (types.length == 1) {
				relation_elem.setAttribute("idType", types[0]);
			} else {
				for (String type : types) {
					addElement(relation_elem, "type").setAttribute("id", type);
				}
			}

			String varName = relation.getVariableName();
			if (varName != null && varName.trim().length() > 0) {
				relation_elem.setAttribute("name", varName.trim());
			}

			Point p = relation.getPosition();
			if (p.x >= 0 && p.y >= 0) {
				relation_elem.setAttribute("x", "" + p.x);
				relation_elem.setAttribute("y", "" + p.y);
			}
			if (relation.isScripted())
				relation_elem.setAttribute("scripted", "true");
		}

		Iterator<CREdge> ite = graph.iteratorEdge();
		while (ite.hasNext()) {
			CREdge edge = ite.next();
			CgObject c = null;
			CgObject r = null;

			c = graph.getConcept(edge.getSource());
			if (c == null) {
				r = graph.getRelation(edge.getSource());
				c = graph.getConcept(edge.getTarget());
			} else
				r = graph.getRelation(edge.getTarget());

			// Edges go directly into the graph. As in rules, an edge is written only when both
			// ends exist here and their conclusion flags match.
			if (r != null && c != null && ((Relation) r).isConclusion() == ((Concept) c).isConclusion()) {
				Element elem = addElement(graph_elem, "edge");
				elem.setAttribute("label", "" + edge.getNumOrder());
				elem.setAttribute("rid", r.getId());
				elem.setAttribute("cid", c.getId());
			}
		}

		for (IEdge edge : graph.getCoreferences().edgeSet()) {
			String cid1 = edge.getSource();
			String cid2 = edge.getTarget();

			Concept c1 = graph.getConcept(cid1);
			Concept c2 = graph.getConcept(cid2);

			// A coreference link is written only between concepts of equal colour, and only in the
			// graph holding both ends: a nested graph shares its root's coreferences.
			if (c1 != null && c2 != null && c1.getColor() == c2.getColor()) {
				Element elem = addElement(graph_elem, "link");
				elem.setAttribute("type", "coref");
				elem.setAttribute("cid1", cid1);
				elem.setAttribute("cid2", cid2);
			}
		}

		return graph_elem;
	}
}
