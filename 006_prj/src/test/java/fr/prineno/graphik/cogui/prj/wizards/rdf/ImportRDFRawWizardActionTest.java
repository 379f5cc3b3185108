/*
 * The two RDF import actions run on a Turtle file written into the temporary directory. The raw
 * test fills every property itself. The natural tests take the defaults that ImportRDFWizardPanel2
 * and ImportRDFWizardPanel3 store and add the file settings in finishNaturalWizard. Each test then
 * inspects the files written under the project directory, or the labels in the project's
 * vocabulary.
 */
package fr.prineno.graphik.cogui.prj.wizards.rdf;

import fr.prineno.graphik.cogui.prj.CoguiProject;
import fr.prineno.graphik.cogui.prj.TestProjects;
import fr.prineno.graphik.cogui.prj.voc.VocModel;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The RDF(S) import wizards, finished with their default options. Raw on a one-triple file: the
 * RDF and RDFS axioms and the transformation rules are saved beside the data graph, not in it.
 * Natural on data forming one connected graph: split, it still gives its one graph file.
 */
class ImportRDFRawWizardActionTest {

    @Test
    void rawImportSavesAxiomsAndRulesApartFromTheData(@TempDir File tmp) throws Exception {
        FileObject dir = TestProjects.fromTemplate("EmptyProject.zip", tmp, "raw");
        File ttl = new File(tmp, "zoo.ttl");
        Files.writeString(ttl.toPath(), "@prefix ex: <http://ex.org/zoo#> .\nex:rex a ex:Dog .\n");
        // Eight key/value pairs, under Map.of's ten-pair limit; more options would need
        // Map.ofEntries.
        TestProjects.WizardFinisher.finish(Map.of("fileName", ttl.getPath(), "GraphName", "zoo",
                "XmlBaseName", "http://ex.org/zoo#", "fileFormat", "TURTLE", "GenerateRules", true,
                "AddRDFaxioms", true, "AddRDFSaxioms", true, "SplitGraph", false));
        new ImportRDFRawWizardAction(TestProjects.open(dir)).actionPerformed(null);

        File prj = FileUtil.toFile(dir);
        assertTrue(new File(prj, "importRdfsRaw/axioms/RDF_axioms.fact").isFile());
        assertTrue(new File(prj, "importRdfsRaw/axioms/RDFS_axioms.fact").isFile());
        // list() counts every entry of the rules directory, and it returns null if the import did
        // not create that directory.
        assertEquals(15, new File(prj, "importRdfsRaw/rules").list().length);
        File[] data = new File(prj, "importRdfsRaw/facts").listFiles();
        assertEquals(1, data.length);
        // The single data file must not contain the axiom vocabulary, which belongs in the
        // separate axioms files.
        assertFalse(Files.readString(data[0].toPath()).contains("rdf-syntax-ns#List"));
    }

    @Test
    void naturalImportSplitsOneConnectedGraphIntoOneFile(@TempDir File tmp) throws Exception {
        FileObject dir = TestProjects.fromTemplate("EmptyProject.zip", tmp, "natural");
        File ttl = new File(tmp, "zoo.ttl");
        // One triple joins bob and rex, so splitting by connectivity can only yield a single
        // graph.
        Files.writeString(ttl.toPath(), "@prefix ex: <http://ex.org/zoo#> .\nex:bob ex:feeds ex:rex .\n");
        finishNaturalWizard(ttl);
        new ImportRDFWizardAction(TestProjects.open(dir)).actionPerformed(null);

        File[] data = new File(FileUtil.toFile(dir), "import-rdfs/facts").listFiles();
        assertEquals(1, data.length);
        // The single part names itself zoo2, built from the GraphName "zoo".
        assertTrue(Files.readString(data[0].toPath()).contains("zoo2"));
    }

    @Test
    void naturalImportLabelsATypeByItsUriWhenItsNameIsTaken(@TempDir File tmp) throws Exception {
        // the sample project already has a concept type Person and a relation type author
        FileObject dir = TestProjects.fromTemplate("Sample1CoguiProject.zip", tmp, "natural");
        File ttl = new File(tmp, "zoo.ttl");
        // Person and author clash with the sample project's existing type names.
        Files.writeString(ttl.toPath(), "@prefix ex: <http://ex.org/zoo#> .\nex:bob a ex:Person ; ex:author ex:rex .\n");
        finishNaturalWizard(ttl);
        CoguiProject prj = TestProjects.open(dir);
        new ImportRDFWizardAction(prj).actionPerformed(null);

        VocModel voc = prj.getVocModel();
        // The clashing imported types keep their full URI as their label.
        assertEquals("http://ex.org/zoo#Person", voc.getCTLabel("http://ex.org/zoo#Person"));
        assertEquals("http://ex.org/zoo#author", voc.getRTLabel("http://ex.org/zoo#author"));
        // The existing ct_Person type keeps its plain label.
        assertEquals("Person", voc.getCTLabel("ct_Person"));
    }

    /** Finishes the natural import wizard on the file, with the options its pages show by default. */
    private static void finishNaturalWizard(File ttl) throws Exception {
        ImportRDFWizardPanel2 options = new ImportRDFWizardPanel2();
        ImportRDFWizardPanel3 output = new ImportRDFWizardPanel3();
        options.getComponent();
        output.getComponent();
        // The result is copied into a HashMap so that putAll can extend it, whatever kind of map
        // store returns.
        Map<String, Object> props = new HashMap<>(TestProjects.store(options, output));
        // The natural test depends on splitting being on by default.
        assertEquals(Boolean.TRUE, props.get("SplitGraph"));
        props.putAll(Map.of("fileName", ttl.getPath(), "GraphName", "zoo", "XmlBaseName", "http://ex.org/zoo#", "fileFormat", "TURTLE"));
        TestProjects.WizardFinisher.finish(props);
    }
}
