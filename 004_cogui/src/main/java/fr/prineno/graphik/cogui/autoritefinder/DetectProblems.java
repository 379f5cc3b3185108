/*
 * Scans the first sheet of a spreadsheet at a fixed path and reports names whose rows give
 * differing sets of identifiers. Each row's name comes from column A. Its identifiers are the
 * space-separated tokens of columns G to M, merged into one set. The first set seen for a name is
 * stored. A later row with a different set is printed with its one-based line number and both
 * sizes, and replaces the stored set only when it is larger.
 */
package fr.prineno.graphik.cogui.autoritefinder;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class DetectProblems {




    public static void main(String[] args) {
        // Maps each name to the largest identifier set seen so far.
        HashMap<String, Set<String>> candidates = new HashMap<String,Set<String>>();
        File xslFile = new File("C:\\projets\\exemple\\synthesis_author.xls");
        if ( !xslFile.exists() || !xslFile.isFile()) {
            System.err.println("fichier excel introuvable");
            return;
        }
        try {
            InputStream inp = new FileInputStream(xslFile.getAbsolutePath());

            HSSFWorkbook wb = new HSSFWorkbook(inp);
            HSSFSheet sheet = wb.getSheetAt(0);


            // Row 0 is skipped and null rows are ignored.
            for (int i = 1; i <= sheet.getLastRowNum(); i++) {
                if (sheet.getRow(i) == null)
                    continue;
                String nomprenom = getString(sheet.getRow(i).getCell(numCol('A')));
                HashSet<String> set = new HashSet<String>();

                String ppn1 = getString(sheet.getRow(i).getCell(numCol('G')));
                String ppn2 = getString(sheet.getRow(i).getCell(numCol('H')));
                String ppn3 = getString(sheet.getRow(i).getCell(numCol('I')));
                String ppn4 = getString(sheet.getRow(i).getCell(numCol('J')));
                String ppn5 = getString(sheet.getRow(i).getCell(numCol('K')));
                String ppn6 = getString(sheet.getRow(i).getCell(numCol('L')));
                String ppn7 = getString(sheet.getRow(i).getCell(numCol('M')));

                set.addAll(readPpns(ppn1));
                set.addAll(readPpns(ppn2));
                set.addAll(readPpns(ppn3));
                set.addAll(readPpns(ppn4));
                set.addAll(readPpns(ppn5));
                set.addAll(readPpns(ppn6));
                set.addAll(readPpns(ppn7));

                Set<String> setCandidates = candidates.get(nomprenom);
                if (setCandidates==null){
                    candidates.put(nomprenom, set);
                }else {
                    // Example: with {a,b} stored, a row {a,b,c} prints "2->3" and replaces it. A
                    // later row {a} prints "3->1" and is not kept. Sets of equal size but
                    // different content are printed, and the first one is kept.
                    if (!set.containsAll(setCandidates) || !setCandidates.containsAll(set)) {
                        System.out.println(nomprenom + " ligne " + (i + 1) + " diff reponse: " +
                                setCandidates.size() + "->" + set.size());
                        if (set.size()>setCandidates.size())
                                candidates.put(nomprenom, set);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Converts a column letter to a zero-based index, for example 'A' gives 0 and 'G' gives 6.
     */
    private static int numCol(char letter) {
        return letter - ('A');
    }


    /**
     * A missing cell becomes "", which readPpns turns into an empty set.
     */
    static String getString(HSSFCell cell) {
        if (cell == null)
            return "";
        return cell.getStringCellValue().trim();
    }


    /**
     * Splits on single spaces, so "a  b" yields an empty token that is dropped, giving {a,b}.
     * Repeated identifiers collapse into one entry.
     */
    static HashSet<String> readPpns(String s) {
        String[] ppns = s.split(" ");
        HashSet<String> set = new HashSet<String>();
        for (String ppn : ppns) {
            if (ppn.length() > 0)
                set.add(ppn);
        }
        return set;
    }


}
