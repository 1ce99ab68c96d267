// Stand-in for Sable's SubLevelContainer (not the real library): the sub-levels of one level, with observers.
package dev.ryanhcode.sable.api.sublevel;

import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public abstract class SubLevelContainer {
    private final Map<UUID, SubLevel> subLevels = new LinkedHashMap<>();
    private final List<SubLevelObserver> observers = new ArrayList<>();

    @Nullable
    public static SubLevelContainer getContainer(Level level) {
        return level instanceof ServerLevel serverLevel ? serverLevel.subLevelContainer : null;
    }

    @Nullable
    public static ServerSubLevelContainer getContainer(ServerLevel level) {
        return level.subLevelContainer;
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T extends SubLevel> T getSubLevel(UUID id) {
        return (T) subLevels.get(id);
    }

    public List<? extends SubLevel> getAllSubLevels() { return List.copyOf(subLevels.values()); }

    public void addObserver(SubLevelObserver observer) { observers.add(observer); }

    protected void add(SubLevel subLevel) {
        subLevels.put(subLevel.getUniqueId(), subLevel);
        for (SubLevelObserver o : List.copyOf(observers)) o.onSubLevelAdded(subLevel);
    }

    /** Observers hear of it before it goes. */
    public void removeSubLevel(SubLevel subLevel, SubLevelRemovalReason reason) {
        if (subLevels.get(subLevel.getUniqueId()) != subLevel) return;
        for (SubLevelObserver o : List.copyOf(observers)) o.onSubLevelRemoved(subLevel, reason);
        subLevels.remove(subLevel.getUniqueId());
        onRemoved(subLevel, reason);
    }

    protected abstract void onRemoved(SubLevel subLevel, SubLevelRemovalReason reason);
}
