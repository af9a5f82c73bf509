/*
 * Converts between the three stored sizes of a page image that share one base name: "X.jpg" (big),
 * "X_normal.jpg" and "X_thumb.jpg". Names without "jpg" pass through unchanged.
 */
package com.maven.mavenflip.util;

public class ImageFileName {
    
    public static String getFileNameMavenFlip(String fileName, String tipo) {
        // The check is a plain substring test, so any name containing "jpg" anywhere is rewritten.
        if(fileName.contains("jpg")) {
            String localNormal;
            if(fileName.contains("_normal.jpg")){
                localNormal = fileName.replace("_normal.jpg", "");
            } else if(fileName.contains("_thumb.jpg")){
                localNormal = fileName.replace("_thumb.jpg", "");
            } else {
                localNormal = fileName.replace(".jpg", "");
            }
            // For example, "p3_thumb.jpg" with "NORMAL" gives "p3_normal.jpg". Any type other than
            // "BIG" or "NORMAL", including null, gives the thumbnail name.
            if("BIG".equals(tipo)) {
                return localNormal.concat(".jpg");
            }else if("NORMAL".equals(tipo)){
                return localNormal.concat("_normal.jpg");
            }else {
                return localNormal.concat("_thumb.jpg");
            }
        }
        return fileName;
    }
    
    public static String getFileNameMavenFlip(String fileName) {
        // An empty type always yields the "_thumb.jpg" variant.
        return getFileNameMavenFlip(fileName, "");
    }
}
