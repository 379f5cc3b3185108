package fr.prineno.graphik.cogcore.core.io;

import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogcore.core.model.CgObject;
import fr.prineno.graphik.cogcore.core.model.Concept;
import fr.prineno.graphik.cogcore.core.model.DefaultRule;
import fr.prineno.graphik.cogcore.core.model.IDatatype;
import fr.prineno.graphik.cogcore.core.model.KnowledgeBase;
import fr.prineno.graphik.cogcore.core.model.Relation;
import fr.prineno.graphik.cogcore.core.model.Rule;
import fr.prineno.graphik.cogcore.core.model.Script;
import fr.prineno.graphik.cogcore.core.model.Vocabulary;

import java.awt.Color;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Reads the CoGXML documents that CogxmlWriter writes and builds the model from them: the
 * vocabulary from the support element, then the knowledge base (namespaces, scripts, locale
 * types, graphs and rules) from the root element.
 */
public class CogxmlReader {

	public static Document read(File file) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
	}

	public static Document read(URL url) throws Exception {
		try (InputStream in = url.openStream()) {
			return read(new InputSource(in));
		}
	}

	public static Document read(InputSource in) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
	}

	/**
	 * The "cogxml" element of a knowledge base, or the "cogui" element of a project file.
	 */
	public static Element getRootElement(Document doc) {
		return doc.getDocumentElement();
	}

	public static Vocabulary buildVocabulary(Element support, boolean acceptUndefinedTypes, String lang)
			throws Exception {
		return buildVocabulary(support, acceptUndefinedTypes, lang, new HashMap<String, String>());
	}

	/**
	 * With acceptUndefinedTypes the vocabulary gets an undefined part, where the locale types go.
	 * Labels without translation elements are taken in lang. The prefix mapping is taken for the
	 * same reason CogxmlWriter.createSupportElement takes it: types carry their namespace prefix
	 * themselves.
	 */
	public static Vocabulary buildVocabulary(Element support, boolean acceptUndefinedTypes, String lang,
			HashMap<String, String> prefixMapping) throws Exception {
		if (support == null)
			throw new Exception("vocabulary is not define in document");
		Vocabulary voc = new Vocabulary(support.getAttribute("name"), acceptUndefinedTypes);
		readSupport(support, voc, lang);
		return voc;
	}

	/**
	 * Fills voc from a "support" or "localeTypes" element.
	 */
	private static void readSupport(Element support, Vocabulary voc, String lang) {
		Element cts = child(support, "conceptTypes");
		if (cts != null) {
			for (Element e : children(cts, "ctype")) {
				int[] p = position(e);
				String color = attr(e, "color");
				for (String[] t : translations(e, lang))
					voc.addConceptType(e.getAttribute("id"), t[1], t[2], t[0], p[0], p[1],
							color == null ? null : Color.decode(color), attr(e, "namespace"));
			}
			for (Element e : children(cts, "order"))
				voc.getConceptTypeHierarchy().addEdge(e.getAttribute("id1"), e.getAttribute("id2"));
		}

		Element rts = child(support, "relationTypes");
		if (rts != null) {
			for (Element e : children(rts, "rtype")) {
				String id = e.getAttribute("id");
				int[] p = position(e);
				String color = attr(e, "color");
				for (String[] t : translations(e, lang))
					voc.addRelationType(id, t[1], t[2], t[0], p[0], p[1],
							color == null ? null : Color.decode(color), attr(e, "namespace"));
				// "a b;c" is two arguments: [a] and the conjunction [b, c].
				String sign = e.getAttribute("idSignature").trim();
				if (sign.length() > 0) {
					List<String[]> signature = new ArrayList<String[]>();
					for (String arg : sign.split("\\s+"))
						signature.add(arg.split(";"));
					voc.setConjunctiveSignature(id, signature);
				}
			}
			for (Element e : children(rts, "order"))
				voc.getRelationTypeHierarchy().addEdge(e.getAttribute("id1"), e.getAttribute("id2"));
		}

		Element nts = child(support, "nestingTypes");
		if (nts != null) {
			for (Element e : children(nts, "ntype")) {
				int[] p = position(e);
				for (String[] t : translations(e, lang))
					voc.addNestingType(e.getAttribute("id"), t[1], t[2], t[0], p[0], p[1]);
				String module = attr(e, "module");
				if (module != null)
					voc.addDimension(e.getAttribute("id"), module);
			}
			for (Element e : children(nts, "order"))
				voc.getNestingTypeHierarchy().addEdge(e.getAttribute("id1"), e.getAttribute("id2"));
		}

		Element conformity = child(support, "conformity");
		if (conformity != null)
			for (Element e : children(conformity, "marker"))
				voc.addIndividual(e.getAttribute("id"), e.getAttribute("label"), attr(e, "idType"), lang);

		Element banned = child(support, "bannedTypes");
		if (banned != null)
			for (Element e : children(banned, "bannedType"))
				voc.getBannedTypes().addBannedType(ids(e, "type"));

		Element modules = child(support, "modules");
		if (modules != null)
			for (Element e : children(modules, "module"))
				voc.addModule(e.getAttribute("id"), e.getAttribute("label"), "def",
						moduleIds(e, "conceptTypes", "ctype"), moduleIds(e, "relationTypes", "rtype"),
						moduleIds(e, "nestingTypes", "ntype"));
	}

	/**
	 * With acceptUndefinedTypes, the localeTypes element is read into the vocabulary's undefined
	 * part (made when the vocabulary has none). Graphs written after the graphs nested in them are
	 * put back in their concepts, and only the outermost ones are added to the base.
	 */
	public static KnowledgeBase buildKB(Element root, Vocabulary voc, String lang, boolean acceptUndefinedTypes)
			throws Exception {
		KnowledgeBase kb = new KnowledgeBase(voc);
		for (Element e : children(root, "namespace"))
			kb.setNameSpace(e.getAttribute("prefix"), e.getAttribute("name"));

		Element scripts = child(root, "scripts");
		if (scripts != null)
			for (Element e : children(scripts, "script"))
				kb.addScript(new Script(e.getAttribute("id"), e.getAttribute("name"), e.getTextContent(),
						attr(e, "set")));
		Element rtScripts = child(root, "computedRelationTypes");
		if (rtScripts != null)
			for (Element e : children(rtScripts, "script"))
				kb.addRTScript(new Script(e.getAttribute("id"), e.getAttribute("name"), e.getTextContent(), null));

		Element localeTypes = child(root, "localeTypes");
		if (acceptUndefinedTypes && localeTypes != null) {
			if (voc.getUndefined() == null)
				voc.setUndefined(new Vocabulary(localeTypes.getAttribute("name"), false));
			readSupport(localeTypes, voc.getUndefined(), lang);
		}

		Map<String, CGraph> graphs = new LinkedHashMap<String, CGraph>();
		List<CGraph> all = new ArrayList<CGraph>();
		for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element))
				continue;
			Element e = (Element) n;
			if (e.getTagName().equals("graph")) {
				CGraph g = readGraph(e, voc);
				graphs.put(g.getId(), g);
				all.add(g);
			} else if (e.getTagName().equals("rule") || e.getTagName().equals("defaultRule")) {
				all.add(readRule(e, voc));
			}
		}

		List<String> nested = new ArrayList<String>();
		for (CGraph g : all)
			for (Concept c : g.getConcepts())
				for (String id : c.getNestedGraphIds())
					nested.add(id);
		for (CGraph g : all)
			g.populate(graphs);

		for (CGraph g : all) {
			if (nested.contains(g.getId()))
				continue;
			if (g instanceof DefaultRule)
				kb.addDefaultRule((Rule) g);
			else if (g instanceof Rule && "pconstraint".equals(g.getNature()))
				kb.addPConstraint((Rule) g);
			else if (g instanceof Rule)
				kb.addRule((Rule) g);
			else
				kb.addGraph(g);
		}
		return kb;
	}

	/**
	 * Reads one graph element. A graph nested in a concept is left as an empty graph holding only
	 * its id and type; buildKB replaces it with the graph written under that id.
	 */
	public static CGraph readGraph(Element graph, Vocabulary voc) throws Exception {
		CGraph g = new CGraph(graph.getAttribute("id"), attr(graph, "label"), attr(graph, "set"),
				attr(graph, "nature"));
		g.setPointer(attr(graph, "pointer"));
		g.setPointerType(attr(graph, graph.hasAttribute("pattern") ? "pattern" : "pointerType"));
		g.setPointerMarker(attr(graph, "pointerMarker"));
		Element comment = child(graph, "comment");
		if (comment != null)
			g.setComment(comment.getTextContent());
		readVertices(graph, g, voc, CgObject.HYPOTHESIS);
		readEdges(graph, g);
		return g;
	}

	/**
	 * Reads a "rule" or a "defaultRule" element: hypothesis, conclusion and, for a default rule,
	 * justifications go into one graph, each vertex marked with its part (justification vertices
	 * keep their written colour).
	 */
	public static Rule readRule(Element rule, Vocabulary voc) throws Exception {
		Element hypt = child(child(rule, "hypt"), "graph");
		String id = rule.getAttribute("id");
		Rule r = rule.getTagName().equals("defaultRule") ? new DefaultRule(id, attr(hypt, "label"))
				: new Rule(id, attr(hypt, "label"));
		if (hypt.hasAttribute("nature"))
			r.setNature(hypt.getAttribute("nature"));
		r.setSet(attr(hypt, "set"));

		List<Element> parts = new ArrayList<Element>();
		parts.add(hypt);
		parts.add(child(child(rule, "conc"), "graph"));
		Element justif = child(rule, "justif");
		if (justif != null)
			parts.add(child(justif, "graph"));
		for (int i = 0; i < parts.size(); i++)
			readVertices(parts.get(i), r, voc, i == 0 ? CgObject.HYPOTHESIS : CgObject.CONCLUSION);
		for (Element part : parts)
			readEdges(part, r);

		Element conPts = child(rule, "conPts");
		if (conPts != null)
			for (Element e : children(conPts, "couple"))
				r.addCouple(e.getAttribute("idC1"), e.getAttribute("idC2"));

		Element script = child(rule, "script");
		if (script != null) {
			r.getScript().setId(script.getAttribute("id"));
			r.getScript().setName(script.getAttribute("name"));
			r.getScript().setSet(attr(script, "set"));
			r.getScript().setText(script.getTextContent());
		}
		Element comment = child(rule, "comment");
		if (comment != null)
			r.setComment(comment.getTextContent());
		return r;
	}

	/**
	 * Adds the concepts and relations of a graph element to g, with the given colour unless the
	 * element gives one. Literal values are parsed with the vocabulary's datatype when it has it.
	 */
	private static void readVertices(Element graph, CGraph g, Vocabulary voc, int color) throws Exception {
		for (Element e : children(graph, "concept")) {
			Concept c = new Concept(e.getAttribute("id"));
			readCommon(e, c, color);
			String referent = e.getAttribute("referent");
			if (referent.equals("individual")) {
				c.setIndividual(e.getAttribute("idMarker"));
			} else if (e.hasAttribute("idDatatype")) {
				String datatype = e.getAttribute("idDatatype");
				if (datatype.length() > 0)
					c.setDataType(datatype);
				else
					c.setLiteral(true);
				Element value = child(e, "value");
				if (referent.equals("value") && value != null) {
					IDatatype dt = voc == null ? null : voc.getDataType(datatype);
					c.setValue(dt == null ? value.getTextContent() : dt.parse(value.getTextContent()));
				}
			}
			g.addVertex(c);
			String corefClass = attr(e, "coreferenceClass");
			if (corefClass != null)
				g.addCoreferenceClass(corefClass, c.getId());
			for (Element n : children(e, "nesting")) {
				CGraph placeholder = new CGraph(n.getAttribute("nestGraph"), null, g);
				readTypes(n, placeholder);
				c.addNestedGraph(placeholder);
			}
		}
		for (Element e : children(graph, "relation")) {
			Relation r = new Relation(e.getAttribute("id"));
			readCommon(e, r, color);
			r.enableScript("true".equals(e.getAttribute("scripted")));
			g.addVertex(r);
		}
	}

	private static void readCommon(Element e, CgObject o, int color) {
		readTypes(e, o);
		o.setVariableName(attr(e, "name"));
		int[] p = position(e);
		o.setPosition(p[0], p[1]);
		o.setColor(e.hasAttribute("color") ? Integer.parseInt(e.getAttribute("color")) : color);
	}

	private static void readEdges(Element graph, CGraph g) {
		for (Element e : children(graph, "edge"))
			g.addEdge(e.getAttribute("cid"), e.getAttribute("rid"), Integer.parseInt(e.getAttribute("label")));
		for (Element e : children(graph, "link"))
			if ("coref".equals(e.getAttribute("type")))
				g.getCoreferences().addCoreference(e.getAttribute("cid1"), e.getAttribute("cid2"));
	}

	/**
	 * One type is written as idType, several as type children.
	 */
	private static void readTypes(Element e, CgObject o) {
		if (e.hasAttribute("idType"))
			o.setType(e.getAttribute("idType"));
		else
			for (String type : ids(e, "type"))
				o.addType(type);
	}

	/**
	 * Each translation as {lang, label, description}; an element without any gives its label in
	 * lang.
	 */
	private static List<String[]> translations(Element e, String lang) {
		List<String[]> list = new ArrayList<String[]>();
		for (Element t : children(e, "translation"))
			list.add(new String[] { t.getAttribute("lang"), t.getAttribute("label"), t.getAttribute("descr") });
		if (list.isEmpty())
			list.add(new String[] { lang, e.getAttribute("label"), null });
		return list;
	}

	private static String[] moduleIds(Element module, String listTag, String tag) {
		Element list = child(module, listTag);
		return list == null ? new String[0] : ids(list, tag).toArray(new String[0]);
	}

	private static List<String> ids(Element parent, String tag) {
		List<String> ids = new ArrayList<String>();
		for (Element e : children(parent, tag))
			ids.add(e.getAttribute("id"));
		return ids;
	}

	/**
	 * x and y, or -1 when they are not written.
	 */
	private static int[] position(Element e) {
		if (!e.hasAttribute("x") || !e.hasAttribute("y"))
			return new int[] { -1, -1 };
		return new int[] { Integer.parseInt(e.getAttribute("x")), Integer.parseInt(e.getAttribute("y")) };
	}

	private static String attr(Element e, String name) {
		return e.hasAttribute(name) ? e.getAttribute(name) : null;
	}

	/**
	 * The direct children with the tag: module elements hold lists named like those of the
	 * support, so a deep search would mix them.
	 */
	private static List<Element> children(Element parent, String tag) {
		List<Element> list = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && ((Element) n).getTagName().equals(tag))
				list.add((Element) n);
		return list;
	}

	private static Element child(Element parent, String tag) {
		List<Element> list = children(parent, tag);
		return list.isEmpty() ? null : list.get(0);
	}
}
