/*
 * Two strings built from app resources when the class loads: a directory path ending in "Alfresco"
 * under a normalized, whitespace-stripped folder name, and a URL regex whose second group captures
 * an alphanumeric pw value.
 */
package app.config5;

import app.util.StringUtils;

import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.R;

import java.io.File;

public abstract class AppConstants {
    public static final String alfrescoDir =
            StringUtils.normalize(MainApplication.getContext().getResources().getString(R.string.alfresco_saved_files_dir_name)).replaceAll("\\s+", "")
                    + File.separator + "Alfresco";
    public static final String passwordUrlPattern =
            "https?:/*" + MainApplication.getContext().getString(R.string.alfresco_wrong_path) +"/" + ".*\\?(pw=[a-zA-Z0-9_@~%=&amp;\\-\\$\\./\\\\])*pw=([a-zA-Z0-9]+)";


}
