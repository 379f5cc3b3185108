/*
 * The vocabulary view action runs on the sample project with all its concept type ids listed and
 * no relation types. Only the concept hierarchy edges are switched on. The test then checks that
 * the written DOT file contains at least one directed edge.
 */
package fr.prineno.graphik.cogui.prj.wizards.vocview;

import fr.prineno.graphik.cogui.prj.CoguiProject;
import fr.prineno.graphik.cogui.prj.TestProjects;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static java.util.Map.entry;
import static org.junit.jupiter.api.Assertions.*;

/**
 * The vocabulary view wizard on the sample project: the DOT file it writes with the concept
 * hierarchy shown and the relation hierarchy hidden still draws the concept subtype edges.
 */
class VocViewWizardActionTest {

    @Test
    void conceptHierarchyIsDrawnWithoutTheRelationHierarchy(@TempDir File tmp) throws Exception {
        CoguiProject prj = TestProjects.open(TestProjects.fromTemplate("Sample1CoguiProject.zip", tmp, "sample"));
        File dot = new File(tmp, "voc.dot");
        List<String> concepts = new ArrayList<>(prj.getVocabulary().getConceptTypeHierarchy().vertexSet());
        // Fourteen entries exceed Map.of's ten-pair limit, hence Map.ofEntries.
        TestProjects.WizardFinisher.finish(Map.ofEntries(entry("ConceptTypeList", concepts),
                entry("RelationTypeList", new ArrayList<String>()), entry("VV_ShowSignatureEdges", false),
                entry("VV_ShowCTypeHierarchyEdges", true), entry("VV_ShowRTypeHierarchyEdges", false),
                entry("VV_ShowDataProperties", false), entry("VV_CustomDataType", false), entry("senseLayout", "BT"),
                entry("alignSiblingRelations", false), entry("alignSiblingConcepts", false), entry("hideInherited", false),
                entry("displayDatatype", false), entry("outputFile", dot.getPath()), entry("openDotFile", false)));
        new VocViewWizardAction(prj).actionPerformed(null);

        // " -> " is DOT's directed edge. Signature and relation hierarchy edges are off, so an
        // edge found here comes from the concept hierarchy.
        assertTrue(Files.readString(dot.toPath()).contains(" -> "));
    }
}
