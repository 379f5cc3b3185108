/*
 * Offers quick-search results taken from the links on the page voc_website/ct.html in the selected
 * CoguiProject's directory. evaluate finds the project in the global selection, parses the page
 * with Jsoup and adds each anchor whose text contains the typed text, ignoring case. Each result
 * carries an OpenFoundArticle holding that link's href. When the result is chosen, it resolves the
 * href against the voc_website folder of the project selected at that moment and opens the file in
 * the IDE's browser.
 */
package fr.prineno.graphik.cogui.prj.quicksearch;

import fr.prineno.graphik.cogui.prj.CoguiProject;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;
import org.netbeans.spi.quicksearch.SearchProvider;
import org.netbeans.spi.quicksearch.SearchRequest;
import org.netbeans.spi.quicksearch.SearchResponse;
import org.openide.awt.HtmlBrowser;
import org.openide.awt.StatusDisplayer;
import org.openide.util.Exceptions;
import org.openide.util.Utilities;

public class CTDocProvider implements SearchProvider
{

    @Override
    public void evaluate(SearchRequest request, SearchResponse response)
    {
      
        // Without a selected CoguiProject there is no page to search, so no results are given.
        CoguiProject prj = Utilities.actionsGlobalContext().lookup(CoguiProject.class);

        if(prj == null){
            return;
        }

        try { 
            File f = new File(prj.getProjectDirectory().getPath()+"/voc_website/ct.html");
            // A project without the page simply yields no results.
            if(!f.exists()){
                return;
            }
            Document doc = Jsoup.parse(f, "UTF-8");
            Elements list = doc.getElementsByTag("a");
 
            String href, txt;
 
            for (int i = 0, length = list.size(); i < length; ++i) {
 
                href = null;
                if (null != list.get(i).attr("href"))
                    href = list.get(i).attr("href");
 
                if (null != list.get(i).text()) {
                    txt = list.get(i).text();
                     
                    // The match is a case-insensitive substring test: typing "Anim" matches link
                    // text "animal types" because "animal types" contains "anim".
                    if (txt.toLowerCase().indexOf(request.getText().toLowerCase()) != -1) {
                        // addResult returns false once the response wants no more results, so the
                        // scan stops there instead of visiting the remaining anchors.
                        if (!response.addResult (new OpenFoundArticle(href), txt)) {
                            return;
                        }
                    }
                }
            }
 
        } catch (Exception ex) {
            // Any failure, such as an unreadable page, is reported through the platform, and the
            // results added so far are kept.
            Exceptions.printStackTrace(ex);
        }
    }
     
    private static class OpenFoundArticle implements Runnable
    {
        private String article;
         
        public OpenFoundArticle(String article)
        {
            this.article = article;
        }
        @Override
        public void run()
        {

            // The project is looked up again when the result runs, so the href is resolved against
            // whichever project is selected then. If none is selected, nothing opens.
            CoguiProject prj = Utilities.actionsGlobalContext().lookup(CoguiProject.class);

            if(prj != null){
                File f = new File(prj.getProjectDirectory().getPath()+"/voc_website/"+article);
                try {
                    // An href with no matching file is ignored without notice.
                    if(f.exists()){
                        URL url = f.toURI().toURL();
                        StatusDisplayer.getDefault().setStatusText(url.toString());
                        HtmlBrowser.URLDisplayer.getDefault().showURL(url);
                    }
                } catch (MalformedURLException ex) {
                    Logger.getLogger(CTDocProvider.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }

}
