/*
 * Holds a Manifest in a protected field that subclasses set and getManifest returns unchanged.
 */
package com.pelmeren.securemotesmartapp.dfus.manifest;

/**
 * @className: ManifestFile
 * @description: <p>
 *     Base Class for All Manifest File Classes
 * </p>
 */
public class ManifestFile {
    protected Manifest manifest;

    public Manifest getManifest(){
        return manifest;
    }
}
