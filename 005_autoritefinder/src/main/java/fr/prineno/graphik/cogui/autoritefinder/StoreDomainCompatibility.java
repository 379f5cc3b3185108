package fr.prineno.graphik.cogui.autoritefinder;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class StoreDomainCompatibility {

	/** feuille de calcul. */
	private HSSFSheet sheet;

	/**
	 * Instanciation du lecteur.
	 *
	 * @param sheet
	 *            reprsente la feuille de calcul
	 */
	public StoreDomainCompatibility(HSSFSheet sheet) {
		this.sheet = sheet;
	}

	/** gnre le script*/
	private void run() {
		ArrayList<Integer> domainNums = new ArrayList<Integer>();
		ArrayList<String> domainNames = new ArrayList<String>();
		// Récuperation des lignes 1 et 2
		HSSFRow domainNameRow = sheet.getRow(0);
		HSSFRow domainNumRow = sheet.getRow(1);

		int limitCol;
		try {
			// "BN" maps to 65, from (1 + 1) * 26 + 13. Columns 2 to 65 therefore give 64 domains,
			// matching the grid rows 2 to 65 read below.
			limitCol = numCol("BN");
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		// récuperation de la ligne des numéros de domaine
		int numcol;
		for (numcol = 2; numcol <= limitCol; numcol++) {
			HSSFCell cell = domainNumRow.getCell(numcol);

			// A missing or non-numeric cell leaves 0 here. Only non-blank text is reported on
			// stderr.
			double value = 0;
			try {
				value = cell.getNumericCellValue();
			} catch (Exception e) {
				String s = this.getCellStringValue(domainNumRow, numcol);
				if (s != null && s.trim().length() != 0)
					System.err.println("Problem with value=" + s.trim() + " row="
							+ "2" + ",col=" + numcol);
			}
			// The index numcol - 2 is what the grid loop reads back through col - 2 and numrow -
			// 2.
			domainNums.add(new Integer((int) value));
			domainNames.add(this.getCellStringValue(domainNameRow, numcol));
		}

		// récupération de la grille des autorités
		for (int numrow = 2; numrow <= 65; numrow++) {
			HSSFRow row = sheet.getRow(numrow);
			// Only the lower triangle and the diagonal are read, so each pair is printed once with
			// the column's domain first in the key.
			for (int col = 2; col <= numrow; col++) {
				HSSFCell cell = row.getCell(col);

				double value = 0;
				try {
					value = cell.getNumericCellValue();
				} catch (Exception e) {
					String s = this.getCellStringValue(row, col);
					if (s != null && s.trim().length() != 0)
						System.err.println("Problem with value=" + s.trim() + " row="
								+ numrow + ",col=" + col);
				}
				System.out.println("map.put(\"" + domainNums.get(col - 2)
						+ "-" + domainNums.get(numrow - 2) + "\"," + value
						+ "); // " + domainNames.get(col - 2) + " - "
						+ domainNames.get(numrow - 2));
			}
		}
	}

	/**
	 * permet de rcuprer le numro de colonne
	 *
	 * @param colName
	 *            est le nom de la colonne
	 * @return le numro de colonne
	 * @throws Exception
	 */
	public int numCol(String colName) throws Exception {
		if (colName.length() == 1)
			return colName.charAt(0) - 'A';
		if (colName.length() == 2) {
			// Two letters continue after Z and stay zero-based: "AA" gives 26.
			int col = (colName.charAt(0) - 'A' + 1) * 26;
			col += colName.charAt(1) - 'A';
			return col;
		}
		throw new Exception("cannot find num col for string: " + colName);
	}

	/**
	 * Rcupration du contenu d'une cellule.
	 *
	 * @param row
	 *            reprsente la ligne
	 * @param index
	 *            est l'indice de la colonne
	 * @return le contenu de la cellule
	 */
	protected String getCellStringValue(HSSFRow row, int index) {
		String value;
		HSSFCell cell = row.getCell(index);
		// For a missing cell this returns null, so callers print no message.
		if (cell == null) {
			return null;
		}
		switch (cell.getCellType()) {
		case HSSFCell.CELL_TYPE_NUMERIC:
			// A numeric cell gives the double's text, so 3 becomes "3.0".
			value = cell.getNumericCellValue() + "";
			return value;
		case HSSFCell.CELL_TYPE_STRING:
			value = cell.getStringCellValue().trim();
			return value;
		case HSSFCell.CELL_TYPE_BLANK:
			return "";
		case HSSFCell.CELL_TYPE_BOOLEAN:
			value = (cell.getBooleanCellValue()) ? "oui" : "non";
			return value;
		}
		// Any other cell type, such as a formula or an error, ends here and yields null.
		System.err.println("Type de cellule non reconnu");
		return null;
	}


	/** le main 
	 * @param args*/
	public static void main(String[] args) {
		try {
			if (args.length < 1)
				throw new Exception(
						"Syntaxe: java -jar DomainMap.jar <xsl_file>\n"
								+ "Ex: java -jar DomainMap.jar compDom.xls >le_script.txt");

			File xslFile = new File(args[0]);
			if (!xslFile.exists() || !xslFile.isFile())
				throw new Exception("fichier excel introuvable");

			InputStream inp = new FileInputStream(xslFile.getAbsolutePath());

			HSSFWorkbook wb;
			try {
				wb = new HSSFWorkbook(inp);
			} finally {
				inp.close();
			}
			HSSFSheet sheet = wb.getSheetAt(0);
			StoreDomainCompatibility reader = new StoreDomainCompatibility(sheet);
			// The order builds one script. The header opens createDomainMap, run emits the map.put
			// lines, and the bottom closes it and adds delta.
			reader.printHeader(xslFile);
			reader.run();
			reader.printBottom();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * finish the script file that we will reuse 
	 */
	private void printBottom() {
		System.out.println("return map;\n}");
		System.out
				.println("delta(domain1,domain2,map){\nString key;\nif(domain1>domain2) key=\"\"+domain2+\"-\"+domain1;");
		System.out.println("else key=\"\"+domain1+\"-\"+domain2;");
		System.out.println("return map.get(key);\n}");
	}

	/**
	 * print the script for the top part of the file
	 * @param xslFile input Excel file
	 */
	private void printHeader(File xslFile) {

		System.out
				.println("/* this script has been produced automatically by "
						+ this.getClass() + "\n* from file "
						+ xslFile.getName() + " */");
		System.out.println("Map createDomainMap()\n{");
		System.out.println("map=new HashMap();");
	}
	
}
