/*
 * Checks that JSONFileOutput and JSONFileInput agree on record offsets. The first test runs
 * JSONFileOutput's main in a child JVM so that it writes into a temporary working directory, then
 * feeds that file to JSONFileInput.main and parses the positions it prints. The second test
 * appends records through the API and reads each one back at the offset that append returned.
 */
package fr.prineno.graphik.jss;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JSONFileTest {

  @Test
  void mainsWriteThenReadTheRecordsBack(@TempDir Path dir) throws Exception {
    // JSONFileOutput's main writes to a fixed file name in the working directory.
    Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
        System.getProperty("java.class.path"), JSONFileOutput.class.getName())
        .directory(dir.toFile()).redirectErrorStream(true).start();
    // Stderr is merged and read in full before waitFor, so the child cannot block on a full pipe;
    // the text also serves as the assertion message.
    String written = new String(p.getInputStream().readAllBytes());
    assertEquals(0, p.waitFor());
    // Path.resolve returns the name itself where it is absolute (Windows); elsewhere the whole
    // name is one file inside dir.
    File file = dir.resolve("c:\\projets\\qualinca\\text.json").toFile();
    assertTrue(file.isFile(), written);
    // Counts occurrences: "x json=a json=b" splits into 3 parts, giving 2 records.
    assertEquals(2, written.split("json=").length - 1, written);

    ByteArrayOutputStream out = new ByteArrayOutputStream();
    PrintStream stdout = System.out;
    System.setOut(new PrintStream(out, true));
    try {
      JSONFileInput.main(new String[] {file.getPath()});
    } finally {
      System.setOut(stdout);
    }
    // Expected output is "pos=0", the first record, "pos=<n>", the second record; substring(4)
    // strips "pos=".
    String[] lines = out.toString().split("\n");
    assertEquals(4, lines.length);
    assertEquals("pos=0", lines[0]);
    long second = Long.parseLong(lines[2].substring(4));
    // The second record must occupy exactly the last bytes of the file, with nothing after it.
    assertEquals(Files.size(file.toPath()) - lines[3].getBytes().length, second);
    assertTrue(lines[1].contains("\"a_int_array\":[0,1,2]"));
  }

  @Test
  void recordsAreReadAtTheOffsetsAppendGave(@TempDir Path dir) throws Exception {
    File file = dir.resolve("records.json").toFile();
    JSONObject nested = new JSONObject();
    nested.put("inner", new JSONObject());
    JSONArray list = new JSONArray();
    list.add(nested);
    JSONObject first = new JSONObject(), second = new JSONObject();
    first.put("list", list);
    second.put("name", "second");
    long[] offsets;
    try (JSONFileOutput output = new JSONFileOutput(file)) {
      offsets = output.append(new JSONObject[] {first, second});
    }
    try (JSONFileOutput output = new JSONFileOutput(file)) {
      // Arguments are evaluated left to right, so file.length() is taken before this append; a
      // reopened file is appended to at its end, not overwritten.
      assertEquals(file.length(), output.append(new JSONObject()));
    }
    assertEquals(0, offsets[0]);
    assertEquals(JSONFileInput.recordLength(first), offsets[1]);

    try (JSONFileInput input = new JSONFileInput(file)) {
      assertEquals(first, input.get(offsets[0]));
      // After a read, the last position is where the next record starts.
      assertEquals(offsets[1], input.getLastPosition());
      assertEquals(second, input.get(offsets[1]));
      assertEquals(new JSONObject(), input.get(input.getLastPosition()));
      // Reading at the end of the file gives null rather than throwing.
      assertNull(input.get(file.length()));
    }
  }
}
