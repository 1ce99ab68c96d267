// Stand-in for FML's FMLEnvironment (not the real library): the running dist (the integrated game is CLIENT).
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    public static Dist dist = Dist.CLIENT;

    private FMLEnvironment() {}
}
