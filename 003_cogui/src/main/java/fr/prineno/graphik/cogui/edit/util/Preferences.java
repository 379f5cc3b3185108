/*
 * Keeps the editor's settings in the per-user java.util.prefs store, each under a key made by
 * putting "/cogui/" in front of a short name. Generic typed readers and put helpers wrap the
 * Preferences API, and each named accessor pair fixes one key and one built-in default, so a read
 * returns the default until something is stored. Colors are written by putColor as "#RRGGBB" text
 * and parsed back by getColor. The class holds no state of its own; every stored value lives in
 * the preferences store, so a setter's value is seen by any later read of the same key.
 */
package fr.prineno.graphik.cogui.edit.util;

import java.awt.Color;

/**
 * This class manages the user preferences
 * 
 * The preferences are not only the user customization but also some technical
 * settings
 */
public class Preferences {
	/**
	 * Prefix added to every key before it reaches the user root node; the slashes are part of the
	 * key string, not a child node path, so changing this prefix makes all previously stored
	 * values unreachable.
	 */
	public static final String prefixPref = "/cogui/";

	/**
	 * Reads a stored color, falling back to a hex default such as "#C0C0FF"; the default must
	 * itself be decodable, because the decode in the catch block is not guarded and its exception
	 * would reach the caller.
	 */
	public static Color getColor(String key, String defaultColor) {
		try {
			// The empty string is used as the "nothing stored" marker, so a missing key and an
			// empty stored value both lead to the default.
			String codeColor = java.util.prefs.Preferences.userRoot().get(prefixPref + key, "");
			if (codeColor.length() == 0) {
				return Color.decode(defaultColor);
			}
			// A stored "#FFFFC0" decodes to red 255, green 255, blue 192; any text Color.decode
			// rejects lands in the catch and yields the default instead of failing.
			return Color.decode(codeColor);
		} catch (Exception ex) {
			return Color.decode(defaultColor);
		}
	}

	/**
	 * Same lookup as the string overload, but the default is returned as given, so no parsing of
	 * the default can fail.
	 */
	public static Color getColor(String key, Color defaultColor) {
		try {
			String codeColor = java.util.prefs.Preferences.userRoot().get(prefixPref + key, "");
			if (codeColor.length() == 0) {
				return defaultColor;
			}
			return Color.decode(codeColor);
		} catch (Exception ex) {
			return defaultColor;
		}
	}

	protected static String getRGBColorString(Color c) {
		// getRGB packs alpha into the top byte, so an opaque Color(192,192,255) gives 0xFFC0C0FF,
		// hex "FFC0C0FF", and substring(2) drops the alpha pair to leave "#C0C0FF"; alpha is not
		// kept, and getColor returns an opaque color.
		return "#" + Integer.toHexString(c.getRGB()).toUpperCase().substring(2);
	}

	/**
	 * Preferences.getInt also returns the default when the stored text is not a valid integer, so
	 * a bad value never throws here.
	 */
	public static int getInt(String key, int defaultInt) {
		return java.util.prefs.Preferences.userRoot().getInt(prefixPref + key, defaultInt);
	}

	/**
	 * Only "true" or "false", case ignored, are taken from the store; any other stored text gives
	 * the default.
	 */
	public static boolean getBoolean(String key, boolean defaultBool) {
		return java.util.prefs.Preferences.userRoot().getBoolean(prefixPref + key, defaultBool);
	}

	public static String get(String key, String defaultString) {
		return java.util.prefs.Preferences.userRoot().get(prefixPref + key, defaultString);
	}

	public static String getUserLanguage() {
		return get("userLanguage", "en");
	}

	public static void setUserLanguage(String lang) {
		put("userLanguage", lang);
	}

	public static String getLookAndFeel() {
		return get("lf", "system");
	}

	public static void setLookAndFeel(String lf) {
		put("lf", lf);
	}

	public static String getSyntaxTheme() {
		return get("stheme", "system");
	}

	public static void setSyntaxTheme(String theme) {
		put("stheme", theme);
	}

	public static boolean arrangeCGraph() {
		return getBoolean("arrangeCGraph", true);
	}

	public static void setArrangeCGraph(boolean b) {
		putBoolean("arrangeCGraph", b);
	}

	public static boolean arrangeTypeHierarchy() {
		return getBoolean("arrangeTypeHierarchy", true);
	}

	public static void setArrangeTypeHierarchy(boolean b) {
		putBoolean("arrangeTypeHierarchy", b);
	}

	public static Color backgroundColorBan() {
		return getColor("backgroundColorBan", Color.red);
	}

	public static void setBackgroundColorBan(Color c) {
		putColor("backgroundColorBan", c);
	}

	public static Color backgroundColorConcept() {
		// The default is given as hex text, so this goes through the String overload of getColor.
		return getColor("backgroundColorConcept", "#C0C0FF");
	}

	public static void setBackgroundColorConcept(Color c) {
		putColor("backgroundColorConcept", c);
	}
	
	
	public static void setBackgroundColorLiteral(Color c) {
		putColor("backgroundColorLiteral", c);
	}

	/**
	 * Literal nodes start with the same fill as concepts but use their own key, so changing one
	 * color leaves the other unchanged.
	 */
	public static Color backgroundColorLiteral() {
		return getColor("backgroundColorLiteral", "#C0C0FF");
	}

	/**
	 * @return default color is concept color
	 */
	public static Color backgroundColorConceptType() {
		// Only the starting value is shared with the concept color; the key is separate, so
		// storing a concept color does not change this one.
		return getColor("backgroundColorConceptType", "#C0C0FF");
	}

	public static void setBackgroundColorConceptType(Color c) {
		putColor("backgroundColorConceptType", c);
	}

	public static Color backgroundColorNestedGraph() {
		return getColor("backgroundColorNestedGraph", Color.white);
	}

	public static void setBackgroundColorNestedGraph(Color c) {
		putColor("backgroundColorNestedGraph", c);
	}

	public static Color backgroundColorNestingType() {
		return getColor("backgroundColorNestingType", Color.white);
	}

	public static void setBackgroundColorNestingType(Color c) {
		putColor("backgroundColorNestingType", c);
	}

	public static Color backgroundColorRelation() {
		// Relations and relation types both start at "#FFFFC0" but, as with concepts, are stored
		// under separate keys.
		return getColor("backgroundColorRelation", "#FFFFC0");
	}

	public static void setBackgroundColorRelation(Color c) {
		putColor("backgroundColorRelation", c);
	}

	public static Color backgroundColorRelationType() {
		return getColor("backgroundColorRelationType", "#FFFFC0");
	}

	public static void setBackgroundColorRelationType(Color c) {
		putColor("backgroundColorRelationType", c);
	}

	public static Color borderColorBan() {
		return getColor("borderColorBan", Color.red);
	}

	public static void setBorderColorBan(Color c) {
		putColor("borderColorBan", c);
	}

	public static Color borderColorConcept() {
		return getColor("borderColorConcept", Color.black);
	}

	public static void setBorderColorConcept(Color c) {
		putColor("borderColorConcept", c);
	}

	public static Color borderColorLiteral() {
		return getColor("borderColorLiteral", Color.black);
	}

	public static void setBorderColorLiteral(Color c) {
		putColor("borderColorLiteral", c);
	}

	public static Color borderColorConceptType() {
		return getColor("borderColorConceptType", Color.black);
	}

	public static void setBorderColorConceptType(Color c) {
		putColor("borderColorConceptType", c);
	}

	public static Color borderColorNestedGraph() {
		return getColor("borderColorNestedGraph", Color.black);
	}

	public static void setBorderColorNestedGraph(Color c) {
		putColor("borderColorNestedGraph", c);
	}

	public static Color borderColorNestingType() {
		return getColor("borderColorNestingType", Color.black);
	}

	public static void setBorderColorNestingType(Color c) {
		putColor("borderColorNestingType", c);
	}

	public static Color borderColorRelation() {
		return getColor("borderColorRelation", Color.black);
	}

	public static void setBorderColorRelation(Color c) {
		putColor("borderColorRelation", c);
	}

	public static Color borderColorRelationType() {
		return getColor("borderColorRelationType", Color.black);
	}

	public static void setBorderColorRelationType(Color c) {
		putColor("borderColorRelationType", c);
	}

	public static Color foregroundColorBan() {
		return getColor("foregroundColorBan", Color.white);
	}

	public static void setForegroundColorBan(Color c) {
		putColor("foregroundColorBan", c);
	}

	public static Color foregroundColorConcept() {
		return getColor("foregroundColorConcept", Color.black);
	}

	public static void setForegroundColorConcept(Color c) {
		putColor("foregroundColorConcept", c);
	}

	public static Color foregroundColorLiteral() {
		return getColor("foregroundColorLiteral", Color.black);
	}

	public static void setForegroundColorLiteral(Color c) {
		putColor("foregroundColorLiteral", c);
	}

	public static Color foregroundColorConceptType() {
		return getColor("foregroundColorConceptType", Color.black);
	}

	public static void setForegroundColorConceptType(Color c) {
		putColor("foregroundColorConceptType", c);
	}

	public static Color foregroundColorNestedGraph() {
		return getColor("foregroundColorNestedGraph", Color.black);
	}

	public static void setForegroundColorNestedGraph(Color c) {
		putColor("foregroundColorNestedGraph", c);
	}

	public static Color foregroundColorNestingType() {
		return getColor("foregroundColorNestingType", Color.black);
	}

	public static void setForegroundColorNestingType(Color c) {
		putColor("foregroundColorNestingType", c);
	}

	public static Color foregroundColorRelation() {
		return getColor("foregroundColorRelation", Color.black);
	}

	public static void setForegroundColorRelation(Color c) {
		putColor("foregroundColorRelation", c);
	}

	public static Color foregroundColorRelationType() {
		return getColor("foregroundColorRelationType", Color.black);
	}

	public static void setForegroundColorRelationType(Color c) {
		putColor("foregroundColorRelationType", c);
	}

	public static boolean freeMode() {
		return getBoolean("freeMode", true);
	}

	public static void setFreeMode(boolean b) {
		putBoolean("freeMode", b);
	}

	public static Color getBanEdgeColor() {
		return getColor("banEdgeColor", Color.red);
	}

	public static void setBanEdgeColor(Color c) {
		putColor("banEdgeColor", c);
	}

	public static Color getFrontierEdgeColor() {
		return getColor("frontierEdgeColor", Color.black);
	}

	public static void setFrontierEdgeColor(Color c) {
		putColor("frontierEdgeColor", c);
	}

	/**
	 * Unlike the other edge widths, this one is returned as an int rather than widened to float.
	 */
	public static int getFrontierEdgeWidth() {
		return getInt("frontierEdgeWidth", 1);
	}

	public static void setFrontierEdgeWidth(int width) {
		putInt("frontierEdgeWidth", width);
	}

	/**
	 * The stored int is widened to float on return, so the default 2 comes back as 2.0f; the
	 * setter takes an int, so fractional widths cannot be stored.
	 */
	public static float getBanEdgeWidth() {
		return getInt("banEdgeWidth", 2);
	}

	public static void setBanEdgeWidth(int width) {
		putInt("banEdgeWidth", width);
	}

	public static Color getCorefEdgeColor() {
		return getColor("corefEdgeColor", Color.black);
	}

	public static void setCorefEdgeColor(Color c) {
		putColor("corefEdgeColor", c);
	}

	public static float getCorefEdgeWidth() {
		return getInt("corefEdgeWidth", 1);
	}

	public static void setCorefEdgeWidth(int width) {
		putInt("corefEdgeWidth", width);
	}

	public static Color getCREdgeColor() {
		return getColor("crEdgeColor", Color.black);
	}

	public static void setCREdgeColor(Color c) {
		putColor("crEdgeColor", c);
	}

	public static float getCREdgeWidth() {
		return getInt("crEdgeWidth", 1);
	}

	public static void setCREdgeWidth(int width) {
		putInt("crEdgeWidth", width);
	}

	/**
	 * @return max number of elements in hierarchy editing for whole editing
	 */
	public static int getForbidWholeGraphEditionLimit() {
		// Of the three whole-graph limits the defaults rise in order, 200 preferred, 600 warn,
		// 1000 forbid, but none of the setters checks that order, so stored values may break it.
		return getInt("forbidWholeGraphEditionLimit", 1000);
	}

	public static void setForbidWholeGraphEditionLimit(int limit) {
		putInt("forbidWholeGraphEditionLimit", limit);
	}

	public static Color getKindOfEdgeColor() {
		return getColor("kindOfEdgeColor", Color.black);
	}

	public static void setKindOfEdgeColor(Color c) {
		putColor("kindOfEdgeColor", c);
	}

	public static float getKindOfEdgeWidth() {
		return getInt("kindOfEdgeWidth", 1);
	}

	public static void setKindOfEdgeWidth(int width) {
		putInt("kindOfEdgeWidth", width);
	}

	/**
	 * @return max number of elements in hierarchy editing for whole editing
	 */
	public static int getPreferredWholeGraphEditionLimit() {
		// Lowest of the three default limits.
		return getInt("preferredWholeGraphEditionLimit", 200);
	}

	public static void setPreferredWholeGraphEditionLimit(int limit) {
		putInt("preferredWholeGraphEditionLimit", limit);
	}

	/**
	 * Used by the user interface to warn the user when he wants to modify the
	 * whole hierarchy
	 * 
	 * @return max number of elements in hierarchy editing for whole editing
	 */
	public static int getWarnWholeGraphEditionLimit() {
		// Default lies between the preferred limit of 200 and the forbid limit of 1000.
		return getInt("warnWholeGraphEditionLimit", 600);
	}

	public static void setWarnWholeGraphEditionLimit(int limit) {
		putInt("warnWholeGraphEditionLimit", limit);
	}

	/**
	 * All gradient flags start off; each node kind has its own key.
	 */
	public static boolean gradientConcept() {
		return getBoolean("gradientConcept", false);
	}

	public static boolean gradientLiteral() {
		return getBoolean("gradientLiteral", false);
	}

	public static void setGradientConcept(boolean b) {
		putBoolean("gradientConcept", b);
	}

	public static boolean gradientConceptType() {
		return getBoolean("gradientConceptType", false);
	}

	public static void setGradientConceptType(boolean b) {
		putBoolean("gradientConceptType", b);
	}

	public static boolean gradientNestedGraph() {
		return getBoolean("gradientNestedGraph", false);
	}

	public static void setGradientNestedGraph(boolean b) {
		putBoolean("gradientNestedGraph", b);
	}

	public static boolean gradientNestingType() {
		return getBoolean("gradientNestingType", false);
	}

	public static void setGradientNestingType(boolean b) {
		putBoolean("gradientNestingType", b);
	}

	public static boolean gradientRelation() {
		return getBoolean("gradientRelation", false);
	}

	public static void setGradientRelation(boolean b) {
		putBoolean("gradientRelation", b);
	}

	public static boolean gradientRelationType() {
		return getBoolean("gradientRelationType", false);
	}

	public static void setGradientRelationType(boolean b) {
		putBoolean("gradientRelationType", b);
	}

	/**
	 * Numbers are hidden unless the user stores false.
	 */
	public static boolean hideNumbers() {
		return getBoolean("hideNumbers", true);
	}

	public static void setHideNumbers(boolean b) {
		putBoolean("hideNumbers", b);
	}

	public static boolean keepCGVertexPosition() {
		return getBoolean("keepCGVertexPosition", true);
	}

	public static void setKeepCGVertexPosition(boolean b) {
		putBoolean("keepCGVertexPosition", b);
	}

	public static boolean keepHVertexPosition() {
		return getBoolean("keepHVertexPosition", true);
	}

	public static void setKeepHVertexPosition(boolean b) {
		putBoolean("keepHVertexPosition", b);
	}

	public static boolean showGridCGraph() {
		return getBoolean("showGridCGraph", false);
	}

	public static void setShowGridCGraph(boolean b) {
		putBoolean("showGridCGraph", b);
	}

	/**
	 * Setter and getter share the key "useTempFileWithCogitant", which defaults to true.
	 */
	public static void setUseTempFileWithCogitant(boolean b) {
		putBoolean("useTempFileWithCogitant", b);
	}

	public static boolean useTempFileWithCogitant() {
		return getBoolean("useTempFileWithCogitant", true);
	}

	/**
	 * The stored key "cBallowCycles" differs from the method name; setter and getter must keep
	 * using this exact string or stored choices are lost.
	 */
	public static void setAllowCycles(boolean b) {
		putBoolean("cBallowCycles", b);
	}

	public static boolean allowCycles() {
		return getBoolean("cBallowCycles", false);
	}

	public static void setWarningCycles(boolean b) {
		putBoolean("warningCycles", b);
	}

	public static boolean warningCycles() {
		return getBoolean("warningCycles", true);
	}

	/**
	 * The setter and allowDefaultRules share the key "defaultRules"; rules of that kind are off
	 * until the user enables them.
	 */
	public static void setDefaultRules(boolean b) {
		putBoolean("defaultRules", b);
	}

	public static boolean allowDefaultRules() {
		return getBoolean("defaultRules", false);
	}

	/**
	 * Paired with allowDataTypes through the key "dataTypes", which defaults to true.
	 */
	public static void setDataTypes(boolean b) {
		putBoolean("dataTypes", b);
	}

	public static boolean allowDataTypes() {
		return getBoolean("dataTypes", true);
	}

	/**
	 * Shape names are only read in this class; storing one goes through put with the same key, and
	 * the returned text is whatever was stored, with no check against known shapes.
	 */
	public static String shapeConcept() {
		return get("shapeConcept", "rectangle");
	}

	public static String shapeLiteral() {
		// Literals default to "rounded_rectangle" while concepts default to "rectangle", so the
		// two node kinds look different out of the box.
		return get("shapeLiteral", "rounded_rectangle");
	}

	public static String shapeConceptType() {
		return get("shapeConceptType", "rectangle");
	}

	public static String shapeNestingType() {
		return get("shapeNestingType", "rectangle");
	}

	public static String shapeNestedGraph() {
		return get("shapeNestedGraph", "rectangle");
	}

	public static String shapeRelation() {
		// Relations and relation types default to "ellipse", set apart from the rectangular
		// concept shapes.
		return get("shapeRelation", "ellipse");
	}

	public static String shapeRelationType() {
		return get("shapeRelationType", "ellipse");
	}

	/**
	 * Layout defaults: a preferred distance of 40 and at most 100 iterations unless the user
	 * stores other values.
	 */
	public static int springLayoutPreferredDistance() {
		return getInt("springLayoutPreferredDistance", 40);
	}

	public static void setSpringLayoutPreferredDistance(int distance) {
		putInt("springLayoutPreferredDistance", distance);
	}

	public static int springLayoutMaxIteration() {
		return getInt("springLayoutMaxIteration", 100);
	}

	public static void setSpringLayoutMaxIteration(int nb_iter) {
		putInt("springLayoutMaxIteration", nb_iter);
	}

	public static boolean updateVocAuto() {
		return getBoolean("updateVocAuto", true);
	}

	public static void setUpdateVocAuto(boolean b) {
		putBoolean("updateVocAuto", b);
	}

	public static Color getRuleColor() {
		// Rules get magenta unless another color is stored.
		return getColor("ruleColor", Color.magenta);
	}

	public static void setRuleColor(Color c) {
		putColor("ruleColor", c);
	}

	public static String getCurrentDirectory() {
		// The default is read from the "user.dir" system property at each call, so until a
		// directory is stored the result follows the working directory of the running JVM.
		return get("currentDirectory", System.getProperty("user.dir"));
	}

	public static void setCurrentDirectory(String currentDirectory) {
		put("currentDirectory", currentDirectory);
	}

	/**
	 * The put helpers add the same prefix as the readers, so a value written through put(key, ...)
	 * is found by get(key, ...); no flush is called, so when the store is written out is left to
	 * the Preferences implementation.
	 */
	public static void put(String key, String value) {
		java.util.prefs.Preferences.userRoot().put(prefixPref + key, value);
	}

	public static void putInt(String key, int value) {
		java.util.prefs.Preferences.userRoot().putInt(prefixPref + key, value);
	}

	public static void putBoolean(String key, boolean value) {
		java.util.prefs.Preferences.userRoot().putBoolean(prefixPref + key, value);
	}

	public static void putColor(String key, Color color) {
		// Goes through getRGBColorString so the stored text is in the "#RRGGBB" form that getColor
		// decodes.
		java.util.prefs.Preferences.userRoot().put(prefixPref + key, getRGBColorString(color));
	}

	/**
	 * Multithreading for Cog4j is off until enabled.
	 */
	public static boolean useMultiThreadWithCog4j() {
		return getBoolean("multithreadCog4j", false);
	}

	public static void setMultiThreadWithCog4j(boolean b) {
		putBoolean("multithreadCog4j", b);
	}

	public static boolean useDeepFirstWithCog4j() {
		// The key "deepFirstQueryBuildCog4j" defaults to true.
		return getBoolean("deepFirstQueryBuildCog4j", true);
	}

	public static void setDeepFirstWithCog4j(boolean b) {
		putBoolean("deepFirstQueryBuildCog4j", b);
	}

	public static boolean useCog4j() {
		// No key of its own: the result is the negation of "useCogitant", so with nothing stored
		// useCogitant is false and this returns true, and the two flags can never both be true.
		return !getBoolean("useCogitant", false);
	}

	public static void setUseCog4j(boolean b) {
		// Writes the inverse into "useCogitant", so setUseCog4j(true) stores false there and
		// useCogitant() then returns false.
		putBoolean("useCogitant", !b);
	}

	public static boolean useCogitant() {
		// Reads the same key that useCog4j negates; either setter changes both answers.
		return getBoolean("useCogitant", false);
	}

	public static void setUseCogitant(boolean b) {
		putBoolean("useCogitant", b);

	}

}
