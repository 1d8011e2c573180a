package com.pelmeren.securemotesmartapp.dfus.manifest;

/**
 * @className: Manifest
 * @description: <p>
 *     The manifest of a firmware package, held by ManifestFile.
 * </p>
 */
public class Manifest {
}
