/*
 * Looks up the result window's localized strings by key through NbBundle, resolved against this
 * class's package.
 */
package fr.prineno.graphik.cogui.prj.result;

class Bundle {
  static String CTL_ResultProjAction() {
    return org.openide.util.NbBundle.getMessage(Bundle.class, "CTL_ResultProjAction");
  }
  
  static String CTL_ResultProjTopComponent() {
    return org.openide.util.NbBundle.getMessage(Bundle.class, "CTL_ResultProjTopComponent");
  }
  
  static String HINT_ResultProjTopComponent() {
    return org.openide.util.NbBundle.getMessage(Bundle.class, "HINT_ResultProjTopComponent");
  }
  
  /**
   * Private constructor, since only the static lookups are used.
   */
  private Bundle() {
  }
}
