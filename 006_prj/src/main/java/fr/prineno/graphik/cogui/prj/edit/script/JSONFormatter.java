/*
 * Turns a JSON value into text by recursion: format starts write at depth 0, write branches on
 * maps, lists and scalars, separate puts a comma before every member but the first and then a line
 * break, and close ends a container. Depth counts nesting and sets how many indent steps newLine
 * writes; with indent on, {"a":1} gives a "{" line, then "  \"a\": 1", then "}".
 */
package fr.prineno.graphik.cogui.prj.edit.script;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONAware;
import org.json.simple.JSONValue;

/**
 * Writes a JSON value as text for the diff viewer: optionally one member per line, indented, and
 * optionally with object keys sorted, so that two objects line up member by member.
 */
public class JSONFormatter {

    private static final String INDENT = "  ";
    private final boolean indent;
    private final boolean sortKeys;

    public JSONFormatter(boolean indent, boolean sortKeys) {
        this.indent = indent;
        this.sortKeys = sortKeys;
    }

    public String format(JSONAware json) throws IOException {
        StringWriter out = new StringWriter();
        write(json, out, 0);
        return out.toString();
    }

    private void write(Object value, Writer out, int depth) throws IOException {
        if (value instanceof Map) {
            // The keys are copied into a list so they can be sorted without changing the map.
            List<Object> keys = new ArrayList<>(((Map<?, ?>) value).keySet());
            if (sortKeys) {
                // Keys are compared by their text, so non-string keys sort too; "b" and "a" come
                // out as a then b.
                keys.sort((a, b) -> String.valueOf(a).compareTo(String.valueOf(b)));
            }
            out.write('{');
            for (int i = 0; i < keys.size(); i++) {
                // Members sit one level deeper than their container, which gets its closing
                // bracket at its own depth.
                separate(out, i, depth + 1);
                out.write(JSONValue.toJSONString(String.valueOf(keys.get(i))));
                out.write(indent ? ": " : ":");
                write(((Map<?, ?>) value).get(keys.get(i)), out, depth + 1);
            }
            // An empty map stays "{}" with no line break inside it.
            close(out, keys.isEmpty(), depth, '}');
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            out.write('[');
            for (int i = 0; i < list.size(); i++) {
                separate(out, i, depth + 1);
                write(list.get(i), out, depth + 1);
            }
            // An empty list stays "[]" in the same way.
            close(out, list.isEmpty(), depth, ']');
        } else {
            // Strings, numbers, booleans and null are written as json-simple writes them.
            out.write(JSONValue.toJSONString(value));
        }
    }

    private void separate(Writer out, int index, int depth) throws IOException {
        if (index > 0) {
            out.write(',');
        }
        newLine(out, depth);
    }

    private void close(Writer out, boolean empty, int depth, char bracket) throws IOException {
        if (!empty) {
            newLine(out, depth);
        }
        out.write(bracket);
    }

    private void newLine(Writer out, int depth) throws IOException {
        // With indent off, nothing at all is written here, so the whole value stays on one line
        // with no spaces.
        if (indent) {
            out.write('\n');
            for (int i = 0; i < depth; i++) {
                out.write(INDENT);
            }
        }
    }
}
