/*
 * Scores one spreadsheet row of the SUDOC authority evaluation against the XML result of the
 * automatic search. The constructor reads the human judgement from the row: notice, author, manual
 * link and doubtful alternatives. compare then parses the result file, sorts the candidate ppns of
 * the matching author by link strength and by appellation, and binds those lists into a BeanShell
 * interpreter. It runs the evaluations script and writes its metrics and the candidate lists back
 * into the same row. All writes go through the writeCell overloads, which map column letters to
 * indexes and create missing cells.
 */
package fr.prineno.graphik.cogui.autoritefinder;

import bsh.Interpreter;

import fr.prineno.graphik.cogcore.core.model.KnowledgeBase;
import fr.prineno.graphik.cogcore.core.model.Script;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellStyle;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AutoriteFinderTest {

	String noticeName; //nom de la notice (humain)
	String auteurId; // identifiant PERSEE de l'auteur (humain)
	String auteurAppellation; //nom de l'auteur (humain)
	String ppn=null; //ppn trouvé manuellement par un humain
	ArrayList<String> autresPpn = new ArrayList<String>(); //autres ppn pouvant correspondre
	/**
	 * Set from column G; when true, column H supplies the extra ppns kept in autresPpn.
	 */
	boolean shadowOfADoubt;
	/**
	 * Set from column E; when true, ppn is taken from column F.
	 */
	boolean liage_manuel;
	File resultFile; //résultat de la requête SUDOC
	HSSFRow row; //ligne de l'excel à remplir avec les résultats progressivement
	HSSFSheet sheet;
	HSSFWorkbook wb;
	KnowledgeBase kb;
	/**
	 * One red-font style per workbook, shared by every row instance through this static map, so
	 * flagged cells reuse a single style instead of adding one per cell; weak keys let an entry go
	 * once its workbook is no longer reachable.
	 */
	private static final Map<HSSFWorkbook, CellStyle> errorStyles = new WeakHashMap<HSSFWorkbook, CellStyle>();

	/**
	 * Reads columns A, B, C, E, F, G and H of the row (indexes 0-2 and 4-7); column D is not read.
	 * The 'oui' tests ignore case and also match a boolean TRUE cell, which getCellStringValue
	 * turns into 'oui'.
	 */
	@SuppressWarnings("unchecked")
	public AutoriteFinderTest(KnowledgeBase kb, HSSFWorkbook wb ,HSSFSheet sheet, HSSFRow row, File resultFile) {
		this.kb = kb;
		this.sheet = sheet;
		this.wb = wb;
		this.row = row;
		this.resultFile = resultFile;
		noticeName = getCellStringValue(0);
		auteurAppellation = getCellStringValue(1);
		auteurId = getCellStringValue(2);
		liage_manuel = "oui".equalsIgnoreCase(getCellStringValue(4));
		if(liage_manuel) {
			// Splits on commas, spaces, tabs, newlines, parentheses and semicolons and keeps
			// tokens longer than six characters that start with a digit; if several qualify the
			// last one wins, e.g. 'voir (123456789; 987654321)' sets ppn to 987654321.
			StringTokenizer tkn = new StringTokenizer(getCellStringValue(5), ", \t\n();");
			while(tkn.hasMoreElements()) {
				String word = tkn.nextToken();
				if(word.length() > 6)
					if(Character.isDigit(word.charAt(0)))
						ppn = word;
			}
		}
		shadowOfADoubt = "oui".equalsIgnoreCase(getCellStringValue(6));
		if(shadowOfADoubt) {
			// Same filter as for column F, but every qualifying token is kept, in order of
			// appearance.
			StringTokenizer tkn = new StringTokenizer(getCellStringValue(7), ", \t\n();");
			while(tkn.hasMoreElements()) {
				String word = tkn.nextToken();
				if(word.length() > 6)
					if(Character.isDigit(word.charAt(0)))
						autresPpn.add(word);
			}
		}
	}
	
	public ArrayList<String> getAutresPpn() {
		return autresPpn;
	}

	public boolean isDoubt() {
		return shadowOfADoubt;
	}
	
	public boolean isLiageManuel() {
		return liage_manuel;
	}

	public String getAuteurAppellation() {
		return auteurAppellation;
	}

	public void setAuteurAppellation(String auteurAppellation) {
		this.auteurAppellation = auteurAppellation;
	}

	public String getAuteurId() {
		return auteurId;
	}

	public void setAuteurId(String auteurId) {
		this.auteurId = auteurId;
	}

	public String getNoticeName() {
		return noticeName;
	}

	public void setNoticeName(String noticeName) {
		this.noticeName = noticeName;
	}
	
	/**
	 * Zero-based column index of an upper-case letter: 'A' gives 0, 'K' gives 10.
	 */
	private int numCol(char letter) {
		return letter - 'A';
	}
	
	private CellStyle getErrorStyle() {
		CellStyle style = errorStyles.get(wb);
		if(style == null) {
			style = wb.createCellStyle();
			HSSFFont font = wb.createFont();
			font.setColor(HSSFFont.COLOR_RED);
			style.setFont(font);
			errorStyles.put(wb, style);
		}
		return style;
	}
	
	/**
	 * Two-letter names are converted as (first+1)*26 + second, e.g. 'AB' gives 1*26 + 1 = 27, the
	 * zero-based index of column AB; names of any other length write nothing.
	 */
	public void writeCell(String cellName, String msg, boolean error) {
		if(cellName.length() == 1)
			writeCell(cellName.charAt(0), msg, error);
		if(cellName.length() == 2) {
			int col = (numCol(cellName.charAt(0))+1)*26;
			col += numCol(cellName.charAt(1));
			writeCell(col, msg, error);
		}
	}
	
	public void writeCell(String cellName, double msg, boolean error) {
		if(cellName.length() == 1)
			writeCell(cellName.charAt(0), msg, error);
		if(cellName.length() == 2) {
			int col = (numCol(cellName.charAt(0))+1)*26;
			col += numCol(cellName.charAt(1));
			writeCell(col, msg, error);
		}
	}
	
	public void writeCell(char letter, String msg, boolean error) {
		int col = letter - 'A';
		writeCell(col, msg, error);
	}
	
	public void writeCell(char letter, double msg, boolean error) {
		int col = letter - 'A';
		writeCell(col, msg, error);
	}
	
	/**
	 * Reuses an existing cell; with error false its style is left as it was, so a cell already
	 * shown in red stays red.
	 */
	public void writeCell(int col, double msg, boolean error) {
		HSSFCell outcell = row.getCell(col);
		if(outcell == null)
			outcell = row.createCell(col);
		outcell.setCellValue(msg);
		if(error) {
			outcell.setCellStyle(getErrorStyle());
		}
	}
	
	public void writeCell(int col, String msg, boolean error) {
		HSSFCell outcell = row.getCell(col);
		if(outcell == null)
			outcell = row.createCell(col);
		outcell.setCellValue(msg);
		if(error) {
			outcell.setCellStyle(getErrorStyle());
		}
	}
	
	public void writeCell(char letter, double valeur) {
		int col = letter-'A';
		HSSFCell outcell = row.getCell(col);
		if(outcell == null)
			outcell = row.createCell(col);
		outcell.setCellValue(valeur);
	}
	
	@SuppressWarnings("unchecked")
	public void compare() {
		//Ensemble des ppn retenus (s'il y a)
		HashSet<String> lieM = new HashSet<String>();
		// lieM collects every ppn a human accepted: the manual link and, when in doubt, the listed
		// alternatives.
		if(isLiageManuel())
			lieM.add(ppn);
		if(isDoubt())
			lieM.addAll(autresPpn);
		
		//erreur si fichier sudoc absent
		if(!resultFile.exists()) {
			writeCell('K', "Le fichier contenant la requête SUDOC est absent", true);
		}
		else {
			try {
				//récupération des données de la requête SUDOC
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// The parser neither resolves external entities nor fetches an external DTD, so
				// the result file is read from its own content only.
				factory.setValidating(false);
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				//Recuperation de la liste des Appelations des Auteurs
				Document doc;
				doc = factory.newDocumentBuilder().parse(resultFile);
				NodeList elementsAuteurPersee = doc.getElementsByTagName("auteur_persee");
				// Column K doubles as the error column; a file with no auteur_persee entry gets
				// this message, while a file where no entry matches the author id leaves the row
				// unchanged.
				if(elementsAuteurPersee.getLength() == 0) {
					writeCell('K', "Aucun auteur n'est référencé dans cette notice", true);
				}
				for(int i=0; i<elementsAuteurPersee.getLength(); i++) {					
					Element elmAuteurPersee = (Element) elementsAuteurPersee.item(i);
					// Only the entry whose PERSEE id equals column C is scored; if several match,
					// each rewrites the same cells and the last one wins.
					if(elmAuteurPersee.getAttribute("id_auteur_persee").equals(auteurId)) {
						ArrayList<String> listStrong = new ArrayList<String>();
						ArrayList<String> listMedium = new ArrayList<String>();
						ArrayList<String> listWeak = new ArrayList<String>();
						ArrayList<String> listPoor = new ArrayList<String>();
						ArrayList<String> listNeutral = new ArrayList<String>();
						ArrayList<String> listUnrelated = new ArrayList<String>();
						ArrayList<String> listImpossible = new ArrayList<String>();
						ArrayList<String> sameAppellation = new ArrayList<String>();
						ArrayList<String> closeAppellation = new ArrayList<String>();
						ArrayList<String> distantAppellation = new ArrayList<String>();
						ArrayList<String> dissimilarAppellation = new ArrayList<String>();
						ArrayList<String> allCandidates = new ArrayList<String>();
						// getElementsByTagName searches all descendants, so nested autorite_sudoc
						// elements are counted as well.
						NodeList elementsAuteurSudoc = elmAuteurPersee.getElementsByTagName("autorite_sudoc");
						for(int j=0; j<elementsAuteurSudoc.getLength(); j++) {
							Element elmAuteurSudoc = (Element) elementsAuteurSudoc.item(j);
							String current_ppn = elmAuteurSudoc.getAttribute("ppn");
							allCandidates.add(current_ppn);
							// Strength and appellation are classified separately: a ppn lands in
							// one strength list and in at most one appellation list.
							if(elmAuteurSudoc.getAttribute("appellation").equals("same")) {
								sameAppellation.add(current_ppn);
							}
							if(elmAuteurSudoc.getAttribute("appellation").equals("close")) {
								closeAppellation.add(current_ppn);
							}
							if(elmAuteurSudoc.getAttribute("appellation").equals("distant")) {
								distantAppellation.add(current_ppn);
							}
							if(elmAuteurSudoc.getAttribute("appellation").equals("dissimilar")) {
								dissimilarAppellation.add(current_ppn);
							}
							String l = elmAuteurSudoc.getAttribute("valeur_liage");
							// A missing valeur_liage reads as an empty string, so parseInt throws
							// and the outer catch abandons the rest of this row; numbers outside
							// 1-7 are only logged and the ppn joins no strength list.
							int valeur_liage = Integer.parseInt(l);
							switch(valeur_liage) {
							case 1:
								listStrong.add(current_ppn);
								break;
							case 2:
								listMedium.add(current_ppn);
								break;
							case 3:
								listWeak.add(current_ppn);
								break;
							case 4:
								listPoor.add(current_ppn);
								break;
							case 5:
								listNeutral.add(current_ppn);
								break;
							case 6:
								listUnrelated.add(current_ppn);
								break;
							case 7:
								listImpossible.add(current_ppn);
								break;
							default:
								System.err.println("valeur liage inconnu: "+valeur_liage);
							}
						}
						// Each binding becomes a variable of the evaluations script;
						// sameAppellation is bound as sameDenomination, and ppnLie is null unless
						// the row has a manual link.
						Interpreter interpreter = new Interpreter();
						interpreter.set("kb", kb);
						interpreter.set("sameDenomination", sameAppellation);
						interpreter.set("listStrong", listStrong);
						interpreter.set("listMedium", listMedium);
						interpreter.set("listWeak", listWeak);
						interpreter.set("listPoor", listPoor);
						interpreter.set("listNeutral", listNeutral);
						interpreter.set("listUnrelated", listUnrelated);
						interpreter.set("listImpossible", listImpossible);
						interpreter.set("lie", isLiageManuel());
						interpreter.set("ppnLie", isLiageManuel()?ppn:null);
						interpreter.set("retenu", lieM);
						interpreter.set("candidats", allCandidates);
						// Candidates that remain possible: all candidates minus the impossible and
						// unrelated ones, as a set, so a ppn listed twice counts once.
						Set<String> catPosLiage = moins(allCandidates, listImpossible);
						catPosLiage = moins(catPosLiage, listUnrelated);
						// Stays 99 only when all seven lists are empty; otherwise the first
						// non-empty list from strong (1) to impossible (7) wins, e.g. empty strong
						// and medium lists with one weak ppn give 3.
						int valCatLiagePlusForte = 99;
						interpreter.set("catPosLiage", catPosLiage);
						ArrayList<String> catLiagePlusForte = new ArrayList<String>();
						if(listStrong.size()>0) {
							catLiagePlusForte = listStrong;
							valCatLiagePlusForte = 1;
						}	else if(listMedium.size()>0) {
							catLiagePlusForte = listMedium;
							valCatLiagePlusForte = 2;
						}	else if(listWeak.size()>0) {
							catLiagePlusForte = listWeak;
							valCatLiagePlusForte = 3;
						}	else if(listPoor.size()>0) {
							catLiagePlusForte = listPoor;
							valCatLiagePlusForte = 4;
						}	else if(listNeutral.size()>0) {
							catLiagePlusForte = listNeutral;
							valCatLiagePlusForte = 5;
						}	else if(listUnrelated.size()>0) {
							catLiagePlusForte = listUnrelated;
							valCatLiagePlusForte = 6;
						}	else if(listImpossible.size()>0) {
							catLiagePlusForte = listImpossible;
							valCatLiagePlusForte = 7;
						}
						interpreter.set("catLiagePlusForte", catLiagePlusForte);
						interpreter.set("valCatLiagePlusForte", valCatLiagePlusForte);
						new ScriptContext(kb, interpreter, null); // ensure scripts to be accessible by this interpreter
						// The evaluations script is evaluated first so the functions called below
						// are defined in this interpreter.
						Script script_eval = kb.searchScriptByLabel("evaluations", "STEP5_SCRIPTS");
						interpreter.eval(script_eval.getText());
						try {
							// Each metric runs in its own try so one failing function does not
							// block the rest; Double.MAX_VALUE means no result and leaves the
							// column untouched. Metrics go to columns V-Z and AA-AE.
							Double evalLiageAutomatique = (Double)interpreter.eval("evalLiageAutomatique();");
							if(evalLiageAutomatique != Double.MAX_VALUE) {
								writeCell('V', evalLiageAutomatique, false);
							}
						}
						catch(Exception e) {
							e.printStackTrace();
						}
						try {
							Double evalLiageAutomatiqueDenomination = (Double)interpreter.eval("evalLiageAutomatiqueDenomination();");
							if(evalLiageAutomatiqueDenomination != Double.MAX_VALUE) {
								writeCell('W', evalLiageAutomatiqueDenomination, false);
							}
						}
						catch(Exception e) {
							e.printStackTrace();
						}
						try {
							Double evalAideDecisionRappel = (Double)interpreter.eval("evalAideDecisionRappel();");
							if(evalAideDecisionRappel != Double.MAX_VALUE) {
								writeCell('X', evalAideDecisionRappel, false);
							}
						}
						catch(Exception e) {
							e.printStackTrace();
						}
						try {
							Double evalAideDecisionPrecision = (Double)interpreter.eval("evalAideDecisionPrecision();");
							if(evalAideDecisionPrecision != Double.MAX_VALUE) {
								writeCell('Y', evalAideDecisionPrecision, false);
							}
						}
						catch(Exception e) {
							e.printStackTrace();
						}
						try {
							Double evalAideDecisionPertinence = (Double)interpreter.eval("evalAideDecisionPertinence();");
							if(evalAideDecisionPertinence != Double.MAX_VALUE) {
								writeCell('Z', evalAideDecisionPertinence, false);
							}
						}
						catch(Exception e) {
							e.printStackTrace();
						}
						try {
							Double evalAideDecisionSansUnrelatedRappel = (Double)interpreter.eval("evalAideDecisionSansUnrelatedRappel();");
							if(evalAideDecisionSansUnrelatedRappel != Double.MAX_VALUE) {
								writeCell("AA", evalAideDecisionSansUnrelatedRappel, false);
							}
						}
						catch(Exception e) {
							e.printStackTrace();
						}
						try {
							Double evalAideDecisionSansUnrelatedPrecision = (Double)interpreter.eval("evalAideDecisionSansUnrelatedPrecision();");
							if(evalAideDecisionSansUnrelatedPrecision != Double.MAX_VALUE) {
								writeCell("AB", evalAideDecisionSansUnrelatedPrecision, false);
							}
						}
						catch(Exception e) {
							e.printStackTrace();
						}
						try {
							Double evalAideDecisionSansUnrelatedPertinence = (Double)interpreter.eval("evalAideDecisionSansUnrelatedPertinence();");
							if(evalAideDecisionSansUnrelatedPertinence != Double.MAX_VALUE) {
								writeCell("AC", evalAideDecisionSansUnrelatedPertinence, false);
							}
						}
						catch(Exception e) {
							e.printStackTrace();
						}
						try {
							Double evalFindRappel = (Double)interpreter.eval("evalFindRappel();");
							if(evalFindRappel != Double.MAX_VALUE) {
								writeCell("AD", evalFindRappel, false);
							}
						}
						catch(Exception e) {
							e.printStackTrace();
						}
						try {
							Double evalFindPrecision = (Double)interpreter.eval("evalFindPrecision();");
							if(evalFindPrecision != Double.MAX_VALUE) {
								writeCell("AE", evalFindPrecision, false);
							}
						}
						catch(Exception e) {
							e.printStackTrace();
						}
						// Lists are written even when empty, so cells K to U are overwritten with
						// an empty string in that case.
						writeCell('K', buildList(listStrong), false);
						writeCell('L', buildList(listMedium), false);
						writeCell('M', buildList(listWeak), false);
						writeCell('N', buildList(listPoor), false);
						writeCell('O', buildList(listNeutral), false);
						writeCell('P', buildList(listUnrelated), false);
						writeCell('Q', buildList(listImpossible), false);
						writeCell('R', buildList(sameAppellation), false);
						writeCell('S', buildList(closeAppellation), false);
						writeCell('T', buildList(distantAppellation), false);
						writeCell('U', buildList(dissimilarAppellation), false);
					}
				}
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

        @SuppressWarnings("unchecked")
	protected Set<String> intersection(Collection<String> s1, Collection<String> s2) {
		HashSet<String> s = new HashSet<String>();
		for (String ss1 : s1) {
			if(s2.contains(ss1))
				s.add(ss1);
		}
		return s;
	}
        
	@SuppressWarnings("unchecked")
	protected Set<String> moins(Collection<String> base, Collection<String> to_remove) {
		HashSet<String> res = new HashSet<String>();
		for (String s2 : base) {
			if(!to_remove.contains(s2)) res.add(s2);
		}
		return res;
	}
	
	@SuppressWarnings("unchecked")
	protected Set<String> union(Collection<String> set1, Collection<String> set2) {
	        HashSet<String> res = new HashSet<String>();
	        res.addAll(set1);
		res.addAll(set2);
		return res;
	}
	
        /**
         * Lists under 16 ppns put each on its own line; longer lists break the line after indexes
         * 0, 4, 8… and use commas elsewhere. After index 25 it appends the total and stops, so 30
         * ppns end with ', etc... en tout 30 ppn'.
         */
        protected String buildList(ArrayList<String> list) {
	    String s = "";
	    for (int i = 0; i < list.size(); i++) {
	        s += list.get(i);
                if(i < list.size()-1) {
                    if(list.size() < 16) s += "\n";
                    else if(i % 4 == 0) s += "\n";
                    else s += ", ";
                    if(i > 24) {
                        s += " etc... en tout "+list.size()+" ppn";
                        return s;
                    }
                }
            }
	    return s;
	}

	/**
	 * Returns null for an absent cell or an unhandled type, '' for a blank cell, trimmed text for
	 * strings and 'oui'/'non' for booleans. Whole numbers lose their decimal part, e.g.
	 * 123456789.0 becomes '123456789', so a numeric id cell matches the XML attribute text.
	 */
	protected String getCellStringValue(int col) {
		HSSFCell cell = row.getCell(col);
		if(cell == null)
			return null;
		switch(cell.getCellType()) {
		case HSSFCell.CELL_TYPE_NUMERIC:
			double v = cell.getNumericCellValue();
			if(v == Math.floor(v) && !Double.isInfinite(v))
				return ""+(long)v;
			return ""+v; 
		case HSSFCell.CELL_TYPE_STRING:
			return cell.getStringCellValue().trim();
		case HSSFCell.CELL_TYPE_BLANK:
			return "";
		case HSSFCell.CELL_TYPE_BOOLEAN:
			return cell.getBooleanCellValue()?"oui":"non";
		default:
			System.err.println("Type de cellule non reconnu");
			return null;
		}
	}    
}
