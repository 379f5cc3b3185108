/*
 * Holds a fixed table of languages and answers lookups between English names, ISO 639-1 and ISO
 * 639-2 codes and flag icon files. The user's preferred language comes from stored preferences.
 */
package fr.prineno.graphik.cogui.prj.voc;

import fr.prineno.graphik.cogui.prj.util.CoguiUtilities;

import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.Icon;

import org.openide.util.ImageUtilities;

final public class Languages
{
	public static String getPreferredLanguage()
	{
		// Reads the "lang" preference; it falls back to "en" when the key is not set.
		return CoguiUtilities.getPreferences().get("lang", "en");
	}
	
	/**
	 * Columns: ISO 639-2 code (bibliographic/terminological), ISO 639-1 code,
	 * English name, flag icon file (or null)
	 */ 
    static final String[][] some_languages = {
    	{"alb/sqi", "sq", "Albanian", null},
        {"ara","ar","Arabic",null},
        {"arm/hye","hy","Armenian",null}, 
    	{"aze","az","Azerbaijani","az.gif"},
    	{"bel","be","Belarusian",null},
    	{"bos","bs","Bosnian",null},
        {"bul","bg","Bulgarian","bg.gif"}, 
        {"cze/ces","cs","Czech",null},
    	{"dan","da","Danish",null},
        {"eng","en","English","gb.gif"},        
        {"est","et","Estonian",null},
        {"fin","fi","Finnish","fi.gif"},
        {"fre/fra","fr","French","fr.gif"},
        {"ger/deu","de","German","de.gif"},
        {"gre/ell","el","Greek Modern","gr.gif"},
        {"hun","hu","Hungarian","hu.gif"},
    	{"ice/isl","is","Icelandic",null},
        {"ita","it","Italian","it.gif"},
        {"lat","la","Latin",null},
        {"lit","lt","Lithuanian",null}, 
        {"mac/mkd","mk","Macedonian",null},
        {"mlt","mt","Maltese",null},
        {"mol","mo","Moldavian",null}, 
        {"nor","no","Norwegian","bu.gif"},
        {"pol","pl","Polish","pl.gif"},
        {"por","pt","Portuguese","pt.gif"},
    	{"rum/ron","ro","Romanian","ro.gif"},
    {"rus","ru","Russian","ru.gif"},
    	{"scc/srp","sr","Serbian", null},
    {"scr/hrv","hr","Croatian",null},
        {"slo/slk","sk","Slovak","sl.gif"},
    	{"slv","sl","Slovenian",null},
        {"spa","es","Spanish","es.gif"},
        {"swe","sv","Swedish","se.gif"},
        {"tur","tr","Turkish","tr.gif"}
    };
    
    /**
     * Linear, case-insensitive search on the English name column; the first match wins. For
     * example, "french" gives "fr". An unknown or null name gives null, because
     * equalsIgnoreCase(null) is false.
     */
    public static String getISO639_1( String language_name )
    {
    	for( String [] language : some_languages )
    	{
    		if( language[2].equalsIgnoreCase(language_name))
    			return language[1]; 
    	}
    	
    	return null;
    }
    
    /**
     * Returns the whole first column, so two codes come back joined by a slash, for example
     * "fre/fra" for "French".
     */
    public static String getISO639_2( String language_name )
    {
    	for( String [] language : some_languages )
    	{
    		if( language[2].equalsIgnoreCase(language_name))
    			return language[0]; 
    	}
    	
    	return null;
    }
    
	/**
	 * Case-insensitive, so "FR" gives "French"; an unknown code gives null.
	 */
	public static String getLanguageName( String iso639_1_code )
    {
    	for( String [] language : some_languages )
    	{
    		if( language[1].equalsIgnoreCase(iso639_1_code))
    			return language[2]; 
    	}
    	
    	return null;
    }

	/**
	 * Builds a fresh list on each call, in table order (35 codes starting with "sq"), so removing
	 * through the iterator does not change the table.
	 */
	public static Iterator<String> getLanguageIterator()
    {
    	ArrayList<String> codes = new ArrayList<String>();
    	for( String [] language : some_languages )
    	{
    		String iso_1 = language[1];
    		codes.add(iso_1); 
    	}
    	
    	return codes.iterator();
    }
    
    /**
     * Returns null both for an unknown code and for a known language whose flag column is null.
     */
    public static String getFlagIconPath( String iso639_1_code )
    {
    	for( String [] language : some_languages )
    	{
    		if( language[1].equalsIgnoreCase(iso639_1_code))
    		{
    			if( language[3] == null )
    				return null;
    			return language[3]; 
    		}
    	}
    	
    	return null;
    }
    
    public static Icon getFlagIcon( String iso639_1_code )
    {
    	String path_img = Languages.getFlagIconPath( iso639_1_code );
    	if( path_img == null )
    		return null;
    	// Loads the icon from the project's icons package; it returns null instead of a
    	// placeholder when there is no flag.
    	return ImageUtilities.loadImageIcon("fr/prineno/graphik/cogui/prj/icons/"+path_img, false);
    	
    }
    
    public static Icon getNoFlagIcon()
    {
    	return ImageUtilities.loadImageIcon("fr/prineno/graphik/cogui/prj/icons/no_flag.gif", false);
    }
    
    public static URL getFlagIconURL( String iso639_1_code )
    {
    	String path = Languages.getFlagIconPath( iso639_1_code );
    	// Unlike getFlagIcon, this falls back to the no-flag image. It passes only the bare file
    	// name to getResource.
    	if( path == null )
    		return CoguiUtilities.getResource("no_flag.gif");
    	return CoguiUtilities.getResource(path);
    }
    
}
