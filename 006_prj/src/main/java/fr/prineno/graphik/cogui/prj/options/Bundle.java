/*
 * Gives typed access to this package's localized option strings. Each static method passes its own
 * name as the key to NbBundle.getMessage, which reads the value from the Bundle properties
 * resource in this package.
 */
package fr.prineno.graphik.cogui.prj.options;

import org.openide.util.NbBundle;

class Bundle {

  /**
   * Like every method here, this throws MissingResourceException at call time if the key is absent
   * from the properties file.
   */
  static String AdvancedOption_DisplayName_Appearance() {
    return NbBundle.getMessage(Bundle.class, "AdvancedOption_DisplayName_Appearance");
  }

  static String AdvancedOption_DisplayName_Script() {
    return NbBundle.getMessage(Bundle.class, "AdvancedOption_DisplayName_Script");
  }

  static String AdvancedOption_DisplayName_Solver() {
    return NbBundle.getMessage(Bundle.class, "AdvancedOption_DisplayName_Solver");
  }

  static String AdvancedOption_DisplayName_Vocabulary() {
    return NbBundle.getMessage(Bundle.class, "AdvancedOption_DisplayName_Vocabulary");
  }

  /**
   * The Keywords strings are search terms for the options dialog, one per panel, while the
   * DisplayName strings are the visible titles.
   */
  static String AdvancedOption_Keywords_Appearance() {
    return NbBundle.getMessage(Bundle.class, "AdvancedOption_Keywords_Appearance");
  }

  static String AdvancedOption_Keywords_Script() {
    return NbBundle.getMessage(Bundle.class, "AdvancedOption_Keywords_Script");
  }

  static String AdvancedOption_Keywords_Solver() {
    return NbBundle.getMessage(Bundle.class, "AdvancedOption_Keywords_Solver");
  }

  static String AdvancedOption_Keywords_Vocabulary() {
    return NbBundle.getMessage(Bundle.class, "AdvancedOption_Keywords_Vocabulary");
  }

  /**
   * These two strings belong to the options category as a whole, not to a single panel.
   */
  static String OptionsCategory_Keywords_CoguiOptions() {
    return NbBundle.getMessage(Bundle.class, "OptionsCategory_Keywords_CoguiOptions");
  }

  static String OptionsCategory_Name_CoguiOptions() {
    return NbBundle.getMessage(Bundle.class, "OptionsCategory_Name_CoguiOptions");
  }

  private void Bundle() {
  }
}
