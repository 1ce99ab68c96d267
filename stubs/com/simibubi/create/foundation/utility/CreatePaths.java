// Stand-in for Create's CreatePaths (not the real library): the schematic folders, set by the stand-in server from its game folder.
package com.simibubi.create.foundation.utility;

import java.nio.file.Path;

public class CreatePaths {
    public static Path SCHEMATICS_DIR = Path.of("schematics");
    public static Path UPLOADED_SCHEMATICS_DIR = SCHEMATICS_DIR.resolve("uploaded");
}
