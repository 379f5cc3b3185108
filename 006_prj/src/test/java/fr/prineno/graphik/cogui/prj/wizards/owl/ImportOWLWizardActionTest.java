/*
 * The OWL import runs twice on the zoo.owl test resource, each time driven only by wizard
 * properties placed in a bare WizardDescriptor by wizard(). The first run converts the ontology to
 * DLGP text and compares it with ZOO_DLGP. The second run imports into a fresh project made from
 * EmptyProject.zip. It then checks the concept hierarchy, banned types, relation hierarchy,
 * signatures, the written rule and fact files, and individual types.
 */
package fr.prineno.graphik.cogui.prj.wizards.owl;

import fr.prineno.graphik.cogcore.core.model.Vocabulary;
import fr.prineno.graphik.cogcore.core.util.Hierarchy;
import fr.prineno.graphik.cogui.prj.CoguiProject;
import fr.prineno.graphik.cogui.prj.TestProjects;
import fr.prineno.graphik.cogui.prj.voc.VocModel;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.openide.WizardDescriptor;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The two OWL wizards on a small ontology, with the properties their panels store: converted to a
 * DLGP file, and imported into a project, where the class and property axioms become vocabulary.
 */
class ImportOWLWizardActionTest {

    /** What zoo.owl becomes; the union half of Pet's definition cannot be written. */
    static final String ZOO_DLGP = String.join("\n",
            "@prefix zoo: <http://example.org/zoo#>",
            "zoo:Pet(X) :- zoo:Cat(X).",
            "zoo:Pet(X) :- zoo:Dog(X).",
            "% not expressible in DLGP, skipped (wholly or in part): EquivalentClasses(<http://example.org/zoo#Pet>"
                    + " ObjectUnionOf(<http://example.org/zoo#Cat> <http://example.org/zoo#Dog>))",
            "zoo:Animal(X) :- zoo:Cat(X).",
            "zoo:Animal(X) :- zoo:Dog(X).",
            "zoo:feeds(X,Y), zoo:Animal(Y) :- zoo:Keeper(X).",
            "! :- zoo:Cat(X), zoo:Dog(X).",
            "zoo:caresFor(X,Y) :- zoo:feeds(X,Y).",
            "zoo:Person(X) :- zoo:owns(X,Y).",
            "zoo:Animal(Y) :- zoo:owns(X,Y).",
            "zoo:Person(zoo:alice), zoo:Dog(zoo:rex), zoo:owns(zoo:alice,zoo:rex).",
            "");

    @Test
    void owlFileBecomesADlgpFile(@TempDir File tmp) throws Exception {
        File out = new File(tmp, "zoo.dlgp");
        new ImportOWL2DLGPWizardAction().importFile(wizard(Map.of(
                "fileName", zooOwl(), "outputFileName", out.getPath(), "openDlgpFile", false)));
        // The whole file must match, including the final newline: the trailing "" passed to
        // String.join makes the text end with "\n".
        assertEquals(ZOO_DLGP, Files.readString(out.toPath()));
    }

    @Test
    void owlFileBecomesProjectVocabularyRulesAndFacts(@TempDir File tmp) throws Exception {
        FileObject dir = TestProjects.fromTemplate("EmptyProject.zip", tmp, "zoo");
        CoguiProject prj = TestProjects.open(dir);
        VocModel vm = prj.getVocModel();
        // "Top" is the first root of the project's concept hierarchy, so getRoots() must return at
        // least one root or the indexing throws.
        new ImportOWLWizardAction(prj).importFile(wizard(Map.of("fileName", zooOwl(),
                "ModifyVocabulary", true, "DeduceSignatures", true, "DeduceBannedTypes", true,
                "RemoveUsedRules", true, "Top", vm.getCTHierarchy().getRoots()[0])), prj);

        String lang = prj.getLanguage();
        Vocabulary voc = vm.getVoc();
        // Ids are looked up by label in the project language, so the assertions do not depend on
        // how the import builds type ids.
        String animal = vm.getCTId("Animal", lang), dog = vm.getCTId("Dog", lang), cat = vm.getCTId("Cat", lang);
        String person = vm.getCTId("Person", lang), pet = vm.getCTId("Pet", lang);
        assertEquals("http://example.org/zoo#", vm.getNS("zoo"));
        Hierarchy cts = voc.getConceptTypeHierarchy();
        // Dog under Pet comes from the subclass half of Pet's equivalence, the only half DLGP can
        // express.
        assertTrue(cts.isKindOf(dog, animal) && cts.isKindOf(cat, animal) && cts.isKindOf(dog, pet));
        // the disjointness is kept as a banned pair, not as a constraint graph
        assertTrue(voc.getBannedTypes().isAllBanned(List.of(cat, dog)));
        assertTrue(voc.getRelationTypeHierarchy().isKindOf(vm.getRTId("feeds", lang), vm.getRTId("caresFor", lang)));
        // domain and range became the signature of owns
        List<String[]> owns = voc.getConjunctiveSignature(vm.getRTId("owns", lang));
        // Index 0 of the conjunctive signature holds the domain and index 1 holds the range, each
        // as an array with one type.
        assertArrayEquals(new String[]{person}, owns.get(0));
        assertArrayEquals(new String[]{animal}, owns.get(1));
        // the existential rule stays a rule; the assertions make one fact
        File imported = new File(FileUtil.toFile(dir), "import-owl");
        // The import writes under import-owl; no constraint file appears there and no fact
        // directory appears at the project root.
        assertFalse(new File(imported, "nconstraint/nconst1.nconstraint").exists());
        assertTrue(new File(imported, "rule/rule1.rule").isFile());
        assertTrue(new File(imported, "fact/fact1.fact").isFile());
        assertFalse(new File(FileUtil.toFile(dir), "fact").exists());
        assertEquals(dog, voc.getIndividualType(voc.getIndividualId("http://example.org/zoo#rex", lang)));
    }

    static WizardDescriptor wizard(Map<String, Object> properties) {
        // Each map key is distinct, so the order in which forEach copies the properties does not
        // matter.
        WizardDescriptor wiz = new WizardDescriptor() {
        };
        properties.forEach(wiz::putProperty);
        return wiz;
    }

    static String zooOwl() throws Exception {
        // getResource looks for zoo.owl next to this class on the classpath, and the File
        // conversion needs it to be a plain file on disk.
        return new File(ImportOWLWizardActionTest.class.getResource("zoo.owl").toURI()).getPath();
    }
}
