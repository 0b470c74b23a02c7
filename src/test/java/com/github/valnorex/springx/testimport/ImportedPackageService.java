package com.github.valnorex.springx.testimport;

import com.github.valnorex.springx.web.annotation.Service;

/**
 * A component outside the base package, found through ImportSelector.selectImportPackages.
 */
@Service
public class ImportedPackageService {
}
