package fr.prineno.graphik.cogui.rdf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.RDFS;

import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogcore.core.model.Concept;
import fr.prineno.graphik.cogcore.core.model.KnowledgeBase;
import fr.prineno.graphik.cogcore.core.model.Relation;
import fr.prineno.graphik.cogcore.core.model.Vocabulary;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

public class ExportNaturalRDFTest {

	static final String NS = "http://www.lab.example/cogui#";

	KnowledgeBase kb = new KnowledgeBase(new Vocabulary("voc", true));
	CGraph fact = new CGraph("g1", "fact", null, "fact");

	public ExportNaturalRDFTest() {
		Vocabulary voc = kb.getVocabulary();
		String[][] types = { { "ct1", "Animal", "Bete" }, { "ct2", "Dog", "Chien" }, { "ct3", "Person", "Personne" } };
		for (String[] t : types) {
			voc.addConceptType(t[0], t[1], "", "en");
			voc.addConceptType(t[0], t[2], "", "fr");
		}
		voc.getConceptTypeHierarchy().addEdge("ct2", "ct1");
		voc.addRelationType("rt1", "feeds", "", "en");
		voc.addRelationType("rt1", "nourrit", "", "fr");
		voc.setConjunctiveSignature("rt1", Arrays.asList(new String[] { "ct3" }, new String[] { "ct1" }));
		voc.addRelationType("rt2", "gives", "", "en");
		voc.setConjunctiveSignature("rt2", Arrays.asList(new String[] { "ct3" }, new String[] { "ct1" }, new String[] { "ct3" }));
		voc.addIndividual("i1", "bob", "ct3", "en");
		voc.addIndividual("i2", "rex", "ct2", "en");
		Concept bob = concept("c1", "ct3", "i1"), rex = concept("c2", "ct2", "i2"), ann = concept("c3", "ct3", null);
		relation("r1", "rt1", bob, rex);
		relation("r2", "rt2", bob, rex, ann);
		kb.addGraph(fact);
	}

	Concept concept(String id, String type, String individual) {
		Concept c = new Concept(id);
		c.setType(type);
		c.setIndividual(individual);
		fact.addVertex(c);
		return c;
	}

	void relation(String id, String type, Concept... args) {
		Relation r = new Relation(id);
		r.setType(type);
		fact.addVertex(r);
		for (int i = 0; i < args.length; i++)
			fact.addEdge(args[i].getId(), id, i + 1);
	}

	static Model read(ByteArrayOutputStream out, String lang) {
		Model m = ModelFactory.createDefaultModel();
		m.read(new ByteArrayInputStream(out.toByteArray()), NS, lang);
		return m;
	}

	static List<String> labels(Model m, String uri) {
		List<String> l = new ArrayList<String>();
		for (com.hp.hpl.jena.rdf.model.Statement st : m.listStatements(m.getResource(uri), RDFS.label, (Literal) null).toList())
			l.add(st.getLiteral().getLexicalForm() + "@" + st.getLiteral().getLanguage());
		l.sort(null);
		return l;
	}

	@Test
	public void exportInOneLanguageToRdfXml() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new ExportNaturalRDF(kb, "en").writeXml(out, true);
		Model m = read(out, "RDF/XML");
		assertEquals(Arrays.asList("Person@en"), labels(m, NS + "Person"));
		assertTrue(m.contains(m.getResource(NS + "Dog"), RDFS.subClassOf, m.getResource(NS + "Animal")));
		assertTrue(m.contains(m.getResource(NS + "feeds"), RDFS.domain, m.getResource(NS + "Person")));
		assertTrue(m.contains(m.getResource(NS + "feeds"), RDFS.range, m.getResource(NS + "Animal")));
		assertTrue(m.contains(m.getResource(NS + "bob"), m.getProperty(NS + "feeds"), m.getResource(NS + "rex")));
		// the ternary relation is reified: a node of class gives with the properties gives_1..3
		Resource gives = m.listSubjectsWithProperty(m.getProperty(NS + "gives_1")).nextResource();
		assertTrue(m.contains(gives, com.hp.hpl.jena.vocabulary.RDF.type, m.getResource(NS + "gives")));
		assertTrue(m.contains(gives, m.getProperty(NS + "gives_2"), m.getResource(NS + "rex")));
		assertTrue(m.getProperty(gives, m.getProperty(NS + "gives_3")).getResource().isAnon());
	}

	@Test
	public void aTypeWithoutALabelInTheLanguageIsExportedWithoutOne() throws Exception {
		kb.getVocabulary().addConceptType("ct4", "Cat", "", "en");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new ExportNaturalRDF(kb, "fr").writeXml(out, true);
		Model m = read(out, "RDF/XML");
		assertEquals(Arrays.asList("Personne@fr"), labels(m, NS + "Personne"));
		assertTrue(m.contains(m.getResource(NS + "bob"), m.getProperty(NS + "nourrit"), m.getResource(NS + "rex")));
	}

	@Test
	public void multilingualExportToN3NamesInTheLanguageAndGivesEveryLabel() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new ExportNaturalRDF(kb, "fr", true).writeN3(out, "N3", true);
		Model m = read(out, "N3");
		assertEquals(Arrays.asList("Person@en", "Personne@fr"), labels(m, NS + "Personne"));
		assertEquals(Arrays.asList("feeds@en", "nourrit@fr"), labels(m, NS + "nourrit"));
		assertTrue(m.contains(m.getResource(NS + "bob"), m.getProperty(NS + "nourrit"), m.getResource(NS + "rex")));
	}

	@Test
	public void graphOnlyExportOfABinaryRelation() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new ExportNaturalRDF(kb, "en").writeXml(out, fact, false);
		Model m = read(out, "RDF/XML");
		assertTrue(m.contains(m.getResource(NS + "bob"), m.getProperty(NS + "feeds"), m.getResource(NS + "rex")));
		assertTrue(labels(m, NS + "feeds").isEmpty());
	}
}
