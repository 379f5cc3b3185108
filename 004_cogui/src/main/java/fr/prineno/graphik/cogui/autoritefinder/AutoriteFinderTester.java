/*
 * Runs automated tests of a search script over a list of data files named in a spreadsheet. It
 * loads a knowledge base from the project URL and checks that the four path arguments exist. It
 * then reads a string cache serialized by an earlier run. For each listed row whose result file is
 * missing, it runs the CACHED_BATCH / X_COMPLET script through a BeanShell interpreter. It builds
 * one AutoriteFinderTest per row and calls compare on all of them only after every row has been
 * processed. Finally it saves the cache and writes the workbook next to the results under a "new_"
 * name.
 */
package fr.prineno.graphik.cogui.autoritefinder;

import bsh.Interpreter;

import fr.prineno.graphik.cogcore.core.io.CogxmlReader;
import fr.prineno.graphik.cogcore.core.model.KnowledgeBase;
import fr.prineno.graphik.cogcore.core.model.Script;
import fr.prineno.graphik.cogcore.core.model.Vocabulary;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellStyle;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 *
 * classe qui exécute des tests automatiques
 *
 * le premier paramètre de la ligne de commande est l'URL du projet,
 * le second le répertoire de données,
 * le troisième le répertoire où sont écrits les résultats,
 * le quatrième le fichier excel des tests, le cinquième le répertoire de cache
 *
 */
public class AutoriteFinderTester {



    /**
     * Knowledge base shared by every script run; execute binds it as "kb" and passes it to
     * ScriptContext.
     */
    private KnowledgeBase knowledgeBase;

    AutoriteFinderTester(final KnowledgeBase knowledgeBase) {
        this.knowledgeBase = knowledgeBase;
    }




    public static void main(String[] args) {
        try {
            // Exactly five arguments are read; any extra ones are ignored.
            if (args.length < 5) {
                throw new Exception("Syntaxe: AutoriteFinderTester <project_url> <persee_directory> <test_directory> <xsl_file> <cache_directory>");
            }
            URL url = new URL(args[0]);
            Document doc = CogxmlReader.read(url);
            KnowledgeBase kb = load(doc);
            AutoriteFinderTester tester = new AutoriteFinderTester(kb);
            // The script is looked up once and reused for every row.
            Script script = kb.searchScriptByLabel("CACHED_BATCH", "X_COMPLET");
            File perseeDir = new File(args[1]);
            if (!perseeDir.exists() || !perseeDir.isDirectory()) {
                throw new Exception("répertoire persee introuvable");
            }
            File testDir = new File(args[2]);
            if (!testDir.exists() || !testDir.isDirectory()) {
                throw new Exception("répertoire de test introuvable");
            }
            File xslFile = new File(args[3]);
            if (!xslFile.exists() || !xslFile.isFile()) {
                throw new Exception("fichier excel introuvable");
            }
            File cacheDir = new File(args[4]);
            if (!cacheDir.exists() || !cacheDir.isDirectory()) {
                throw new Exception("répertoire de cache introuvable");
            }

            long timeInMillis = Calendar.getInstance().getTime().getTime();

            // readObject returns null for a missing or unreadable file, so a first run starts from
            // an empty map.
            HashMap<String, String> cache = (HashMap<String, String>) readObject(cacheDir+"/mapCache.ser");
            if (cache==null)
                cache = new HashMap<String, String>();

            InputStream inp = new FileInputStream(xslFile.getAbsolutePath());

            HSSFWorkbook wb = new HSSFWorkbook(inp);
            HSSFSheet sheet = wb.getSheetAt(0);

            ArrayList<AutoriteFinderTest> perseeTests = new ArrayList<AutoriteFinderTest>();
            // Rows 0 to 2 are not tests; createHeader writes into row index 2. A null row is
            // skipped, but a row whose first cell is missing ends the loop, so rows after it are
            // never read.
            for (int i = 3; i <= sheet.getLastRowNum(); i++) {
                if (sheet.getRow(i) != null){
                HSSFCell cell = sheet.getRow(i).getCell(0);
                if (cell == null) {
                    break;
                }
                // The cell text is trimmed before building the file name.
                File resultFile = new File(testDir, cell.getStringCellValue().trim() + "_frbroo.rdf.rdfs.result.xml");
                // For a cell holding "X12 ", the script reads X12_frbroo.rdf.rdfs from the data
                // directory and writes X12_frbroo.rdf.rdfs.result.xml in the test directory. An
                // existing result file skips the script, so deleting it forces a rerun. The
                // message prints the untrimmed cell text.
                if (!resultFile.exists())
                    System.out.println(cell.getStringCellValue() + " est en construction");
                if (!resultFile.exists()) {
                    try {
                        tester.execute(script, new File(perseeDir, cell.getStringCellValue().trim() + "_frbroo.rdf.rdfs").getAbsolutePath(), resultFile.getAbsolutePath(), cacheDir.getAbsolutePath(), cache, !resultFile.exists());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // A test object is built for every non-null row, whether or not its result file
                // was just produced.
                AutoriteFinderTest afTest = new AutoriteFinderTest(kb, wb, sheet, sheet.getRow(i), resultFile);

                perseeTests.add(afTest);
                }

            }
            // Comparison starts only after all script runs have finished, and before the workbook
            // is written.
            for (AutoriteFinderTest afTest : perseeTests) {
                afTest.compare();
            }
            // The map is passed by reference to each script, so entries the scripts add are saved
            // here for the next run. An exception earlier in main skips this save.
            writeObject(cache,cacheDir+"/mapCache.ser");
            // The input spreadsheet is left untouched; the updated copy goes to the test
            // directory.
            FileOutputStream fos = new FileOutputStream(new File(testDir, "new_"+xslFile.getName()));
            wb.write(fos);
            fos.close();

            long t = Calendar.getInstance().getTime().getTime();
            long duree = t - timeInMillis;
            // Elapsed milliseconds shown in seconds, for example 2500 ms prints 2.5 sec.
            System.out.println("temps d'exécution=" + (1.0f * duree / 1000) + " sec.");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Puts a styled title in column col of row index 2, reusing the cell if present. That row must
     * already exist.
     */
    protected static void createHeader(HSSFSheet sheet, int col, String title, CellStyle style) {
        HSSFCell outcell;
        outcell = sheet.getRow(2).getCell(col);
        if (outcell==null)
            outcell = sheet.getRow(2).createCell(col);
        outcell.setCellValue(title);
        outcell.setCellStyle(style);
    }







    /**
     * Builds the vocabulary from the first "support" element only, then the knowledge base from
     * the document root, both with language "fr". Throws if no support element exists.
     */
    protected static KnowledgeBase load(final Document doc) throws Exception {
        NodeList supportList = doc
                .getElementsByTagName("support");
        if (supportList.getLength() == 0) {
            throw new Exception("vocabulary is not define in document");
        }

        Element support_elem = (Element) supportList.item(0);
        Vocabulary vocabulary = CogxmlReader.buildVocabulary(support_elem,
                true, "fr");

        Element rootElement = CogxmlReader.getRootElement(doc);

        return CogxmlReader.buildKB(rootElement, vocabulary,
                "fr", true);
    }



    /**
     * @param script
     *            the script to execute
     * @param perseeFileName
     *            fichier de données en entrée
     * @param outFileName
     *            contient en sortie le résultat de la recherche
     * @param cacheDirName
     *            contient les fichiers cache
     * @param cache
     *            map avec les fichiers cache
     * @param force
     *            valeur transmise au script sous le nom "force"
     */
    public void execute(final Script script, final String perseeFileName,
                        String outFileName, String cacheDirName,
                        HashMap<String, String> cache, boolean force) throws Exception {
        // A new interpreter per call keeps script variables from leaking between rows. A null
        // argument leaves that variable undefined in the script.
        Interpreter interpreter = new Interpreter();

        interpreter.set("kb", this.knowledgeBase);

        if (outFileName != null) {
            interpreter.set("outFileName", outFileName);
        }
        if (perseeFileName != null) {
            interpreter.set("perseeFileName", perseeFileName);
        }
        if (cacheDirName != null) {
            interpreter.set("cacheDirName", cacheDirName);
        }
        if (cache != null) {
            interpreter.set("mapCache", cache);
        }
        interpreter.set("force",force);

        // The context is created with the interpreter before evaluation; the reference is not
        // kept.
        new ScriptContext(this.knowledgeBase, interpreter, null);

        interpreter.eval(script.getText());
    }


    /**
     * Uses Java serialization. I/O errors are printed, not thrown, so main continues.
     */
    static void writeObject(Object o, String filePath) {
            try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(filePath))) {
                oos.writeObject(o);
                oos.flush();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
    }

    /**
     * Any failure, including a missing file or an incompatible class, yields null instead of an
     * exception.
     */
    static Object readObject(String filePath){
            try (ObjectInputStream ois = new ObjectInputStream(new FileInputStream(filePath))) {
                return ois.readObject();
            }catch(Exception ioe){
                return null;
            }
    }

}
