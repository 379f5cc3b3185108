package fr.prineno.graphik.cogui.prj.edit.script;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.jupiter.api.Test;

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
}
