package fr.prineno.graphik.cogui.prj.util;

import java.awt.Color;

import org.openide.util.NbPreferences;

/**
 * The class groups all visual options for CoGui.
 * It is accessible from every class in the system.
 */
public class Preferences {

    /**
     * Key prefix for the user root node. The put methods below write to the module node without it.
     */
    public static final String prefixPref = "/cogui/";


    /**
     * Module class whose NbPreferences node every getter reads. It must be set through
     * setPrefClass before any getter runs. The asserts below only check this when the JVM runs
     * with assertions enabled.
     */
    static Class prefClass = null;

    public static void setPrefClass(Class clazz) {
        prefClass = clazz;
    }

    /**
     * Gets a color from Preferences using the key
     * @param key of the color to get in Preferences
     * @param defaultColor color to return if the key is not found
     * @return a color from Preferences using key
     */
    public static Color getColor(String key, String defaultColor) {
        // A stored value that Color.decode cannot parse falls back to defaultColor. defaultColor
        // must itself be decodable, such as "#C0C0FF", or the catch block throws. An
        // AssertionError is not an Exception and is not caught here.
        try {
            assert prefClass != null;
            String strColor= NbPreferences.forModule(prefClass).get(key, defaultColor);
            
            return Color.decode(strColor);
        } catch (Exception ex) {
            return Color.decode(defaultColor);
        }
    }

    /**
     * Gets a color from Preferences using the config key
     * @param key of the color to get in Preferences
     * @param defaultColor color to return if the key is not found
     * @return a color from Preferences using key
     */
    public static Color getColor(String key, Color defaultColor) {
        // Any exception while reading or decoding returns the defaultColor instance itself,
        // unchanged.
        try {
            assert prefClass != null;
           String strColor= NbPreferences.forModule(prefClass).get(key, "");
           return Color.decode(strColor); 
        } catch (Exception e) {
            return defaultColor;
        }
    }
    
    /**
     * Traduit Color sous forme #RRGGBB
     */
	public static String getRGBColorString(Color c) {
		// getRGB puts alpha in the top byte, so substring(2) drops the first two hex digits. For
		// example, Color(192,192,255) gives 0xFFC0C0FF, then "FFC0C0FF", then "#C0C0FF". The
		// result has six digits only when the hex string has eight, that is when alpha is at least
		// 0x10. The stored colour loses its alpha.
		return "#" + Integer.toHexString(c.getRGB()).toUpperCase().substring(2);
	}

    /**
     * Gets an int from Preferences using the key
     * @param key of the int to get in Preferences
     * @param defaultInt int to return if the key is not found
     * @return an int from Preferences using key or defaultInt if key are not found
     */
    public static int getInt(String key, int defaultInt) {
        // java.util.prefs returns defaultInt both when the key is missing and when the stored text
        // is not an int.
        assert prefClass !=null;
        return NbPreferences.forModule(prefClass).getInt(key, defaultInt);
    }

    /**
     * Gets a boolean from Preferences using the key
     * @param key value of the boolean to get in Preferences
     * @param defaultBool boolean to return if the key is not found
     * @return a boolean from Preferences using key or defaultBool if key are not found
     */
    public static boolean getBoolean(String key, boolean defaultBool) {
        // Any stored text other than "true" or "false" (case ignored) yields defaultBool.
        assert prefClass !=null;
        return NbPreferences.forModule(prefClass).getBoolean(key, defaultBool);
    }

    /**
     * Gets a string from Preferences using the key
     * @param key of the string to get in Preferences
     * @param defaultString string to return if the key is not found
     * @return a string from Preferences using key or defaultString if key are not found
     */
    public static String get(String key, String defaultString) {
        assert prefClass !=null;
        return NbPreferences.forModule(prefClass).get(key, defaultString);
    }

    /**
     * The language of the user
     * @return the language of the user, "en" by default
     */
    public static  String getUserLanguage() {
        // With nothing stored, this is "en".
        return get("userLanguage", "en");
    }
    public static  void setUserLanguage(String lang) {
        put("userLanguage", lang);
    }

    /**
     * Gets the default look and feel of the user interface
     * @return the default look and feel of the user interface
     */
    public static  String getLookAndFeel() {
        return get("lf", "system");
    }

    public static  void setLookAndFeel(String lf) {
        put("lf", lf);
    }

    /**
     * Gets the default theme of color syntax
     * @return the default theme of color syntax
     */
    public static  String getSyntaxTheme() {
        return get("stheme", "default");
    }
    public static  void setSyntaxTheme(String theme) {
        put("stheme", theme);
    }
    // ****** PREFERENCES ******

    public static  boolean arrangeCGraph() {
        return getBoolean("arrangeCGraph", true);
    }

    public static void setArrangeCGraph(boolean b) {
        putBoolean("arrangeCGraph", b);
    }

    public static  boolean arrangeTypeHierarchy() {
        return getBoolean("arrangeTypeHierarchy", true);
    }

    public static void setArrangeTypeHierarchy(boolean b) {
        putBoolean("arrangeTypeHierarchy", b);
    }

    public static  Color backgroundColorBan() {
        return getColor("backgroundColorBan", Color.red);
    }

    public static void setBackgroundColorBan(Color c) {
        putColor("backgroundColorBan", c);
    }

    /**
     * The default is given as hex text, so the String overload of getColor decodes it on every
     * call.
     */
    public static  Color backgroundColorConcept() {
        return getColor("backgroundColorConcept", "#C0C0FF");
    }

    public static void setBackgroundColorConcept(Color c) {
        putColor("backgroundColorConcept", c);
    }

    public static void setBackgroundColorLiteral(Color c) {
        putColor("backgroundColorLiteral", c);
    }
    public static  Color backgroundColorLiteral() {
        return getColor("backgroundColorLiteral", "#C0C0FF");
    }

    public static  Color backgroundColorConceptType() {
        return getColor("backgroundCTColor", "#C0C0FF");
    }

    public static void setBackgroundColorConceptType(Color c) {
        putColor("backgroundCTColor", c);
    }

    public static  Color backgroundColorNestedGraph() {
        return getColor("backgroundColorNestedGraph", Color.white);
    }

    public static void setBackgroundColorNestedGraph(Color c) {
        putColor("backgroundColorNestedGraph", c);
    }

    public static  Color backgroundColorNestingType() {
        return getColor("backgroundColorNestingType", Color.white);
    }

    public static void setBackgroundColorNestingType(Color c) {
        putColor("backgroundColorNestingType", c);
    }

    public static  Color backgroundColorRelation() {
        return getColor("backgroundColorRelation", "#FFFFC0");
    }

    public static void setBackgroundColorRelation(Color c) {
        putColor("backgroundColorRelation", c);
    }

    public static  Color backgroundColorRelationType() {
        return getColor("backgroundRTColor", "#f6d471");
    }

    public static void setBackgroundColorRelationType(Color c) {
        putColor("backgroundRTColor", c);
    }

    public static  Color borderColorBan() {
        return getColor("borderColorBan", Color.red);
    }

    public static void setBorderColorBan(Color c) {
        putColor("borderColorBan", c);
    }

    public static  Color borderColorConcept() {
        return getColor("borderColorConcept", Color.black);
    }

    public static void setBorderColorConcept(Color c) {
        putColor("borderColorConcept", c);
    }

    public static  Color borderColorLiteral() {
        return getColor("borderColorLiteral", Color.black);
    }

    public static void setBorderColorLiteral(Color c) {
        putColor("borderColorLiteral", c);
    }

    public static  Color borderColorConceptType() {
        return getColor("borderColorConceptType", Color.black);
    }

    public static void setBorderColorConceptType(Color c) {
        putColor("borderColorConceptType", c);
    }

    public static  Color borderColorNestedGraph() {
        return getColor("borderColorNestedGraph", Color.black);
    }

    public static void setBorderColorNestedGraph(Color c) {
        putColor("borderColorNestedGraph", c);
    }

    public static  Color borderColorNestingType() {
        return getColor("borderColorNestingType", Color.black);
    }

    public static void setBorderColorNestingType(Color c) {
        putColor("borderColorNestingType", c);
    }

    public static  Color borderColorRelation() {
        return getColor("borderColorRelation", Color.black);
    }

    public static void setBorderColorRelation(Color c) {
        putColor("borderColorRelation", c);
    }

    public static  Color borderColorRelationType() {
        return getColor("borderColorRelationType", Color.black);
    }

    public static void setBorderColorRelationType(Color c) {
        putColor("borderColorRelationType", c);
    }

    public static  Color foregroundColorBan() {
        return getColor("foregroundColorBan", Color.white);
    }

    public static void setForegroundColorBan(Color c) {
        putColor("foregroundColorBan", c);
    }

    public static  Color foregroundColorConcept() {
        return getColor("foregroundColorConcept", Color.black);
    }

    public static void setForegroundColorConcept(Color c) {
        putColor("foregroundColorConcept", c);
    }

    public static  Color foregroundColorLiteral() {
        return getColor("foregroundColorLiteral", Color.black);
    }

    public static void setForegroundColorLiteral(Color c) {
        putColor("foregroundColorLiteral", c);
    }

    public static  Color foregroundColorConceptType() {
        return getColor("foregroundColorConceptType", Color.black);
    }

    public static void setForegroundColorConceptType(Color c) {
        putColor("foregroundColorConceptType", c);
    }

    public static  Color foregroundColorNestedGraph() {
        return getColor("foregroundColorNestedGraph", Color.black);
    }

    public static void setForegroundColorNestedGraph(Color c) {
        putColor("foregroundColorNestedGraph", c);
    }

    public static  Color foregroundColorNestingType() {
        return getColor("foregroundColorNestingType", Color.black);
    }

    public static void setForegroundColorNestingType(Color c) {
        putColor("foregroundColorNestingType", c);
    }

    public static  Color foregroundColorRelation() {
        return getColor("foregroundColorRelation", Color.black);
    }

    public static void setForegroundColorRelation(Color c) {
        putColor("foregroundColorRelation", c);
    }

    public static  Color foregroundColorRelationType() {
        return getColor("foregroundColorRelationType", Color.black);
    }

    public static void setForegroundColorRelationType(Color c) {
        putColor("foregroundColorRelationType", c);
    }

    public static  boolean freeMode() {
        return getBoolean("freeMode", true);
    }

    public static void setFreeMode(boolean b) {
        putBoolean("freeMode", b);
    }

    public static  Color getBanEdgeColor() {
        return getColor("banEdgeColor", Color.red);
    }

    public static void setBanEdgeColor(Color c) {
        putColor("banEdgeColor", c);
    }

    public static  Color getFrontierEdgeColor() {
        return getColor("frontierEdgeColor", Color.black);
    }

    public static void setFrontierEdgeColor(Color c) {
        putColor("frontierEdgeColor", c);
    }

    public static  int getFrontierEdgeWidth() {
        return getInt("frontierEdgeWidth", 1);
    }

    public static void setFrontierEdgeWidth(int width) {
        putInt("frontierEdgeWidth", width);
    }

    /**
     * The value is stored as an int. The float return type only widens it, so widths are always
     * whole numbers.
     */
    public static  float getBanEdgeWidth() {
        return getInt("banEdgeWidth", 2);
    }

    public static void setBanEdgeWidth(int width) {
        putInt("banEdgeWidth", width);
    }

    public static  Color getCorefEdgeColor() {
        return getColor("corefEdgeColor", Color.black);
    }

    public static void setCorefEdgeColor(Color c) {
        putColor("corefEdgeColor", c);
    }

    public static  float getCorefEdgeWidth() {
        return getInt("corefEdgeWidth", 1);
    }

    public static void setCorefEdgeWidth(int width) {
        putInt("corefEdgeWidth", width);
    }

    public static  Color getCREdgeColor() {
        return getColor("crEdgeColor", Color.black);
    }

    public static void setCREdgeColor(Color c) {
        putColor("crEdgeColor", c);
    }

    public static  float getCREdgeWidth() {
        return getInt("crEdgeWidth", 1);
    }

    public static void setCREdgeWidth(int width) {
        putInt("crEdgeWidth", width);
    }

    /**
     * The defaults keep preferred (300) < warn (600) < forbid (1000). None of the three setters
     * checks that order.
     */
    public static  int getForbidWholeGraphEditionLimit() {
        return getInt("forbidWholeGraphEditionLimit", 1000);
    }

    public static void setForbidWholeGraphEditionLimit(int limit) {
        putInt("forbidWholeGraphEditionLimit", limit);
    }

    public static  Color getKindOfEdgeColor() {
        return getColor("kindOfEdgeColor", Color.black);
    }

    public static void setKindOfEdgeColor(Color c) {
        putColor("kindOfEdgeColor", c);
    }

    public static  float getKindOfEdgeWidth() {
        return getInt("kindOfEdgeWidth", 1);
    }

    public static void setKindOfEdgeWidth(int width) {
        putInt("kindOfEdgeWidth", width);
    }

    public static  int getPreferredWholeGraphEditionLimit() {
        return getInt("preferredWholeGraphEditionLimit", 300);
    }

    public static void setPreferredWholeGraphEditionLimit(int limit) {
        putInt("preferredWholeGraphEditionLimit", limit);
    }

    public static  int getWarnWholeGraphEditionLimit() {
        return getInt("warnWholeGraphEditionLimit", 600);
    }

    public static void setWarnWholeGraphEditionLimit(int limit) {
        putInt("warnWholeGraphEditionLimit", limit);
    }

    public static  boolean gradientConcept() {
        return getBoolean("gradientConcept", false);
    }

    /**
	 *
	 * La valeur de la préférence. Si la préférence est inexistante, la valeur par
	 * défaut sera false.
	 */
    public static  boolean gradientLiteral() {
        return getBoolean("gradientLiteral", false);
    }

    public static void setGradientConcept(boolean b) {
        putBoolean("gradientConcept", b);
    }

    public static  boolean gradientConceptType() {
        return getBoolean("gradientConceptType", false);
    }

    public static void setGradientConceptType(boolean b) {
        putBoolean("gradientConceptType", b);
    }

    public static  boolean gradientNestedGraph() {
        return getBoolean("gradientNestedGraph", false);
    }

    public static void setGradientNestedGraph(boolean b) {
        putBoolean("gradientNestedGraph", b);
    }

    public static  boolean gradientNestingType() {
        return getBoolean("gradientNestingType", false);
    }

    public static void setGradientNestingType(boolean b) {
        putBoolean("gradientNestingType", b);
    }

    public static  boolean gradientRelation() {
        return getBoolean("gradientRelation", false);
    }

    public static void setGradientRelation(boolean b) {
        putBoolean("gradientRelation", b);
    }

    public static  boolean gradientRelationType() {
        return getBoolean("gradientRelationType", false);
    }

    public static void setGradientRelationType(boolean b) {
        putBoolean("gradientRelationType", b);
    }

    /**
	 *
	 * La valeur de la préférence. Si la préférence est inexistante, la valeur par
	 * défaut sera true.
	 */
    public static  boolean hideNumbers() {
        return getBoolean("hideNumbers", true);
    }

    public static void setHideNumbers(boolean b) {
        putBoolean("hideNumbers", b);
    }

    /**
	 *
	 * La valeur de la préférence. Si la préférence est inexistante, la valeur par
	 * défaut sera true.
	 */
    public static  boolean keepCGVertexPosition() {
        return getBoolean("keepCGVertexPosition", true);
    }

    public static void setKeepCGVertexPosition(boolean b) {
        putBoolean("keepCGVertexPosition", b);
    }

    /**
	 *
	 * La valeur de la préférence. Si la préférence est inexistante, la valeur par
	 * défaut sera true.
	 */
    public static  boolean keepHVertexPosition() {
        return getBoolean("keepHVertexPosition", true);
    }

    public static void setKeepHVertexPosition(boolean b) {
        putBoolean("keepHVertexPosition", b);
    }

    /**
	 *
	 * La valeur de la préférence. Si la préférence est inexistante, la valeur par
	 * défaut sera false.
	 */
    public static  boolean showGridCGraph() {
        return getBoolean("showGridCGraph", false);
    }

    public static void setShowGridCGraph(boolean b) {
        putBoolean("showGridCGraph", b);
    }

    // ******** BASIC DEFAULT OPTIONS ************

    public static  String shapeConcept() {
        return get("shapeConcept", "rectangle");
    }

    public static  String shapeLiteral() {
        return get("shapeLiteral", "rounded_rectangle");
    }

    public static  String shapeConceptType() {
        return get("shapeConceptType", "rectangle");
    }

    public static  String shapeNestingType() {
        return get("shapeNestingType", "rectangle");
    }

    public static  String shapeNestedGraph() {
        return get("shapeNestedGraph", "rectangle");
    }

    public static  String shapeRelation() {
        return get("shapeRelation", "ellipse");
    }

    public static  String shapeRelationType() {
        return get("shapeRelationType", "ellipse");
    }

    public static  int springLayoutPreferredDistance() {
        return getInt("springLayoutPreferredDistance", 40);
    }

    public static void setSpringLayoutPreferredDistance(int distance) {
        putInt("springLayoutPreferredDistance", distance);
    }

    public static  int springLayoutMaxIteration() {
        return getInt("springLayoutMaxIteration", 100);
    }

    public static void setSpringLayoutMaxIteration(int nb_iter) {
        putInt("springLayoutMaxIteration", nb_iter);
    }

    public static  boolean updateVocAuto() {
        return getBoolean("updateVocAuto", true);
    }

    public static void setUpdateVocAuto(boolean b) {
        putBoolean("updateVocAuto", b);
    }

    public static  Color getRuleColor() {
        return getColor("ruleColor", Color.magenta);
    }

    public static void setRuleColor(Color c) {
        putColor("ruleColor", c);
    }

    /**
     * Gets the stored current directory
     * @return the stored current directory, the user directory by default
     */
    public static  String getCurrentDirectory() {
        // The default is read from the JVM's user.dir property on every call, so it follows the
        // process working directory.
        return get("currentDirectory", System.getProperty("user.dir"));
    }

    public static void setCurrentDirectory(String currentDirectory) {
        put("currentDirectory", currentDirectory);
    }

    /**
     * Puts a string in Preferences with key and value
     * @param key the key of the string value to put in Preferences
     * @param value the string value to put in Preferences
     */
    public static void put(String key, String value) {
        // The key must not exceed Preferences.MAX_KEY_LENGTH (80), or
        // java.util.prefs throws IllegalArgumentException. A null key or value throws
        // NullPointerException.
        NbPreferences.forModule(prefClass).put(key, value);
    }

    /**
     * Puts an int in Preferences with key and value
     * @param key the key of the int value to put in Preferences
     * @param value the int value to put in Preferences
     */
    public static void putInt(String key, int value) {
         NbPreferences.forModule(prefClass).putInt(key, value);
    }

    /**
     * Puts a boolean in Preferences with key and value
     * @param key the key of the boolean value to put in Preferences
     * @param value the boolean value to put in Preferences
     */
    public static void putBoolean(String key, boolean value) {
         NbPreferences.forModule(prefClass).putBoolean(key, value);
    }

    /**
     * Puts a color in Preferences with key and value
     * @param key the key of the color value to put in Preferences
     * @param color the Color value to put in Preferences
     */
    public static void putColor(String key, java.awt.Color color) {
         // The colour is stored as "#RRGGBB" text, the form getColor passes to Color.decode.
         NbPreferences.forModule(prefClass).put(key, getRGBColorString(color));
    }    

   
    public static  boolean useMultiThreadWithCog4j() {
        return getBoolean("multithreadCog4j", false);
    }

    /**
     * La valeur par defaut est false
     * @param b
     */
    public static void setMultiThreadWithCog4j(boolean b) {
        putBoolean("multithreadCog4j", b);
    }

    
    public static  boolean useDeepFirstWithCog4j() {
        return getBoolean("deepFirstQueryBuildCog4j", true);
    }

    /**
     * La valeur par defaut est true
     * @param b
     */
    public static void setDeepFirstWithCog4j(boolean b) {
        putBoolean("deepFirstQueryBuildCog4j", b);
    }

    /**
     * Cog4j has no key of its own. It is the negation of "useCogitant", so useCog4j() and
     * useCogitant() always return opposite values.
     */
    public static  boolean useCog4j() {
        return ! getBoolean("useCogitant", false);
    }

    public static void setUseCog4j(boolean b) {
        // Stored inverted, so setUseCog4j(b) has the same effect as setUseCogitant(!b).
        putBoolean("useCogitant", !b);
    }

    public static  boolean useCogitant() {
        return getBoolean("useCogitant", false);
    }

    public static void setUseCogitant(boolean b) {
        putBoolean("useCogitant", b);
    }

    public static  void setUseTempFileWithCogitant(boolean b) {
        putBoolean("useTempFileWithCogitant", b);
    }

    public static  boolean useTempFileWithCogitant() {
        // Throwable also covers errors such as an AssertionError from getBoolean. Any failure
        // therefore reads as true, the same as the default.
        try {
            return getBoolean("useTempFileWithCogitant", true);
        } catch (Throwable t) {
            return true;
        }
    }

     public static  void setAllowCycles(boolean b) {
        putBoolean("cBallowCycles", b);
    }
    
    public static  boolean allowCycles() {
        return getBoolean("cBallowCycles", true);
    }

    public static  void setWarningCycles(boolean b) {
        putBoolean("warningCycles", b);
    }
    
    public static  boolean warningCycles() {
        return getBoolean("warningCycles", true);
    }
 
    public static  void setDefaultRules(boolean b) {
        putBoolean("defaultRules", b);
    }
    
    public static  boolean allowDefaultRules() {
        return getBoolean("defaultRules", false);
    }

     public static  void setDataTypes(boolean b) {
        putBoolean("dataTypes", b);
    }
    
    public static  boolean allowDataTypes() {
        return getBoolean("dataTypes", true);
    }

}
