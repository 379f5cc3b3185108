package fr.prineno.graphik.cogui.prj.wizards.rdf;

import fr.prineno.graphik.cogui.prj.TestProjects;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The raw RDF(S) import wizard, finished with its default options on a one-triple file: the RDF
 * and RDFS axioms and the transformation rules are saved beside the data graph, not in it.
 */
class ImportRDFRawWizardActionTest {

    @Test
    void rawImportSavesAxiomsAndRulesApartFromTheData(@TempDir File tmp) throws Exception {
        FileObject dir = TestProjects.fromTemplate("EmptyProject.zip", tmp, "raw");
        File ttl = new File(tmp, "zoo.ttl");
        Files.writeString(ttl.toPath(), "@prefix ex: <http://ex.org/zoo#> .\nex:rex a ex:Dog .\n");
        TestProjects.WizardFinisher.finish(Map.of("fileName", ttl.getPath(), "GraphName", "zoo",
                "XmlBaseName", "http://ex.org/zoo#", "fileFormat", "TURTLE", "GenerateRules", true,
                "AddRDFaxioms", true, "AddRDFSaxioms", true, "SplitGraph", false));
        new ImportRDFRawWizardAction(TestProjects.open(dir)).actionPerformed(null);

        File prj = FileUtil.toFile(dir);
        assertTrue(new File(prj, "importRdfsRaw/axioms/RDF_axioms.fact").isFile());
        assertTrue(new File(prj, "importRdfsRaw/axioms/RDFS_axioms.fact").isFile());
        assertEquals(15, new File(prj, "importRdfsRaw/rules").list().length);
        File[] data = new File(prj, "import-rdfs/facts").listFiles();
        assertEquals(1, data.length);
        assertFalse(Files.readString(data[0].toPath()).contains("rdf-syntax-ns#List"));
    }
}
