package fr.prineno.graphik.cogui.prj.edit.script;

import bsh.Interpreter;

import fr.prineno.graphik.cogui.prj.KB3;
import fr.prineno.graphik.cogui.prj.TestProjects;

import de.bfg9000.beanshell.integration.BeanShellDataObject;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.netbeans.api.project.Project;
import org.netbeans.api.project.ui.OpenProjects;
import org.openide.filesystems.FileObject;
import org.openide.loaders.DataObject;

import static org.junit.jupiter.api.Assertions.assertEquals;

class CoguiScriptContextTest {

    /**
     * The diff viewer shows each JSON object one member per line, keys sorted, so that two
     * objects line up.
     */
    @Test
    @SuppressWarnings("unchecked")
    void formatJSONIndentsAndSortsKeys() {
        JSONArray list = new JSONArray();
        list.add(true);
        list.add("a \"b\"");
        JSONObject json = new JSONObject();
        json.put("z", 1);
        json.put("list", list);
        json.put("empty", new JSONObject());
        assertEquals("{\n  \"empty\": {},\n  \"list\": [\n    true,\n    \"a \\\"b\\\"\"\n  ],\n  \"z\": 1\n}",
                CoguiScriptContext.formatJSON(json));
    }

    /**
     * A script of the project, run in the context the run action builds, gets the fact and the
     * query of the given names.
     */
    @Test
    void aScriptGetsTheFactAndTheQueryOfAName(@TempDir File tmp) throws Exception {
        FileObject dir = TestProjects.fromTemplate("Sample1CoguiProject.zip", tmp, "kb");
        FileObject script = dir.createData("count.bsh");
        Interpreter interpreter = new Interpreter();
        new CoguiScriptContext(new KB3(TestProjects.open(dir)), interpreter, DataObject.find(script));
        assertEquals(3, interpreter.eval("getFact(\"alice\").getConcepts().size()"));
        assertEquals("authors_by_topic", interpreter.eval("getQuery(\"authors_by_topic\").getName()"));
    }

    /**
     * Run on a script of the second of two open projects: the script gets that project's fact.
     */
    @Test
    void aScriptRunsOnTheProjectThatHoldsIt(@TempDir File tmp) throws Exception {
        Project first = TestProjects.open(TestProjects.fromTemplate("Sample1CoguiProject.zip", tmp, "first"));
        FileObject dir = TestProjects.fromTemplate("Sample1CoguiProject.zip", tmp, "second");
        // carol, a fact of the second project alone
        FileObject facts = dir.getFileObject("facts");
        String fact = facts.getFileObject("bob.fact").asText().replace("\"bob\"", "\"carol\"");
        try (OutputStream out = facts.createData("carol", "fact").getOutputStream()) {
            out.write(fact.getBytes(StandardCharsets.UTF_8));
        }
        FileObject script = dir.createFolder("scripts").createFolder("main").createData("count.bsh");
        try (OutputStream out = script.getOutputStream()) {
            out.write("System.setProperty(\"carol.concepts\", \"\" + getFact(\"carol\").getConcepts().size());"
                    .getBytes(StandardCharsets.UTF_8));
        }
        Project[] both = {first, TestProjects.open(dir)};
        OpenProjects.getDefault().open(both, false);
        try {
            new RunBshAction((BeanShellDataObject) DataObject.find(script)).run();
            assertEquals("2", System.getProperty("carol.concepts"));
        } finally {
            OpenProjects.getDefault().close(both);
        }
    }
}
