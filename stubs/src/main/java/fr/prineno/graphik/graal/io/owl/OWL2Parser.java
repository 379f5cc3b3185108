/*
 * Stand-in for the outside reasoning library's OWL 2 reader, written from its callers in this project
 * (006's OWL import wizards and ImportOWLWithGraalDialog walk it with hasNext()/next() and give each
 * object to a DlgpWriter). The ontology file (RDF/XML, OWL/XML, Turtle, functional or Manchester
 * syntax) is loaded with OWL API, then translated into what DLGP holds, in this order: a Prefix for
 * each namespace of the document (outside the W3C ones; the default one is named after its IRI),
 * the rules and negative constraints of the class and property axioms (subclasses, equivalences,
 * disjointness, domains and ranges, sub, inverse, equivalent and disjoint properties, chains,
 * transitive, symmetric, asymmetric, irreflexive and functional properties), with existential
 * variables for the existential restrictions, then one fact holding every assertion (a List of
 * Atoms; anonymous individuals are variables). An axiom that cannot be mapped, wholly or in part, is
 * skipped and reported as a String (DlgpWriter writes it as a comment); declarations and annotations
 * carry no logic and are left out. A file that cannot be loaded throws OWL2ParserException.
 */
package fr.prineno.graphik.graal.io.owl;

import fr.prineno.graphik.graal.api.core.Atom;
import fr.prineno.graphik.graal.api.core.Prefix;
import fr.prineno.graphik.graal.api.core.Rule;
import fr.prineno.graphik.graal.api.core.Term;
import fr.prineno.graphik.util.stream.CloseableIterator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.semanticweb.owlapi.functional.parser.OWLFunctionalSyntaxOWLParserFactory;
import org.semanticweb.owlapi.io.FileDocumentSource;
import org.semanticweb.owlapi.manchestersyntax.parser.ManchesterOWLSyntaxOntologyParserFactory;
import org.semanticweb.owlapi.model.*;
import org.semanticweb.owlapi.owlxml.parser.OWLXMLParserFactory;
import org.semanticweb.owlapi.rdf.rdfxml.parser.RDFXMLParserFactory;
import org.semanticweb.owlapi.rdf.turtle.parser.TurtleOntologyParserFactory;

import uk.ac.manchester.cs.owl.owlapi.OWLDataFactoryImpl;
import uk.ac.manchester.cs.owl.owlapi.OWLOntologyFactoryImpl;
import uk.ac.manchester.cs.owl.owlapi.OWLOntologyImpl;
import uk.ac.manchester.cs.owl.owlapi.OWLOntologyManagerImpl;

public class OWL2Parser implements CloseableIterator<Object> {

	private final List<Object> objects = new ArrayList<Object>();
	private final List<Atom> facts = new ArrayList<Atom>();
	private final Map<OWLAnonymousIndividual, Term> anonymous = new HashMap<OWLAnonymousIndividual, Term>();
	private final Iterator<Object> iterator;
	private int vars, factVars;

	public OWL2Parser(File file) throws OWL2ParserException {
		OWLOntologyManager manager = new OWLOntologyManagerImpl(new OWLDataFactoryImpl(), new ReentrantReadWriteLock());
		manager.getOntologyFactories().add(new OWLOntologyFactoryImpl(OWLOntologyImpl::new));
		manager.getOntologyParsers().add(new RDFXMLParserFactory(), new OWLXMLParserFactory(), new TurtleOntologyParserFactory(),
				new OWLFunctionalSyntaxOWLParserFactory(), new ManchesterOWLSyntaxOntologyParserFactory());
		OWLOntology ontology;
		try {
			ontology = manager.loadOntologyFromOntologyDocument(new FileDocumentSource(file), new OWLOntologyLoaderConfiguration()
					.setMissingImportHandlingStrategy(MissingImportHandlingStrategy.SILENT));
		} catch (OWLOntologyCreationException e) {
			throw new OWL2ParserException("cannot read the OWL file " + file + ": " + e.getMessage(), e);
		}
		OWLDocumentFormat format = ontology.getFormat();
		if (format != null && format.isPrefixOWLDocumentFormat()) {
			for (Map.Entry<String, String> p : format.asPrefixOWLDocumentFormat().getPrefixName2PrefixMap().entrySet()) {
				if (p.getValue().startsWith("http://www.w3.org/")) continue;
				String name = p.getKey().substring(0, p.getKey().length() - 1);
				if (name.isEmpty()) name = defaultPrefixName(p.getValue());
				// a name DLGP cannot read leaves its IRIs written whole
				if (name.matches("[A-Za-z_][A-Za-z0-9_]*")) objects.add(new Prefix(name, p.getValue()));
			}
		}
		ontology.axioms().sorted().forEach(ax -> {
			if (ax.isLogicalAxiom() && !axiom(ax)) objects.add("not expressible in DLGP, skipped (wholly or in part): " + ax);
		});
		if (!facts.isEmpty()) objects.add(facts);
		iterator = objects.iterator();
	}

	public boolean hasNext() {
		return iterator.hasNext();
	}

	public Object next() {
		return iterator.next();
	}

	public void close() {
	}

	/** The last word of the namespace IRI ("zoo" for http://example.org/zoo.owl#), else "ns". */
	private static String defaultPrefixName(String iri) {
		String[] words = iri.replaceAll("\\.[a-z]+[#/]?$", "").split("[^A-Za-z0-9]+");
		String name = words.length == 0 ? "" : words[words.length - 1];
		return name.matches("[A-Za-z][A-Za-z0-9]*") ? name : "ns";
	}

	/** Translates one axiom; false when some part of it cannot be written. */
	private boolean axiom(OWLAxiom ax) {
		boolean ok = true;
		vars = 0;
		if (ax instanceof OWLSubClassOfAxiom) {
			return subClassOf(((OWLSubClassOfAxiom) ax).getSubClass(), ((OWLSubClassOfAxiom) ax).getSuperClass());
		} else if (ax instanceof OWLEquivalentClassesAxiom) {
			for (OWLSubClassOfAxiom s : ((OWLEquivalentClassesAxiom) ax).asOWLSubClassOfAxioms()) ok &= axiom(s);
		} else if (ax instanceof OWLDisjointClassesAxiom) {
			for (OWLDisjointClassesAxiom pair : ((OWLDisjointClassesAxiom) ax).asPairwiseAxioms()) {
				List<OWLClassExpression> c = pair.getOperandsAsList();
				vars = 0;
				Term x = var();
				List<List<Atom>> b1 = bodies(c.get(0), x), b2 = bodies(c.get(1), x);
				if (b1 == null || b2 == null) ok = false;
				else for (List<Atom> body : product(b1, b2)) ok &= rule(body, null);
			}
		} else if (ax instanceof OWLDisjointUnionAxiom) {
			ok = axiom(((OWLDisjointUnionAxiom) ax).getOWLEquivalentClassesAxiom())
					& axiom(((OWLDisjointUnionAxiom) ax).getOWLDisjointClassesAxiom());
		} else if (ax instanceof OWLSubPropertyChainOfAxiom) {
			OWLSubPropertyChainOfAxiom a = (OWLSubPropertyChainOfAxiom) ax;
			Term first = var(), last = first;
			List<Atom> body = new ArrayList<Atom>();
			for (OWLObjectPropertyExpression p : a.getPropertyChain()) {
				Term next = var();
				body.add(role(p, last, next));
				last = next;
			}
			return rule(body, list(role(a.getSuperProperty(), first, last)));
		} else if (ax instanceof OWLSubPropertyAxiom) {
			// object and data sub-properties
			OWLSubPropertyAxiom<?> a = (OWLSubPropertyAxiom<?>) ax;
			Term x = var(), y = var();
			return rule(list(property(a.getSubProperty(), x, y)), list(property(a.getSuperProperty(), x, y)));
		} else if (ax instanceof OWLEquivalentObjectPropertiesAxiom) {
			for (OWLAxiom s : ((OWLEquivalentObjectPropertiesAxiom) ax).asSubObjectPropertyOfAxioms()) ok &= axiom(s);
		} else if (ax instanceof OWLEquivalentDataPropertiesAxiom) {
			for (OWLAxiom s : ((OWLEquivalentDataPropertiesAxiom) ax).asSubDataPropertyOfAxioms()) ok &= axiom(s);
		} else if (ax instanceof OWLInverseObjectPropertiesAxiom) {
			for (OWLAxiom s : ((OWLInverseObjectPropertiesAxiom) ax).asSubObjectPropertyOfAxioms()) ok &= axiom(s);
		} else if (ax instanceof OWLTransitiveObjectPropertyAxiom) {
			OWLObjectPropertyExpression p = ((OWLTransitiveObjectPropertyAxiom) ax).getProperty();
			Term x = var(), y = var(), z = var();
			return rule(list(role(p, x, y), role(p, y, z)), list(role(p, x, z)));
		} else if (ax instanceof OWLSymmetricObjectPropertyAxiom) {
			OWLObjectPropertyExpression p = ((OWLSymmetricObjectPropertyAxiom) ax).getProperty();
			Term x = var(), y = var();
			return rule(list(role(p, x, y)), list(role(p, y, x)));
		} else if (ax instanceof OWLAsymmetricObjectPropertyAxiom) {
			OWLObjectPropertyExpression p = ((OWLAsymmetricObjectPropertyAxiom) ax).getProperty();
			Term x = var(), y = var();
			return rule(list(role(p, x, y), role(p, y, x)), null);
		} else if (ax instanceof OWLIrreflexiveObjectPropertyAxiom) {
			Term x = var();
			return rule(list(role(((OWLIrreflexiveObjectPropertyAxiom) ax).getProperty(), x, x)), null);
		} else if (ax instanceof OWLDisjointObjectPropertiesAxiom || ax instanceof OWLDisjointDataPropertiesAxiom) {
			List<?> p = new ArrayList<Object>(((OWLNaryPropertyAxiom<?>) ax).getOperandsAsList());
			for (int i = 0; i < p.size(); i++) {
				for (int j = i + 1; j < p.size(); j++) {
					vars = 0;
					Term x = var(), y = var();
					ok &= rule(list(property((OWLPropertyExpression) p.get(i), x, y), property((OWLPropertyExpression) p.get(j), x, y)), null);
				}
			}
		} else if (ax instanceof OWLClassAssertionAxiom) {
			OWLClassAssertionAxiom a = (OWLClassAssertionAxiom) ax;
			// the variables of the one fact are named apart
			vars = factVars;
			List<Atom> atoms = atoms(a.getClassExpression(), individual(a.getIndividual()), true);
			factVars = vars;
			if (atoms == null) return false;
			facts.addAll(atoms);
		} else if (ax instanceof OWLObjectPropertyAssertionAxiom) {
			OWLObjectPropertyAssertionAxiom a = (OWLObjectPropertyAssertionAxiom) ax;
			facts.add(role(a.getProperty(), individual(a.getSubject()), individual(a.getObject())));
		} else if (ax instanceof OWLDataPropertyAssertionAxiom) {
			OWLDataPropertyAssertionAxiom a = (OWLDataPropertyAssertionAxiom) ax;
			facts.add(property(a.getProperty(), individual(a.getSubject()), literal(a.getObject())));
		} else if (ax instanceof OWLNegativeObjectPropertyAssertionAxiom) {
			OWLNegativeObjectPropertyAssertionAxiom a = (OWLNegativeObjectPropertyAssertionAxiom) ax;
			return rule(list(role(a.getProperty(), individual(a.getSubject()), individual(a.getObject()))), null);
		} else if (ax instanceof OWLNegativeDataPropertyAssertionAxiom) {
			OWLNegativeDataPropertyAssertionAxiom a = (OWLNegativeDataPropertyAssertionAxiom) ax;
			return rule(list(property(a.getProperty(), individual(a.getSubject()), literal(a.getObject()))), null);
		} else if (ax instanceof OWLSameIndividualAxiom) {
			List<OWLIndividual> same = ((OWLSameIndividualAxiom) ax).getOperandsAsList();
			for (int i = 1; i < same.size(); i++) {
				facts.add(new Atom(Atom.EQUALITY, individual(same.get(0)), individual(same.get(i))));
			}
		} else if (ax instanceof OWLSubClassOfAxiomShortCut) {
			// domains, ranges, functional and inverse functional properties
			return axiom(((OWLSubClassOfAxiomShortCut) ax).asOWLSubClassOfAxiom());
		} else {
			return false;
		}
		return ok;
	}

	/** Rules saying that what is sub is sup: one for each way of writing sub as a rule body. */
	private boolean subClassOf(OWLClassExpression sub, OWLClassExpression sup) {
		Term x = var();
		List<List<Atom>> bodies = bodies(sub, x);
		if (bodies == null) return false;
		boolean ok = true;
		for (List<Atom> body : bodies) ok &= head(body, x, sup);
		return ok;
	}

	/** Rules (or constraints) whose body is body and whose head says that x is a c. */
	private boolean head(List<Atom> body, Term x, OWLClassExpression c) {
		if (c.isOWLNothing()) return rule(body, null);
		if (c instanceof OWLObjectIntersectionOf) {
			boolean ok = true;
			for (OWLClassExpression op : ((OWLObjectIntersectionOf) c).getOperandsAsList()) ok &= head(body, x, op);
			return ok;
		}
		if (c instanceof OWLObjectAllValuesFrom) {
			OWLObjectAllValuesFrom a = (OWLObjectAllValuesFrom) c;
			Term y = var();
			return head(plus(body, list(role(a.getProperty(), x, y))), y, a.getFiller());
		}
		if (c instanceof OWLObjectComplementOf) {
			List<List<Atom>> bodies = bodies(((OWLObjectComplementOf) c).getOperand(), x);
			if (bodies == null) return false;
			boolean ok = true;
			for (List<Atom> b : bodies) ok &= rule(plus(body, b), null);
			return ok;
		}
		if (c instanceof OWLObjectMaxCardinality && ((OWLObjectMaxCardinality) c).getCardinality() <= 1) {
			OWLObjectMaxCardinality m = (OWLObjectMaxCardinality) c;
			Term y = var(), z = var();
			List<Atom> toY = some(m.getProperty(), m.getFiller(), x, y, false), toZ = some(m.getProperty(), m.getFiller(), x, z, false);
			if (toY == null || toZ == null) return false;
			if (m.getCardinality() == 0) return rule(plus(body, toY), null);
			return rule(plus(plus(body, toY), toZ), list(new Atom(Atom.EQUALITY, y, z)));
		}
		if (c instanceof OWLDataMaxCardinality && ((OWLDataMaxCardinality) c).getCardinality() == 1
				&& ((OWLDataMaxCardinality) c).getFiller().isTopDatatype()) {
			OWLDataPropertyExpression p = ((OWLDataMaxCardinality) c).getProperty();
			Term y = var(), z = var();
			return rule(plus(body, list(property(p, x, y), property(p, x, z))), list(new Atom(Atom.EQUALITY, y, z)));
		}
		List<Atom> atoms = atoms(c, x, true);
		if (atoms == null) return false;
		return atoms.isEmpty() || rule(body, atoms);
	}

	/** The ways of writing "x is a c" as a rule body (several for a union), or null. */
	private List<List<Atom>> bodies(OWLClassExpression c, Term x) {
		List<List<Atom>> result = new ArrayList<List<Atom>>();
		if (c instanceof OWLObjectUnionOf) {
			for (OWLClassExpression op : ((OWLObjectUnionOf) c).getOperandsAsList()) {
				List<List<Atom>> b = bodies(op, x);
				if (b == null) return null;
				result.addAll(b);
			}
			return result;
		}
		if (c instanceof OWLObjectIntersectionOf) {
			result.add(new ArrayList<Atom>());
			for (OWLClassExpression op : ((OWLObjectIntersectionOf) c).getOperandsAsList()) {
				List<List<Atom>> b = bodies(op, x);
				if (b == null) return null;
				result = product(result, b);
			}
			return result;
		}
		List<Atom> atoms = atoms(c, x, false);
		return atoms == null ? null : list(atoms);
	}

	/**
	 * The atoms saying that t is a c, or null when c is no conjunction of classes and existential
	 * restrictions. In a head a restriction may be weakened (a data range or a minimum number
	 * dropped), in a body it may not.
	 */
	private List<Atom> atoms(OWLClassExpression c, Term t, boolean head) {
		List<Atom> r = new ArrayList<Atom>();
		if (c.isOWLThing()) return r;
		if (c instanceof OWLClass && !c.isOWLNothing()) {
			r.add(new Atom(((OWLClass) c).getIRI().toString(), t));
			return r;
		}
		if (c instanceof OWLObjectIntersectionOf) {
			for (OWLClassExpression op : ((OWLObjectIntersectionOf) c).getOperandsAsList()) {
				List<Atom> a = atoms(op, t, head);
				if (a == null) return null;
				r.addAll(a);
			}
			return r;
		}
		if (c instanceof OWLObjectSomeValuesFrom) {
			return some(((OWLObjectSomeValuesFrom) c).getProperty(), ((OWLObjectSomeValuesFrom) c).getFiller(), t, var(), head);
		}
		if (c instanceof OWLObjectMinCardinality && (((OWLObjectMinCardinality) c).getCardinality() == 1 || head)) {
			return some(((OWLObjectMinCardinality) c).getProperty(), ((OWLObjectMinCardinality) c).getFiller(), t, var(), head);
		}
		if (c instanceof OWLObjectHasValue) {
			r.add(role(((OWLObjectHasValue) c).getProperty(), t, individual(((OWLObjectHasValue) c).getFiller())));
			return r;
		}
		if (c instanceof OWLObjectHasSelf) {
			r.add(role(((OWLObjectHasSelf) c).getProperty(), t, t));
			return r;
		}
		if (c instanceof OWLDataSomeValuesFrom && (head || ((OWLDataSomeValuesFrom) c).getFiller().isTopDatatype())) {
			r.add(property(((OWLDataSomeValuesFrom) c).getProperty(), t, var()));
			return r;
		}
		if (c instanceof OWLDataHasValue) {
			r.add(property(((OWLDataHasValue) c).getProperty(), t, literal(((OWLDataHasValue) c).getFiller())));
			return r;
		}
		return null;
	}

	/** p(t,y) and the atoms saying that y is a filler, or null. */
	private List<Atom> some(OWLObjectPropertyExpression p, OWLClassExpression filler, Term t, Term y, boolean head) {
		List<Atom> r = atoms(filler, y, head);
		if (r != null) r.add(0, role(p, t, y));
		return r;
	}

	/** Adds "head :- body" ("! :- body" for a null head); a body without atoms cannot be written. */
	private boolean rule(List<Atom> body, List<Atom> head) {
		if (body.isEmpty()) return false;
		objects.add(new Rule(null, body, head == null ? Collections.<Atom>emptyList() : head));
		return true;
	}

	private Atom role(OWLObjectPropertyExpression p, Term s, Term o) {
		if (p instanceof OWLObjectInverseOf) return role(((OWLObjectInverseOf) p).getInverse(), o, s);
		return new Atom(p.asOWLObjectProperty().getIRI().toString(), s, o);
	}

	private Atom property(OWLPropertyExpression p, Term s, Term o) {
		if (p instanceof OWLObjectPropertyExpression) return role((OWLObjectPropertyExpression) p, s, o);
		return new Atom(((OWLDataPropertyExpression) p).asOWLDataProperty().getIRI().toString(), s, o);
	}

	private Term individual(OWLIndividual i) {
		if (i.isNamed()) return Term.constant(i.asOWLNamedIndividual().getIRI().toString());
		Term t = anonymous.get(i);
		if (t == null) anonymous.put(i.asOWLAnonymousIndividual(), t = Term.variable("B" + (anonymous.size() + 1)));
		return t;
	}

	private static Term literal(OWLLiteral l) {
		return Term.literal(l.getLiteral(), l.getDatatype().getIRI().toString(), l.hasLang() ? l.getLang() : null);
	}

	/** X, Y, Z, then X3, X4... ; counted again for each rule, but not within the fact. */
	private Term var() {
		int n = vars++;
		return Term.variable(n < 3 ? String.valueOf("XYZ".charAt(n)) : "X" + n);
	}

	@SafeVarargs
	private static <T> List<T> list(T... items) {
		List<T> r = new ArrayList<T>();
		Collections.addAll(r, items);
		return r;
	}

	private static List<Atom> plus(List<Atom> a, List<Atom> b) {
		List<Atom> r = new ArrayList<Atom>(a);
		r.addAll(b);
		return r;
	}

	private static List<List<Atom>> product(List<List<Atom>> a, List<List<Atom>> b) {
		List<List<Atom>> r = new ArrayList<List<Atom>>();
		for (List<Atom> x : a) {
			for (List<Atom> y : b) r.add(plus(x, y));
		}
		return r;
	}
}
