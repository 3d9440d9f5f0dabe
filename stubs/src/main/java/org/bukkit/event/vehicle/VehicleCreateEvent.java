// Stand-in of the Paper server API: a vehicle (boat, minecart) is placed in a world.
package org.bukkit.event.vehicle;

import org.bukkit.entity.Vehicle;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class VehicleCreateEvent extends Event implements Cancellable {
    private final Vehicle vehicle;

    public VehicleCreateEvent(Vehicle vehicle) { this.vehicle = vehicle; }

    public Vehicle getVehicle() { return vehicle; }
}
