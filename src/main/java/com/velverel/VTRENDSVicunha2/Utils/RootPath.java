/*
 * Singleton created at class load, so the application context must already exist: it resolves the
 * external files dir, or the internal files dir when that is null, plus its absolute path.
 */
package com.velverel.VTRENDSVicunha2.Utils;

import java.io.File;

public class RootPath {

  private static RootPath ourInstance = new RootPath();

  private String path;
  private File dir;

  public static String path() {
    return ourInstance.path;
  }
  public static File dir() { return ourInstance.dir; }

  private RootPath() {
    dir = MyApplication.getAppContext().getExternalFilesDir(null);
    if (dir != null) {
      path = dir.getAbsolutePath();
    } else {
      dir = MyApplication.getAppContext().getFilesDir();
      path = dir.getAbsolutePath();
    }
  }
}
