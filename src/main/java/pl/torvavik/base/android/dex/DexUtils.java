/*
 * Reads the class list of the app's own APK through DexFile and turns full class names into short
 * names. getClassesOfPackage returns simple names of classes whose full name contains a given
 * string. loadClassFullnames maps simple names of classes under the app's package to full names.
 * Each opens its own DexFile and swallows errors.
 */
package pl.torvavik.base.android.dex;

import android.content.Context;
import android.util.Log;

import dalvik.system.DexFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;

public class DexUtils {

  private static final String TAG = "DexUtils";

  private String[] getClassesOfPackage(Context context, String packageName) {
    ArrayList<String> classes = new ArrayList<>();

    try {
      String packageCodePath = context.getPackageCodePath();
      DexFile df = new DexFile(packageCodePath );
      for (Enumeration<String> iter = df.entries(); iter.hasMoreElements();) {
        String className = iter.nextElement();
        // A substring test, so the package string may match anywhere in the name.
        if(className.contains(packageName)) {
          // Keeps the text after the last dot: com.example.Outer$Inner becomes Outer$Inner.
          classes.add(className.substring(className.lastIndexOf(".") + 1, className.length()));
        }
      }
      df.close();
    } catch (IOException e1) {
      e1.printStackTrace();
    }

    return classes.toArray(new String[classes.size() ] ) ;
  }

  private HashMap<String, String> loadClassFullnames(Context context) {
    HashMap<String, String> ret = new HashMap<>();
    DexFile tmp = null;
    try {
      // grab this package from code
      String thisPackage = context.getPackageName();
      // open Apk as dex file
      tmp = new DexFile(context.getPackageCodePath());

      for(Enumeration<String> iter = tmp.entries(); iter.hasMoreElements(); ) {
        String classFullname = iter.nextElement();

        // only handle classes of our own package
        if(classFullname.startsWith(thisPackage)) {
          // strip classname of its packagename
          int index = classFullname.lastIndexOf(".");
          String className = (index >= 0) ? classFullname.substring(index + 1) : classFullname;
          // com.example.Outer$Inner is stored under Outer.Inner; classes sharing a simple name
          // overwrite each other, the last enumerated wins.
          String key = className.replace('$', '.');
          ret.put(key, classFullname);
        }
      }
    } catch(Throwable ex) {
      String msg = "Unable to collect class fullnames. Reason: " +
              ex +
              "\n\rStack Trace:\n\r" +
              Log.getStackTraceString(ex);
      Log.w(TAG,msg);
    } finally {
      if (tmp != null) {
        try {
          tmp.close();
        } catch (IOException e) {
          Log.w(TAG, "Unable to close dex file", e);
        }
      }
    }
    // Holds the entries added before any failure; empty if the dex file could not be opened.
    return ret;
  }

}
