package fr.prineno.graphik.cogui.prj.edit.script;

import bsh.Interpreter;

import fr.prineno.graphik.cogui.prj.KB3;
import fr.prineno.graphik.cogui.prj.TestProjects;

import java.io.File;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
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
}
