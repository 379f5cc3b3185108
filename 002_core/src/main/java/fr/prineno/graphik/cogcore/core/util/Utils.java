package fr.prineno.graphik.cogcore.core.util;

import fr.prineno.graphik.cogcore.core.model.CgObject;
import fr.prineno.graphik.cogcore.core.model.Concept;
import fr.prineno.graphik.cogcore.core.model.Relation;
import fr.prineno.graphik.cogcore.core.model.Vocabulary;

/**
 * Utility class to share static methods through other classes of the package.
 * 
 */
public final class Utils {

    /**
     * Text that graphically represents a CgObject, in English.
     * 
     * @param voc
     *            a vocabulary
     * @param cog
     *            a CgObject
     * @return text that represents the CgObject
     */
    public static String stringify(Vocabulary voc, CgObject cog) {
        // Uses "en" as the language.
        return stringify(voc, cog, "en");
    }

    /**
     * Text that graphically represents a CgObject.
     * 
     * @param voc
     *            a vocabulary
     * @param cog
     *            a CgObject
     * @param lang
     *            the language to use to display the CgObject
     * @return text that represents the CgObject
     */
    public static String stringify(Vocabulary voc, CgObject cog, String lang) {
        // Several types are joined with no separator, e.g. types {A, B} with no individual give
        // "AB [*]". Objects that are neither Concept nor Relation give "".
        String s = "";
        String[] types = cog.getType();
        if (cog instanceof Concept) {
            if (!((Concept) cog).isLiteral()) {
                for (String type : types) {
                    s += voc.getConceptTypeLabel(type, lang);
                }
                // "[*]" marks a concept with no individual. The individual label is looked up
                // without a language.
                String indiv = ((Concept) cog).getIndividual();
                if (indiv == null) {
                    s += " [*]";
                } else {
                    s += " [" + voc.getIndividualLabel(indiv) + "]";
                }
                return s;
            }
            // Literal concepts show their data type and value instead of type labels.
            s += ((Concept) cog).getDataType();
            Object value = ((Concept) cog).getValue();
            if (value == null) {
                s += " [*]";
            } else {
                s += " [" + value + "]";
            } 
        } else if (cog instanceof Relation) {
            for (String type : types) {
                s += voc.getRelationTypeLabel(type, lang);
            }
            return s;
        }
        return s;
    }

    /**
     * Test if a string contains at least one of a given list of char.
     * 
     * @param string2test
     *            the string to test
     * @param searchCharacters
     *            the list of characters to find
     * @return true if searchCharacters has an elements in common with
     *         string2test, false otherwise
     */
    public static boolean containsOneOf(String string2test,
            String searchCharacters) {
        // Each search character is tested on its own; an empty searchCharacters always gives
        // false.
        for (int i = 0; i < searchCharacters.length(); i++) {
            if (string2test.contains(searchCharacters.charAt(i) + ""))
                return true;
        }
        return false;
    }

}
