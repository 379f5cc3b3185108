/*
 * Gives the NetBeans navigator the content type "application/graphscene", which picks the
 * navigator panels to show.
 */
package fr.prineno.graphik.cogui.prj.navigator;

import org.netbeans.spi.navigator.NavigatorLookupHint;

public class GraphSceneNavigatorLookupHint implements NavigatorLookupHint
{

  @Override
  public String getContentType()
  {
    return "application/graphscene";
  }
}
