/*
 * Turns block-change events in managed worlds into snapshot calls on MapRestoreService, and only
 * while that service reports it is tracking. Most handlers pass the affected Block to record;
 * placement and interaction pass a location with BlockData taken from the event, and vehicle
 * creation records the entity instead. Every block handler runs at NORMAL with ignoreCancelled, so
 * changes already cancelled at lower priority, such as lobby protection at LOW, are never
 * recorded. Nothing here starts the rollback itself.
 */
package com.talleren.augmentPvp.listener;

import com.talleren.augmentPvp.config.ConfigManager;
import com.talleren.augmentPvp.game.MapRestoreService;

import java.util.List;

import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.data.Bisected;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Openable;
import org.bukkit.block.data.Powerable;
import org.bukkit.block.data.type.Door;
import org.bukkit.block.data.type.Switch;
import org.bukkit.entity.Vehicle;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockBurnEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.block.BlockFadeEvent;
import org.bukkit.event.block.BlockFormEvent;
import org.bukkit.event.block.BlockFromToEvent;
import org.bukkit.event.block.BlockGrowEvent;
import org.bukkit.event.block.BlockIgniteEvent;
import org.bukkit.event.block.BlockMultiPlaceEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPistonRetractEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.BlockSpreadEvent;
import org.bukkit.event.block.LeavesDecayEvent;
import org.bukkit.event.entity.EntityChangeBlockEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.player.PlayerBucketEmptyEvent;
import org.bukkit.event.player.PlayerBucketFillEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.vehicle.VehicleCreateEvent;
import org.bukkit.event.world.StructureGrowEvent;
import org.bukkit.inventory.EquipmentSlot;

/**
 * Forwards block-change events to {@link MapRestoreService}, which remembers the
 * original state of every touched block so the map can be rolled back.
 */
public final class MapRestoreListener implements Listener {

    private final MapRestoreService restore;
    private final ConfigManager config;

    public MapRestoreListener(MapRestoreService restore, ConfigManager config) {
        this.restore = restore;
        this.config = config;
    }

    /** Tracking is on and the affected world is one the plugin manages. */
    private boolean enabled(World world) {
        // Both checks run on every event, so turning tracking off stops recording at once without
        // unregistering the listener.
        return restore.isTracking() && config.isWorldEnabled(world.getName());
    }

    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onBreak(BlockBreakEvent event) {
        Block b = event.getBlock();
        if (enabled(b.getWorld())) restore.record(b);
    }

    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onPlace(BlockPlaceEvent event) {
        // Multi-place (bed, door, ...) overwrites several blocks — capture all of them.
        if (event instanceof BlockMultiPlaceEvent multi) {
            // getReplacedBlockStates holds what stood there before, such as air under both halves
            // of a door, so the pre-placement blocks are captured rather than the new ones.
            for (BlockState replaced : multi.getReplacedBlockStates()) {
                if (enabled(replaced.getWorld())) {
                    restore.record(replaced.getLocation(), replaced.getBlockData());
                }
            }
            // Returning here keeps the single-block path below from recording the primary block a
            // second time.
            return;
        }
        // By this point getBlock already shows the placed block, so the prior state comes from
        // getBlockReplacedState.
        BlockState replaced = event.getBlockReplacedState();
        if (enabled(replaced.getWorld())) {
            restore.record(replaced.getLocation(), replaced.getBlockData());
        }
    }

    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onBucketEmpty(PlayerBucketEmptyEvent event) {
        Block b = event.getBlock();
        if (enabled(b.getWorld())) restore.record(b);
    }

    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onBucketFill(PlayerBucketFillEvent event) {
        Block b = event.getBlock();
        if (enabled(b.getWorld())) restore.record(b);
    }

    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onEntityExplode(EntityExplodeEvent event) {
        // The list is read at NORMAL priority, so blocks that a later handler removes from
        // blockList are still recorded.
        for (Block b : event.blockList()) if (enabled(b.getWorld())) restore.record(b);
    }

    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onBlockExplode(BlockExplodeEvent event) {
        for (Block b : event.blockList()) if (enabled(b.getWorld())) restore.record(b);
    }

    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onIgnite(BlockIgniteEvent event) {
        Block b = event.getBlock();
        if (enabled(b.getWorld())) restore.record(b);
    }

    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onSpread(BlockSpreadEvent event) {
        // getBlock is the block being changed by the spread, such as dirt turning to grass or the
        // block fire spreads into, not the source.
        Block b = event.getBlock();
        if (enabled(b.getWorld())) restore.record(b);
    }

    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onBurn(BlockBurnEvent event) {
        // The burning block is recorded before fire destroys it.
        Block b = event.getBlock();
        if (enabled(b.getWorld())) restore.record(b);
    }

    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onFromTo(BlockFromToEvent event) {
        // Only the destination is recorded; for liquid flow, that is the block being flooded.
        Block to = event.getToBlock();
        if (enabled(to.getWorld())) restore.record(to);
    }

    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onFade(BlockFadeEvent event) {
        Block b = event.getBlock();
        if (enabled(b.getWorld())) restore.record(b);
    }

    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onForm(BlockFormEvent event) {
        // getBlock is the block about to change, such as water becoming ice, so its prior state is
        // kept.
        Block b = event.getBlock();
        if (enabled(b.getWorld())) restore.record(b);
    }

    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onEntityChange(EntityChangeBlockEvent event) {
        // Covers entities altering a block, such as endermen picking up blocks or falling sand
        // landing.
        Block b = event.getBlock();
        if (enabled(b.getWorld())) restore.record(b);
    }

    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onPistonExtend(BlockPistonExtendEvent event) {
        recordPiston(event.getBlock(), event.getBlocks(), event.getDirection());
    }

    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onPistonRetract(BlockPistonRetractEvent event) {
        recordPiston(event.getBlock(), event.getBlocks(), event.getDirection());
    }

    /** Captures the piston itself plus every block before and after it moves. */
    private void recordPiston(Block piston, List<Block> moved, BlockFace dir) {
        if (!enabled(piston.getWorld())) return;
        restore.record(piston);
        restore.record(piston.getRelative(dir));
        // For an east-facing extend from x=0 that moves blocks at x=1 and x=2, the calls cover
        // x=0, 1, 2 and 3, with 1 and 2 recorded twice.
        for (Block b : moved) {
            restore.record(b);
            restore.record(b.getRelative(dir));
        }
    }

    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onGrow(BlockGrowEvent event) {
        Block b = event.getBlock();
        if (enabled(b.getWorld())) restore.record(b);
    }

    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onLeavesDecay(LeavesDecayEvent event) {
        Block b = event.getBlock();
        if (enabled(b.getWorld())) restore.record(b);
    }

    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onStructureGrow(StructureGrowEvent event) {
        // getBlocks holds the new states the structure will place; each state's getBlock is the
        // current block at that position, and that block is what gets recorded.
        for (BlockState state : event.getBlocks()) {
            Block b = state.getBlock();
            if (enabled(b.getWorld())) restore.record(b);
        }
    }

    // ----------------------------------------------------- interactive blocks

    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onInteract(PlayerInteractEvent event) {
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK) return;
        // Only main-hand right clicks count; the off-hand pass of the same click would otherwise
        // record the block again.
        if (event.getHand() != EquipmentSlot.HAND) return;
        Block b = event.getClickedBlock();
        if (b == null || !enabled(b.getWorld())) return;

        BlockData data = b.getBlockData();
        // Snapshot interactables so open/power state is reset — but only blocks that
        // can actually change, so inventory/crafting containers are left untouched.
        if (data instanceof Switch || data instanceof Openable || data instanceof Powerable) {
            // BlockData read during the event is the state before the click toggles it, such as a
            // closed trapdoor, so restoring resets it.
            restore.record(b.getLocation(), data);
        }
        // A door is two blocks; snapshot the other half too.
        if (data instanceof Door door) {
            // A bottom half pairs with the block above and a top half with the block below; the
            // other half is recorded because only the clicked half was captured above.
            Block other = door.getHalf() == Bisected.Half.BOTTOM
                    ? b.getRelative(BlockFace.UP)
                    : b.getRelative(BlockFace.DOWN);
            restore.record(other.getLocation(), other.getBlockData());
        }
    }

    // --------------------------------------------------------------- entities

    @EventHandler(priority = EventPriority.NORMAL)
    public void onVehicleCreate(VehicleCreateEvent event) {
        // This handler has no ignoreCancelled, so a vehicle whose creation was cancelled elsewhere
        // is still passed to recordEntity.
        Vehicle v = event.getVehicle();
        if (enabled(v.getWorld())) restore.recordEntity(v);
    }
}
