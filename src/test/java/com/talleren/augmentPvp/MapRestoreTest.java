/*
 * Checks that `augment stop` returns the managed world to its state at game start. Blocks changed
 * during the game get back their first recorded type, and vehicles created during the game are
 * removed. A build-mode edit made before the start is not rolled back.
 */
package com.talleren.augmentPvp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.entity.Vehicle;
import org.bukkit.event.vehicle.VehicleCreateEvent;
import org.junit.jupiter.api.Test;

class MapRestoreTest extends PluginTestBase {

    @Test
    void blocksAndVehiclesReturnAtTheEnd() {
        Player alice = join("Alice");
        join("Bob");
        World w = alice.getWorld();
        console("augment admin build Alice");
        // This break happens before startGame(), so the restore ignores it and (1,63,1) is still
        // air at the end.
        breakBlock(alice, 1, 63, 1); // a lobby edit, kept
        startGame();
        breakBlock(alice, 5, 63, 5);
        // The block was broken and then replaced with TNT, and the end check expects grass, so
        // only the state before the first change counts.
        place(alice, 5, 63, 5, Material.TNT); // changed twice: back to the first state
        place(alice, 6, 64, 6, Material.STONE);
        Vehicle boat = new Vehicle(new Location(w, 7, 64, 7)) { };
        server.addEntity(boat);
        // The boat is added and the create event raised by hand, as a client placing it would;
        // this event lets the plugin see the new vehicle.
        server.getPluginManager().callEvent(new VehicleCreateEvent(boat));

        console("augment stop");
        assertEquals(Material.GRASS_BLOCK, w.getBlockAt(5, 63, 5).getType());
        assertEquals(Material.AIR, w.getBlockAt(6, 64, 6).getType());
        assertEquals(Material.AIR, w.getBlockAt(1, 63, 1).getType());
        assertFalse(boat.isValid());
    }
}
