/*
 * Builds domain-compatibility workbooks in memory, writes them as compDom.xls and runs
 * StoreDomainCompatibility's main on the file. Standard output and standard error are captured
 * while it runs. The printed text must be a createDomainMap script with one map.put per pair of
 * domains in the grid's lower triangle, keyed by the two domain numbers. A text cell must be
 * reported on standard error and stored as 0.
 */
package fr.prineno.graphik.cogui.autoritefinder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.Arrays;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StoreDomainCompatibilityTest {

  @Test
  void printsTheDomainMapScriptAndReportsABadCell(@TempDir Path dir) throws Exception {
    // Row 1: domain names in columns C..BN, row 2: their numbers, rows 3..66: the grid.
    HSSFWorkbook wb = new HSSFWorkbook();
    HSSFSheet sheet = wb.createSheet();
    // Row 0 holds the names and row 1 the numbers, with number = column + 8: column C (2) gets 10
    // and column D (3) gets 11.
    HSSFRow names = sheet.createRow(0), nums = sheet.createRow(1);
    for (int col = 2; col <= 65; col++) {
      names.createCell(col).setCellValue("dom" + (col - 1));
      nums.createCell(col).setCellValue(col + 8);
    }
    // Only the lower triangle is filled: row r has columns 2 to r, with 1 on the diagonal and 0.5
    // elsewhere.
    for (int row = 2; row <= 65; row++) {
      HSSFRow r = sheet.createRow(row);
      for (int col = 2; col <= row; col++)
        r.createCell(col).setCellValue(row == col ? 1 : 0.5);
    }
    // Row 5 pairs with the domain of column 5 (number 13) and column 3 has number 11, which gives
    // the key "11-13" checked below.
    sheet.getRow(5).getCell(3).setCellValue("n/a");

    ByteArrayOutputStream err = new ByteArrayOutputStream();
    String out = run(dir, wb, new PrintStream(err, true));

    String[] lines = out.split("\n");
    assertTrue(out.contains("Map createDomainMap()\n{\nmap=new HashMap();"));
    // Columns 2 to 65 give 64 domains, and pairs with the diagonal included number 64 * 65 / 2 =
    // 2080.
    assertEquals(64 * 65 / 2, Arrays.stream(lines).filter(l -> l.startsWith("map.put(")).count());
    assertTrue(Arrays.asList(lines).contains("map.put(\"10-10\",1.0); // dom1 - dom1"));
    // Cell (row 6, column 3) pairs number 11 with number 14 and holds 0.5.
    assertTrue(Arrays.asList(lines).contains("map.put(\"11-14\",0.5); // dom2 - dom5"));
    // The text cell is reported and counts as 0.
    assertTrue(Arrays.asList(lines).contains("map.put(\"11-13\",0.0); // dom2 - dom4"));
    assertEquals("Problem with value=n/a row=5,col=3", err.toString().trim());
    assertTrue(out.endsWith("return map.get(key);\n}\n"));
  }

  @Test
  void aDomainWithoutNameStillGivesTheWholeScript(@TempDir Path dir) throws Exception {
    // Column D has a number but no name; the grid is empty.
    HSSFWorkbook wb = new HSSFWorkbook();
    HSSFSheet sheet = wb.createSheet();
    HSSFRow names = sheet.createRow(0), nums = sheet.createRow(1);
    for (int col = 2; col <= 65; col++) {
      if (col != 3)
        names.createCell(col).setCellValue("dom" + (col - 1));
      nums.createCell(col).setCellValue(col + 8);
    }
    // Rows exist but hold no cells. All 2080 pairs must still be printed, even with a missing name
    // in column D.
    for (int row = 2; row <= 65; row++)
      sheet.createRow(row);

    // Standard error is left as the real stream, because this test checks only standard output.
    String out = run(dir, wb, System.err);

    String[] lines = out.split("\n");
    assertEquals(64 * 65 / 2, Arrays.stream(lines).filter(l -> l.startsWith("map.put(")).count());
    assertTrue(out.endsWith("return map.get(key);\n}\n"));
  }

  /** Writes wb as compDom.xls in dir, runs the tool on it with err as stderr and returns its stdout. */
  private static String run(Path dir, HSSFWorkbook wb, PrintStream err) throws Exception {
    File xls = dir.resolve("compDom.xls").toFile();
    try (FileOutputStream out = new FileOutputStream(xls)) {
      wb.write(out);
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    PrintStream stdout = System.out, stderr = System.err;
    System.setOut(new PrintStream(out, true));
    // Both streams are swapped only while main runs, and the finally block puts them back even
    // when main throws.
    System.setErr(err);
    try {
      StoreDomainCompatibility.main(new String[] {xls.getPath()});
    } finally {
      System.setOut(stdout);
      System.setErr(stderr);
    }
    return out.toString();
  }
}
