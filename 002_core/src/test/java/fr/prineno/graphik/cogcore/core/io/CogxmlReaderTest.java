/*
 * Round-trip tests for the cogxml reader. The first test builds a knowledge base with types,
 * labels in two languages, hierarchies, signatures, nesting, individuals, banned types, modules,
 * scripts, namespaces, fact, query and prototypic graphs, nesting, coreference, rules and default
 * rules. It writes the knowledge base to a temporary file and reads it back by the same two steps
 * as the import, the vocabulary from the support element and then the knowledge base. It checks
 * the result field by field, then writes it again and compares the text. The other tests read the
 * bytes of a new document and check that malformed documents fail.
 */
package fr.prineno.graphik.cogcore.core.io;

import static org.junit.jupiter.api.Assertions.*;

import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogcore.core.model.Concept;
import fr.prineno.graphik.cogcore.core.model.DefaultRule;
import fr.prineno.graphik.cogcore.core.model.KnowledgeBase;
import fr.prineno.graphik.cogcore.core.model.Relation;
import fr.prineno.graphik.cogcore.core.model.Rule;
import fr.prineno.graphik.cogcore.core.model.Script;
import fr.prineno.graphik.cogcore.core.model.Vocabulary;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

class CogxmlReaderTest {

  /**
   * JUnit creates and deletes this directory for each test; both written files go there.
   */
  @TempDir
  Path dir;

  /** Reads a document the way the import actions do. */
  static KnowledgeBase load(Document doc, String lang) throws Exception {
    // Only the first support element counts; a document without one must make load fail with the
    // message the failure test expects.
    Element support = (Element) doc.getElementsByTagName("support").item(0);
    Vocabulary voc = CogxmlReader.buildVocabulary(support, true, lang, new HashMap<String, String>());
    return CogxmlReader.buildKB(CogxmlReader.getRootElement(doc), voc, lang, true);
  }

  static Concept concept(CGraph g, String id, String... types) {
    Concept c = new Concept(id);
    c.setType(types);
    g.addVertex(c);
    return c;
  }

  /**
   * Edges are numbered from 1 in argument order, so relation(fact, "r1", "r", "c1", "c2") makes c1
   * argument 1 and c2 argument 2.
   */
  static Relation relation(CGraph g, String id, String type, String... cids) {
    Relation r = new Relation(id);
    r.setType(type);
    g.addVertex(r);
    for (int i = 0; i < cids.length; i++)
      g.addEdge(cids[i], id, i + 1);
    return r;
  }

  @Test
  void writtenKnowledgeBaseReadsBackTheSame() throws Exception {
    Vocabulary voc = new Vocabulary("voc", true);
    voc.addConceptType("T", "Top", "the top", "en", 5, 6, Color.RED, "ex");
    // Adds a French label to the existing type T, checked after reading back.
    voc.addConceptType("T", "Haut", "", "fr");
    voc.addConceptType("A", "Animal", "", "en");
    voc.addConceptType("B", "Bird", "", "en");
    voc.addConceptType("C", "Colour", "", "en");
    voc.getConceptTypeHierarchy().addEdge("A", "T");
    voc.getConceptTypeHierarchy().addEdge("B", "A");
    voc.getConceptTypeHierarchy().addEdge("C", "T");
    voc.addRelationType("r", "link", "", "en", 1, 2, Color.BLUE, "ex");
    voc.addRelationType("r2", "sublink", "", "en");
    voc.getRelationTypeHierarchy().addEdge("r2", "r");
    // The second argument of r is the conjunction of B and C; its types are sorted after reading
    // back because their order is not asserted.
    voc.setConjunctiveSignature("r", List.of(new String[] {"A"}, new String[] {"B", "C"}));
    voc.addNestingType("n", "Nesting", "", "en");
    voc.addDimension("n", "m1");
    voc.addIndividual("i1", "Tweety", "B", "en");
    // Bans A together with C; the check after reading expects B with C to be banned too, B being a
    // subtype of A.
    voc.getBannedTypes().addBannedType(List.of("A", "C"));
    voc.addModule("m1", "Module", "def", new String[] {"A"}, new String[] {"r"}, new String[] {"n"});
    voc.addUndefinedConceptType("u1", "Unknown", "en");

    KnowledgeBase kb = new KnowledgeBase(voc);
    kb.setNameSpace("ex", "http://ex.org/#");
    kb.addScript(new Script("s1", "main", "print(1);\nprint(2);", "set1"));
    kb.addRTScript(new Script("r", "r", "return true;", null));

    CGraph fact = new CGraph("g1", "fact one", "set1", "fact");
    fact.setComment("a comment\non two lines");
    Concept c1 = concept(fact, "c1", "A");
    c1.setIndividual("i1");
    c1.setPosition(10, 20);
    concept(fact, "c2", "B", "C").setVariableName("x");
    // c3 gets an empty types array and becomes a literal through its data type and value; reading
    // it back must give the Integer 42 again.
    Concept c3 = concept(fact, "c3");
    c3.setDataType("cogui.integer");
    c3.setValue(42);
    relation(fact, "r1", "r", "c1", "c2").enableScript(true);
    fact.addCoreferenceClass("co1", "c1");
    fact.addCoreferenceClass("co1", "c2");
    // The nested graph's parent is fact, and after reading back its parent must be the read fact
    // graph itself.
    CGraph nested = new CGraph("n1", null, fact);
    nested.setType("n");
    concept(nested, "c4", "A");
    c1.addNestedGraph(nested);
    kb.addGraph(fact);
    CGraph query = new CGraph("q1", "query one", "set1", "query");
    concept(query, "c5", "T");
    kb.addGraph(query);
    CGraph proto = new CGraph("p1", "proto", "set1", "prototypic");
    concept(proto, "c6", "B");
    proto.setPointer("c6");
    proto.setPointerType("B");
    kb.addGraph(proto);

    CGraph hyp = new CGraph("h", "h", null);
    concept(hyp, "h1", "A");
    CGraph conc = new CGraph("c", "c", null);
    concept(conc, "k1", "A");
    concept(conc, "k2", "C");
    relation(conc, "kr", "r", "k1", "k2");
    Rule rule = Rule.createRule("rule1", "R1", hyp, conc, new Script("sr", "rs", "x = 1;", "set2"));
    // Couples hypothesis concept h1 with conclusion concept k1; k2 has no couple and must come
    // back marked as a conclusion.
    rule.addCouple("h1", "k1");
    rule.setSet("rules");
    rule.setComment("rule comment");
    kb.addRule(rule);

    CGraph dhyp = new CGraph("dh", "dh", null);
    concept(dhyp, "d1", "B");
    CGraph dconc = new CGraph("dc", "dc", null);
    concept(dconc, "d2", "B");
    CGraph djust = new CGraph("dj", "dj", null);
    concept(djust, "d3", "B").setColor(1);
    DefaultRule drule = DefaultRule.createRule("drule1", "D1", dhyp, dconc, djust, null);
    drule.addCouple("d1", "d2");
    // d1 is coupled twice, so after reading back its frontier holds 2 concepts, with one
    // justification graph.
    drule.addCouple("d1", "d3");
    drule.setSet("rules");
    kb.addDefaultRule(drule);

    File file = dir.resolve("kb.cogxml").toFile();
    CogxmlWriter.write(file, kb, "en");
    String written = Files.readString(file.toPath());
    KnowledgeBase kb2 = load(CogxmlReader.read(file), "en");
    Vocabulary voc2 = kb2.getVocabulary();

    // vocabulary
    assertEquals("Haut", voc2.getConceptTypeLabel("T", "fr"));
    assertEquals("the top", voc2.getConceptTypeDescription("T", "en"));
    assertEquals(new java.awt.Point(5, 6), voc2.getConceptTypePosition("T"));
    assertEquals("ex", voc2.getRelationTypeNameSpace("r"));
    assertTrue(voc2.getConceptTypeHierarchy().isKindOf("B", "T"));
    assertTrue(voc2.getRelationTypeHierarchy().isKindOf("r2", "r"));
    List<String[]> sign = voc2.getConjunctiveSignature("r");
    assertEquals(2, sign.size());
    String[] arg2 = sign.get(1).clone();
    Arrays.sort(arg2);
    assertArrayEquals(new String[] {"B", "C"}, arg2);
    assertEquals("m1", voc2.getDimension("n"));
    assertEquals("B", voc2.getIndividualType("i1"));
    assertTrue(voc2.getBannedTypes().isAllBanned(List.of("B", "C")));
    assertArrayEquals(new String[] {"A"}, voc2.getModule("m1").getConceptTypes());
    assertEquals("Unknown", voc2.getUndefined().getConceptTypeLabel("u1", "en"));
    // scripts and namespaces
    assertEquals("http://ex.org/#", kb2.getNS("ex"));
    assertEquals("print(1);\nprint(2);", kb2.searchScriptByLabel("main", "set1").getText());
    assertEquals("return true;", kb2.getRTScript("r").getText());
    // graphs: nested graphs go back into their concept, literal values get their datatype
    CGraph fact2 = kb2.getFactGraph("g1");
    assertEquals("a comment\non two lines", fact2.getComment());
    // One fact, one query and one prototypic graph give 3; the nested graph n1 is not counted
    // among them.
    assertEquals(3, kb2.getFactGraphSet().values().size() + kb2.getQueryGraphSet().values().size()
        + kb2.getPrototypicGraphSet().values().size());
    assertEquals(42, fact2.getConcept("c3").getValue());
    assertEquals(2, fact2.getCoreferents("c1").length);
    CGraph nested2 = fact2.getConcept("c1").getNestedGraph("n1");
    assertSame(fact2, nested2.getParent());
    assertEquals("A", nested2.getConcept("c4").getType()[0]);
    assertEquals("c6", kb2.getPrototypicGraph("p1").getPointer());
    // rules
    Rule rule2 = kb2.getRule("rule1");
    assertEquals("k1", rule2.getConclusionOf("h1"));
    assertTrue(rule2.getConcept("k2").isConclusion());
    assertEquals("x = 1;", rule2.getScript().getText());
    assertEquals("rule comment", rule2.getComment());
    DefaultRule drule2 = (DefaultRule) kb2.getDefaultRule("drule1");
    assertEquals(1, drule2.getJustificationCount());
    assertEquals(2, drule2.getFrontierOf("d1").size());

    // colours are written only in the project's vocabulary file
    Element support = CogxmlWriter.createSupportElement(CogxmlWriter.createDomDocument(), "support", voc, false,
        "en", true, true, new HashMap<String, String>());
    Vocabulary voc3 = CogxmlReader.buildVocabulary(support, true, "en");
    assertEquals(Color.RED, voc3.getConceptTypeColor("T"));
    assertEquals(Color.BLUE, voc3.getRelationTypeColor("r"));

    // what is read writes the same document again
    File again = dir.resolve("again.cogxml").toFile();
    // Comparing the whole text catches any field the reader drops or reorders, even one no
    // assertion above checks.
    CogxmlWriter.write(again, kb2, "en");
    assertEquals(written, Files.readString(again.toPath()));
  }

  @Test
  void newDocumentReadsBack() throws Exception {
    // The new document in French must hold a top type labelled "Top", a link relation with
    // signature (top, top), one nesting type, a fact graph fact_1 and the cogui namespace.
    byte[] bytes = CogxmlWriter.writeNew("fr", true);
    KnowledgeBase kb = load(CogxmlReader.read(new InputSource(new ByteArrayInputStream(bytes))), "fr");
    Vocabulary voc = kb.getVocabulary();
    String top = voc.getConceptTypeHierarchy().getRoot(false);
    assertEquals("Top", voc.getConceptTypeLabel(top, "fr"));
    String link = voc.getRelationTypeId("link", "fr");
    assertEquals(Arrays.asList(top, top), Arrays.asList(voc.getSignature(link)));
    assertEquals(1, voc.getNestingTypeCount());
    assertNotNull(kb.getFactGraph("fact_1"));
    assertEquals("http://www.prineno.fr/cogui#", kb.getNS("cogui"));
  }

  @Test
  void documentsWithoutSupportOrNestedGraphFail() throws Exception {
    // The document has a graph but no support element, and its concept nests a graph, lost, that
    // the document never defines.
    Document doc = CogxmlReader.read(new InputSource(new StringReader(
        "<cogxml><graph id='g' nature='fact'><concept id='c' idType='T'><nesting nestGraph='lost' idType='n'/>"
        + "</concept></graph></cogxml>")));
    Exception e = assertThrows(Exception.class, () -> load(doc, "en"));
    assertEquals("vocabulary is not define in document", e.getMessage());
    Vocabulary voc = new Vocabulary("v", true);
    // Even with a vocabulary supplied, buildKB must throw on this document, whose types and nested
    // graph are undefined.
    assertThrows(Exception.class, () -> CogxmlReader.buildKB(CogxmlReader.getRootElement(doc), voc, "en", true));
  }
}
