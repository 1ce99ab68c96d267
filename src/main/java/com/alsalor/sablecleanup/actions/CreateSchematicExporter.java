package com.alsalor.sablecleanup.actions;

import java.lang.reflect.Method;
import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/**
 * Optional integration with Create's schematic export, done entirely via reflection
 * so this mod works with or without Create installed.
 */
public final class CreateSchematicExporter {
	private CreateSchematicExporter() {}

	public record Result(Path file, String fileName) {}

	/** Returns null if Create isn't installed; throws if Create's export API doesn't match. */
	public static Result tryExport(Level level, BlockPos corner1, BlockPos corner2, String schematicName) {
		try {
			// A ClassNotFoundException from here means Create is absent, and the method returns
			// null.
			Class<?> pathsClass = Class.forName("com.simibubi.create.foundation.utility.CreatePaths");
			Path schematicsDir = (Path) pathsClass.getField("SCHEMATICS_DIR").get(null);

			Class<?> schematicExportClass = Class.forName("com.simibubi.create.content.schematics.SchematicExport");
			Method saveSchematic = schematicExportClass.getMethod("saveSchematic",
				Path.class, String.class, boolean.class, Level.class, BlockPos.class, BlockPos.class);
			// The null receiver makes this a static call; the arguments must match the parameter
			// types looked up above.
			Object result = saveSchematic.invoke(null, schematicsDir, schematicName, false, level, corner1, corner2);

			// The returned object is read through accessors named fileName and file.
			String fileName = (String) result.getClass().getMethod("fileName").invoke(result);
			Path file = (Path) result.getClass().getMethod("file").invoke(result);
			return new Result(file, fileName);
		} catch (ClassNotFoundException ignored) {
			return null;
		} catch (ReflectiveOperationException e) {
			// Also catches InvocationTargetException, so failures thrown inside Create's save
			// surface as this exception too.
			throw new IllegalStateException("Create's schematic export API didn't match what this mod expects", e);
		}
	}
}
