package fr.prineno.graphik.cogui.autoritefinder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;

import javax.swing.SwingUtilities;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each tool through its main, on the test project (projet.cogxml), whose scripts look the notice's
 * authors up in a small authority list: Dupont, Jean has candidates 027012345 (same name),
 * 028765432 (close) and 029111222 (distant); Martin, Pierre has 030333444 (close).
 */
class AutoriteFinderToolsTest {

  static final String PROJECT = AutoriteFinderToolsTest.class.getResource("/projet.cogxml").toString();
  static final String NOTICE = "notice1_frbroo.rdf.rdfs";

  static Path copy(String resource, Path target) throws Exception {
    try (InputStream in = AutoriteFinderToolsTest.class.getResourceAsStream("/" + resource)) {
      Files.createDirectories(target.toAbsolutePath().getParent());
      Files.copy(in, target);
    }
    return target;
  }

  static String stdout(Runnable main) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    PrintStream stdout = System.out;
    System.setOut(new PrintStream(out, true));
    try {
      main.run();
    } finally {
      System.setOut(stdout);
    }
    return out.toString();
  }

  @Test
  void batchWritesTheCandidatesOfEachAuthor(@TempDir Path dir) throws Exception {
    Path notice = copy(NOTICE, dir.resolve(NOTICE));
    AutoriteFinderBatch.main(new String[] {PROJECT, notice.toString()});
    String result = Files.readString(Path.of(notice + ".result.xml"));
    assertTrue(result.contains("<auteur_persee id_auteur_persee=\"p1\" appellation=\"Dupont, Jean\">\n"
        + "  <autorite_sudoc ppn=\"027012345\" appellation=\"same\" valeur_liage=\"1\"/>\n"
        + "  <autorite_sudoc ppn=\"028765432\" appellation=\"close\" valeur_liage=\"2\"/>\n"
        + "  <autorite_sudoc ppn=\"029111222\" appellation=\"distant\" valeur_liage=\"6\"/>\n"), result);
    assertTrue(result.contains("<auteur_persee id_auteur_persee=\"p2\" appellation=\"Martin, Pierre\">\n"
        + "  <autorite_sudoc ppn=\"030333444\" appellation=\"close\" valeur_liage=\"2\"/>\n"), result);
  }

  @Test
  @SuppressWarnings("unchecked")
  void testerFillsTheComparisonSheetAndTheCache(@TempDir Path dir) throws Exception {
    copy(NOTICE, dir.resolve("persee").resolve(NOTICE));
    File tests = Files.createDirectory(dir.resolve("tests")).toFile();
    File cache = Files.createDirectory(dir.resolve("cache")).toFile();
    // Rows 3 and 4 of tests.xls: p1 (Dupont, Jean) linked by hand to 027012345, p2 (Martin, Pierre) to nothing.
    Path xls = copy("tests.xls", dir.resolve("tests.xls"));

    String out = stdout(() -> AutoriteFinderTester.main(new String[] {PROJECT, dir.resolve("persee").toString(),
        tests.getPath(), xls.toString(), cache.getPath()}));

    assertTrue(out.contains("temps d'exécution="), out);
    assertTrue(new File(tests, NOTICE + ".result.xml").exists());
    HashMap<String, String> map = (HashMap<String, String>) AutoriteFinderTester.readObject(cache + "/mapCache.ser");
    assertEquals("030333444 close 2\n", map.get("martin, pierre"));
    try (FileInputStream in = new FileInputStream(new File(tests, "new_tests.xls"))) {
      HSSFSheet sheet = new HSSFWorkbook(in).getSheetAt(0);
      HSSFRow dupont = sheet.getRow(3), martin = sheet.getRow(4);
      assertEquals("027012345", dupont.getCell(10).getStringCellValue()); // K: strong
      assertEquals("028765432", dupont.getCell(11).getStringCellValue()); // L: medium
      assertEquals("029111222", dupont.getCell(15).getStringCellValue()); // P: unrelated
      assertEquals(1.0, dupont.getCell(21).getNumericCellValue()); // V: automatic link right
      assertEquals(1.0, dupont.getCell(23).getNumericCellValue()); // X: recall
      assertEquals(1.0 / 3, dupont.getCell(30).getNumericCellValue()); // AE: find precision
      assertEquals(0.0, martin.getCell(21).getNumericCellValue()); // V: linked, though not by hand
      assertNull(martin.getCell(23)); // X: no recall without a manual link
    }
  }

  @Test
  void detectProblemsReportsANameWithDifferentAnswers() throws Exception {
    // The tool reads this name, which on Linux is one file in the working directory. In
    // synthesis_author.xls, Dupont Jean has 2 ppns on line 2 and 1 on line 4; Martin Paul has the
    // same one twice, in different columns.
    Path xls = Path.of("C:\\projets\\exemple\\synthesis_author.xls");
    try {
      copy("synthesis_author.xls", xls);
      assertEquals("Dupont Jean ligne 4 diff reponse: 2->1\n", stdout(() -> DetectProblems.main(new String[0])));
    } finally {
      Files.deleteIfExists(xls);
    }
  }

  @Test
  void detectProblemsChecksTheRowsAfterABlankRow() throws Exception {
    // Line 3 is blank; Dupont Jean has 1 ppn on line 2 and 2 on line 4.
    HSSFWorkbook wb = new HSSFWorkbook();
    HSSFSheet sheet = wb.createSheet();
    sheet.createRow(0).createCell(0).setCellValue("nom");
    for (int i : new int[] {1, 3}) {
      HSSFRow row = sheet.createRow(i);
      row.createCell(0).setCellValue("Dupont Jean");
      row.createCell(6).setCellValue(i == 1 ? "027012345" : "027012345 028765432");
    }
    Path xls = Path.of("C:\\projets\\exemple\\synthesis_author.xls");
    try {
      try (FileOutputStream out = new FileOutputStream(xls.toFile())) {
        wb.write(out);
      }
      assertEquals("Dupont Jean ligne 4 diff reponse: 1->2\n", stdout(() -> DetectProblems.main(new String[0])));
    } finally {
      Files.deleteIfExists(xls);
    }
  }

  @Test
  void applicationRunsItsScriptOnTheChosenNotice(@TempDir Path dir) throws Exception {
    assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display: run under xvfb-run -a");
    Path notice = copy(NOTICE, dir.resolve(NOTICE));
    AutoriteFinderApplication3.main(new String[] {PROJECT});
    Worker worker = AutoriteFinderApplication3.worker;
    for (int i = 0; i < 200 && !worker.isShowing(); i++)
      Thread.sleep(50);
    assertTrue(worker.isShowing(), "the worker dialog is shown");
    Worker.Task[] task = new Worker.Task[1];
    SwingUtilities.invokeAndWait(() -> {
      worker.fileField.setText(notice.toString());
      worker.startButton.doClick();
      // read before the task ends: the worker lets go of it when it is done
      task[0] = worker.task;
    });
    task[0].get();
    assertTrue(worker.taskOutput.getText().contains("Dupont, Jean: 3 candidat(s)\nMartin, Pierre: 1 candidat(s)\n"));
    assertTrue(Files.readString(Path.of(notice + ".result.xml")).contains("ppn=\"030333444\""));
    SwingUtilities.invokeAndWait(() -> {
      for (Window w : Window.getWindows())
        w.dispose();
    });
  }
}
