/*
 * Shared constants: a version label, a resource path, a default namespace and prefix, two split
 * orientations, and four message levels numbered from error 0 to project 3.
 */
package fr.prineno.graphik.cogcore.core.model;

public class CoguiConstants {

  public static final String COGUI_VERSION = "CoGui 2.0b6";
  public static final String RESOURCE_PATH = "/fr/prineno/graphik/cogui/edit/resources/";

  public static final String DEFAULT_NS = "http://www.prineno.fr/cogui#";
  public static final String DEFAULT_NS_PREFIX = "";

  public static final int SPLIT_HORIZ = 0;
  public static final int SPLIT_VERTIC = 1;

  public static final int COGUI_PROJ = 3;
  public static final int COGUI_INFO = 2;
  public static final int COGUI_WARNING = 1;
  public static final int COGUI_ERROR = 0;

}
