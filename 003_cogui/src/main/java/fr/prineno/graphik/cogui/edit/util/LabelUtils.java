/*
 * Static helpers for the type editors. They filter labels by prefix, find a type id from its
 * displayed label in the concept, relation or nesting editor, and build HTML tooltips for
 * vertices. They also name arities, turn type labels into type ids (free mode creates unknown
 * types in the undefined vocabulary) and check whether types have labels in the current language.
 * An integer nature, taken from the Vocabulary constants, chooses among the three hierarchies
 * throughout. TooltipGenerator builds its tooltip from separate pieces: title, description,
 * translations and, for relations, signature.
 */
package fr.prineno.graphik.cogui.edit.util;

import fr.prineno.graphik.cogcore.core.model.Vocabulary;
import fr.prineno.graphik.cogcore.core.util.IDBuilder;
import fr.prineno.graphik.cogcore.core.util.Translator;
import fr.prineno.graphik.cogui.edit.edition.JGraphEdition;
import fr.prineno.graphik.cogui.edit.edition.gobject.ConceptTypeVertex;
import fr.prineno.graphik.cogui.edit.edition.gobject.ConceptVertex;
import fr.prineno.graphik.cogui.edit.edition.gobject.DisplayedVertex;
import fr.prineno.graphik.cogui.edit.edition.gobject.LiteralVertex;
import fr.prineno.graphik.cogui.edit.edition.gobject.NestedGraphVertex;
import fr.prineno.graphik.cogui.edit.edition.gobject.NestingTypeVertex;
import fr.prineno.graphik.cogui.edit.edition.gobject.RelationTypeVertex;
import fr.prineno.graphik.cogui.edit.edition.gobject.RelationVertex;
import fr.prineno.graphik.cogui.edit.edition.gobject.TypeVertex;
import fr.prineno.graphik.cogui.edit.prefs.LanguageProperty;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class LabelUtils {  

	/**
	 * The prefix is trimmed and compared without case, but labels are not trimmed. The TreeSet
	 * sorts the result and merges duplicates. For example, " ca" matches "Car" and "cat" but not "
	 * cat", and a blank prefix matches every label.
	 */
	public static Set<String> getLabelsBeginingWith(String beg, Collection<String> labels){
		TreeSet<String> result=new TreeSet<String>();
		for (String label:labels) if (label.toLowerCase().startsWith(beg.trim().toLowerCase())) result.add(label);
		return result;
	}
	
	/**
	 * Returns the id of the first vertex, in getAllVertices order, whose display text equals
	 * type_label ignoring case. Vertices of the wrong kind for the nature are skipped. An unknown
	 * nature, or an editor the project returns as null, gives null, as does finding no match.
	 */
	public static String findInEditor(ICoguiProject pEnv, int nature, String type_label)
	{
		JGraphEdition ed=null;
		switch(nature)
		{
			case Vocabulary.CONCEPT_TYPE:
				ed=pEnv.getConceptTypeEdition();
				break;
			case Vocabulary.RELATION_TYPE:
				ed=pEnv.getRelationTypeEdition();
				break;
			case Vocabulary.NESTING_TYPE:
				ed=pEnv.getNestingTypeEdition();
				break;
		}
		if (ed==null) return null;
		
		ArrayList<DisplayedVertex> vertices=ed.getAllVertices();
		for (DisplayedVertex cog:vertices)
		{
			switch(nature)
			{
				case Vocabulary.CONCEPT_TYPE:
					if ((cog instanceof ConceptTypeVertex) && ((ConceptTypeVertex)cog).displayText(pEnv).equalsIgnoreCase(type_label)) return cog.getId();
					break;
				case Vocabulary.RELATION_TYPE:
					if ((cog instanceof RelationTypeVertex) && ((RelationTypeVertex)cog).displayText(pEnv).equalsIgnoreCase(type_label)) return cog.getId();
					break;
				case Vocabulary.NESTING_TYPE:
					if ((cog instanceof NestingTypeVertex) && ((NestingTypeVertex)cog).displayText(pEnv).equalsIgnoreCase(type_label)) return cog.getId();
					break;
			}
		}
		return null;
	}

	
	public static String getTooltipText(ICoguiProject pEnv, DisplayedVertex cog) {
		String html;
		try {
			// Any exception while building the tooltip is printed and turned into a null return,
			// so callers must accept null.
			TooltipGenerator ttg = new TooltipGenerator(pEnv, cog);
			html = ttg.getDetailedTooltipText(pEnv);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return html;
	}
	
	/**
	 * Holds one vertex and its project. The constructor derives the nature once, and every HTML
	 * piece below branches on it.
	 */
	static class TooltipGenerator {

		private DisplayedVertex cog;
		private ICoguiProject prj;
		private int nature = -1;

		TooltipGenerator(ICoguiProject prj, DisplayedVertex cog) {
			this.cog = cog;
			this.prj = prj;

			// Later tests override earlier ones. A vertex of none of these six kinds keeps nature
			// -1, and then no branch below picks a translator, types or description for it.
			if (cog instanceof ConceptTypeVertex || cog instanceof ConceptVertex)
				nature = Vocabulary.CONCEPT_TYPE;
			if (cog instanceof RelationTypeVertex || cog instanceof RelationVertex)
				nature = Vocabulary.RELATION_TYPE;
			if (cog instanceof NestingTypeVertex || cog instanceof NestedGraphVertex)
				nature = Vocabulary.NESTING_TYPE;
		}

		/**
		 * The relation type is the vertex id for a relation type, or the first type of a relation
		 * vertex; with neither, the result is "". The table has one row per argument position,
		 * numbered from 1, so a binary relation gives rows 1 and 2. An argument that is a single
		 * data type is shown in italics; otherwise its concept types are labelled and joined with
		 * ";".
		 */
		private String getHtmlSignature() {
			String rtype = null;
			if (cog instanceof RelationTypeVertex) {
				rtype = cog.getId();
			} else if (cog instanceof RelationVertex) {
				RelationVertex rv = (RelationVertex) cog;
				String[] rtypes = rv.getRelation().getType();
				if (rtypes.length > 0)
					rtype = rtypes[0];
			}
			if (rtype == null)
				return "";

			String html = "<table>"
					+ "<tr>" + "<td valign=\"top\" bgcolor=\"#FFCC66\">" + "<strong>" + "Signature" + "</strong>"
					+ "</td>" + "</tr>" + "<tr>"
					+ "<table>";
			List<String[]> signature = prj.getVocabulary().getConjunctiveSignature(rtype);
			for (int index = 0; index < signature.size(); index++) {
				html += "<tr>";
				html += "<td>" + (index + 1) + "</td>";
				html += "<td>";
				String[] s = signature.get(index);
				if (s.length == 1 && prj.getVocabulary().isDataType(s[0])) {
					html += "<span style=\"font-style: italic;\">" + s[0] + "</span>";
				} else {
					String cdt = prj.ctLabel(s, ";");
					html += cdt;
				}
				html += "</td>";
				html += "</tr>";
			}
			html += "</table>" + "</tr>" + "</table>";
			return html;
		}

		/**
		 * Uses the translator that matches the nature. A type with no languages gives "". Each
		 * language row shows a flag image when LanguageProperty finds one, otherwise the language
		 * code, and the label in the project's privileged language is bold.
		 */
		private String getHtmlTranslatedLabelList(ICoguiProject pEnv, String type) {
			Translator translator = null;
			if (nature == Vocabulary.CONCEPT_TYPE)
				translator = prj.getVocabulary().getConceptTypeTranslator();
			if (nature == Vocabulary.RELATION_TYPE)
				translator = prj.getVocabulary().getRelationTypeTranslator();
			if (nature == Vocabulary.NESTING_TYPE)
				translator = prj.getVocabulary().getNestingTypeTranslator();

			String[] translation_langs = translator.getLanguages(type);
			if (translation_langs.length == 0)
				return "";

			String txt = "<table>" + "<tr>"
					+ "<td valign=\"top\" bgcolor=\"#FFCC66\"><strong>Translations</strong></td>"
					+ "</tr>";
			txt += "<tr>" + "<td><table>";
			for (String lang : translation_langs) {
				URL url_img = LanguageProperty.getFlagResource(lang);
				String s;
				if (url_img != null)
					s = "<img src=\"" + url_img + "\">";
				else
					s = lang;
				if (pEnv.getPrivilegedLanguage().equals(lang))
					txt += "<tr>" + "<td>" + s + "</td>" + "<td><b>" + translator.getLabel(type, lang) + "</b></td>"
							+ "</tr>";
				else
					txt += "<tr>" + "<td>" + s + "</td>" + "<td>" + translator.getLabel(type, lang) + "</td>"
							+ "</tr>";
			}
			txt += "</table></td>" + "</tr></table>";
			return txt;
		}

		/**
		 * The type is the vertex id for type vertices, otherwise the first type of the vertex's
		 * concept, relation or graph. The description is looked up in the current language. If
		 * that is missing or blank, the privileged language is tried and the result is italicised
		 * to mark it as a fallback. If that is empty as well, "no description in <current language
		 * name>" is returned.
		 */
		private String getHtmlDescription(ICoguiProject pEnv) {
			String type = null;
			if (cog instanceof TypeVertex) {
				type = cog.getId();
			} else {
				String[] types = null;
				if (nature == Vocabulary.CONCEPT_TYPE)
					types = ((ConceptVertex) cog).getConcept().getType();
				if (nature == Vocabulary.RELATION_TYPE)
					types = ((RelationVertex) cog).getRelation().getType();
				if (nature == Vocabulary.NESTING_TYPE)
					types = ((NestedGraphVertex) cog).getGraph().getType();
				if (types != null) {
					if (types.length > 0)
						type = types[0];
				}
			}

			if (type == null)
				return "";

			// Stays empty when the nature is -1, since no case of the switch applies.
			String description = "";

			switch (nature) {
			case Vocabulary.CONCEPT_TYPE:
				description = prj.getVocabulary().getConceptTypeDescription(type, pEnv.getLanguage());
				if (description == null || description.trim().length() == 0) {
					description = prj.getVocabulary().getConceptTypeDescription(type, pEnv.getPrivilegedLanguage());
					if (description.length() == 0)
						return "no description in " + LanguageProperty.getLanguageName(pEnv.getLanguage());
					description = "<i>" + description + "</i>";
				}
				break;
			case Vocabulary.RELATION_TYPE:
				description = prj.getVocabulary().getRelationTypeDescription(type, pEnv.getLanguage());
				if (description == null || description.trim().length() == 0) {
					description = prj.getVocabulary().getRelationTypeDescription(type, pEnv.getPrivilegedLanguage());
					if (description.length() == 0)
						return "no description in " + LanguageProperty.getLanguageName(pEnv.getLanguage());
					description = "<i>" + description + "</i>";
				}
				break;
			case Vocabulary.NESTING_TYPE:
				description = prj.getVocabulary().getNestingTypeDescription(type, pEnv.getLanguage());
				if (description == null || description.trim().length() == 0) {
					description = prj.getVocabulary().getNestingTypeDescription(type, pEnv.getPrivilegedLanguage());
					if (description.length() == 0)
						return "no description in " + LanguageProperty.getLanguageName(pEnv.getLanguage());
					description = "<i>" + description + "</i>";
				}
				break;
			}

			// Newlines become spaces so the description flows inside its 250-wide table cell.
			description = description.replace("\n", " ");
			description = description.replace("\n", " ");
			return description;
		}

		/**
		 * Without a multilingual vocabulary, only the vertex's own text is shown in bold. A type
		 * vertex lists its own translations. Other vertices get one table cell per type, each
		 * holding that type's translation list, and an empty type array gives "no translation".
		 */
		private String getHtmlTranslations(ICoguiProject pEnv) {
			if (pEnv.getVocabulary() == null || !pEnv.getVocabulary().isMultilingual()) {
				return "<b>" + cog.toString() + "</b>";
			}
			if (cog instanceof TypeVertex) {
				return getHtmlTranslatedLabelList(pEnv, cog.getId());
			}

			String[] types = null;
			if (nature == Vocabulary.CONCEPT_TYPE)
				types = ((ConceptVertex) cog).getConcept().getType();
			if (nature == Vocabulary.RELATION_TYPE)
				types = ((RelationVertex) cog).getRelation().getType();
			if (nature == Vocabulary.NESTING_TYPE)
				types = ((NestedGraphVertex) cog).getGraph().getType();
			if (types != null) {
				if (types.length <= 0)
					return "no translation";

				String html = "<table>" + "<tr>";
				for (String type : types) {
					html += "<td>" + getHtmlTranslatedLabelList(pEnv, type) + "</td>";
				}
				html += "</tr>" + "</table>";

				return html;
			}
			return "<b>" + cog.toString() + "</b>";
		}

		/**
		 * Labels are fetched in the project's language. A prefix known to the knowledge base is
		 * prepended in italics as "prefix:". A missing label shows the stop icon with "Not
		 * translated in" and the current language's name.
		 */
		private String getHtmlTitle(ICoguiProject pEnv) {
			if (pEnv.getVocabulary() == null || !pEnv.getVocabulary().isMultilingual()) {
				return "<strong>" + cog.toString() + "</strong>";
			}

			Translator translator = null;
			if (nature == Vocabulary.CONCEPT_TYPE)
				translator = prj.getVocabulary().getConceptTypeTranslator();
			if (nature == Vocabulary.RELATION_TYPE)
				translator = prj.getVocabulary().getRelationTypeTranslator();
			if (nature == Vocabulary.NESTING_TYPE)
				translator = prj.getVocabulary().getNestingTypeTranslator();

			if (cog instanceof TypeVertex) {
				// type
				String title = translator.getLabel(cog.getId(), prj.getLanguage());
				if (title == null || title.length() == 0)
					return "<img src=\"" + IconFactory.getResource("stop.gif") + "\">:    Not translated in "
							+ LanguageProperty.getLanguageName(pEnv.getLanguage());
				String prefix = pEnv.getKnowledgeBase().getPrefixOf(cog.getId());
				if (prefix != null)
					title = "<i>" + prefix + ":</i>" + title;
				return "<strong>" + title + "</strong>";
			}
			// Literal vertices skip translation and show their data type next to the literal icon.
			if (cog instanceof LiteralVertex) {
				return "<img src=\"" + IconFactory.getResource("literal.png") + "\">: "
						+ "<strong><i>" + ((LiteralVertex) cog).getConcept().getDataType() + "</i></strong>";
			}
			// vertex
			String[] types = null;
			if (cog instanceof ConceptVertex)
				types = ((ConceptVertex) cog).getConcept().getType();
			if (cog instanceof RelationVertex)
				types = ((RelationVertex) cog).getRelation().getType();
			if (cog instanceof NestedGraphVertex)
				types = ((NestedGraphVertex) cog).getGraph().getType();
			if (types != null) {
				// One type gives a single bold label. Several types give one table cell each, and
				// untranslated ones show the stop notice in their own cell. Null or empty types
				// fall through to the vertex's text.
				if (types.length == 1) {
					String trad_u = translator.getLabel(types[0], prj.getLanguage());
					if (trad_u == null || trad_u.length() == 0)
						return "<img src=\"" + IconFactory.getResource("stop.gif") + "\">:    Not translated in "
								+ LanguageProperty.getLanguageName(pEnv.getLanguage());
					String prefix = pEnv.getKnowledgeBase().getPrefixOf(types[0]);
					if (prefix != null)
						trad_u = "<i>" + prefix + ":</i>" + trad_u;
					return "<strong>" + trad_u + "</strong>";
				}
				if (types.length > 1) {
					String html = "<table>" + "<tr>";
					for (String type : types) {
						String trad_u = translator.getLabel(type, prj.getLanguage());
						if (trad_u == null || trad_u.length() == 0)
							html += "<td>" + "<img src=\"" + IconFactory.getResource("stop.gif") + "\">:    Not translated in "
									+ LanguageProperty.getLanguageName(pEnv.getLanguage()) + "</td>";
						else {
							String prefix = pEnv.getKnowledgeBase().getPrefixOf(type);
							if (prefix != null)
								trad_u = "<i>" + prefix + ":</i>" + trad_u;
							html += "<td>" + "<strong>" + trad_u + "</strong>" + "</td>";
						}
					}
					html += "</tr>" + "</table>";
					return html;
				}
			}
			return cog.toString();
		}

		/**
		 * Assembles the tooltip in a fixed order: the title in a larger font, then a 250-wide
		 * table whose first row is the description. The second row holds the translations and,
		 * only for relation vertices and relation types, the signature side by side, both aligned
		 * to the top.
		 */
		public String getDetailedTooltipText(ICoguiProject pEnv) {
			String html = "<html>" + "<font size=\"+1\">" + getHtmlTitle(pEnv) + "</font>";

			html += "<table width=250>" + "<tr>" + "<td>" + getHtmlDescription(pEnv) + "</td>" + "</tr>";

			html += "<tr>" + "<td>" + "<table>" + "<tr>";

			html += "<td valign=\"top\">" + getHtmlTranslations(pEnv) + "</td>";

			if (cog instanceof RelationVertex || cog instanceof RelationTypeVertex) {
				html += "<td valign=\"top\">" + getHtmlSignature() + "</td>";
			}

			html += "</tr>" + "</table>" + "</td>" + "</tr>" + "</table>"
					+ "</html>";

			return html;
		}
	}
	
	
	
	/**
	 * Values of 0 or below give "undefined", 1 to 10 have names, and anything larger falls
	 * through, so 12 gives "arity = 12".
	 */
	public static String getStringArity(int arity)
	{
		if (arity<=0) return "undefined";
		switch (arity)
		{
			case 1: return "unary";
			case 2: return "binary";
			case 3: return "ternary";
			case 4: return "quaternary";
			case 5: return "quinary";
			case 6: return "senary";
			case 7: return "septenary";
			case 8: return "octal";
			case 9: return "nonary";
			case 10: return "decimal";
		}
		return "arity = "+arity;
	}
	
	/**
	 * Each label is trimmed and mapped to an id through the translator for the nature, in the
	 * given language, and ids keep the input order. Null or empty input, or an unknown nature,
	 * yields an empty array. Outside free mode, unknown labels are dropped without notice, so the
	 * result can be shorter than the input.
	 */
	public static String[] parseType(ICoguiProject pEnv, int nature, String[] typeLabels, String lang, boolean freeMode)
	{
		if ((typeLabels==null)||(typeLabels.length==0)) return new String[0];
		ArrayList<String> listOfType=new ArrayList<String>();
		Translator t; Translator tundef=null;
		switch(nature)
		{
			case Vocabulary.CONCEPT_TYPE:
				t=pEnv.getVocabulary().getConceptTypeTranslator();
				if (pEnv.getVocabulary().getUndefined()!=null) tundef=pEnv.getVocabulary().getUndefined().getConceptTypeTranslator();
				break;
			case Vocabulary.RELATION_TYPE:
				t=pEnv.getVocabulary().getRelationTypeTranslator();
				if (pEnv.getVocabulary().getUndefined()!=null) tundef=pEnv.getVocabulary().getUndefined().getRelationTypeTranslator();
				break;
			case Vocabulary.NESTING_TYPE:
				t=pEnv.getVocabulary().getNestingTypeTranslator();
				if (pEnv.getVocabulary().getUndefined()!=null) tundef=pEnv.getVocabulary().getUndefined().getNestingTypeTranslator();
				break;
			default:
				return new String[0];
		}

		for (String typeString:typeLabels)
		{
			typeString=typeString.trim();
			String type=t.getId(typeString, lang);
			if (type!=null)
				listOfType.add(type);
			else
			{
				// tundef is set whenever the undefined vocabulary exists, so this test also guards
				// the lookup below.
				if (freeMode && (pEnv.getVocabulary().getUndefined()!=null))
				{	
					type=tundef.getId(typeString, lang);
					if (type!=null) listOfType.add(type);
					else
					if (typeString.length()>0)
					{
						// unknown label in free mode: declare a new type in the undefined vocabulary
						String id=null;
						String description="automatically defined by free mode";
						// The generated id gets a prefix per hierarchy ("ct", "rt", "nt"), and the
						// new type is labelled with the user's text in lang. Later calls with the
						// same label then find it through tundef instead of creating another type.
						switch(nature)
						{
							case Vocabulary.CONCEPT_TYPE:
								id=IDBuilder.generate("ct", true);
								pEnv.getVocabulary().getUndefined().addConceptType(id, typeString, description, lang);
								break;
							case Vocabulary.RELATION_TYPE:
								id=IDBuilder.generate("rt", true);
								pEnv.getVocabulary().getUndefined().addRelationType(id, typeString, description, lang);
								break;
							case Vocabulary.NESTING_TYPE:
								id=IDBuilder.generate("nt", true);
								pEnv.getVocabulary().getUndefined().addNestingType(id, typeString, description, lang);
								break;
						}
						if (id!=null) listOfType.add(id);
					}
				}
			}
		}
		return listOfType.toArray(new String[listOfType.size()]);
	}
	
	/**
	 * Returns false as soon as one type has no label in the current language, in both the main
	 * translator and, if present, the undefined vocabulary's translator for num_hierarchy. An
	 * empty array gives true.
	 */
	public static boolean isTranslated(ICoguiProject pEnv, String[] types, int num_hierarchy)
	{
		String lang=pEnv.getLanguage();
		for (String type:types)
		{
			if ((pEnv.getVocabulary().getTranslator(num_hierarchy).getLabel(type, lang)==null)&&
				((pEnv.getVocabulary().getUndefined()==null)||(pEnv.getVocabulary().getUndefined().getTranslator(num_hierarchy).getLabel(type, lang)==null)))
				return false;
		}
		return true;
	}
	
}
