package org.bukkit;

import java.util.Objects;

/** Stand-in for Bukkit's Location, written from this project's callers: a point, equal to another at the same place. */
public class Location {

    private double x, y, z;

    public Location(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Location add(double x, double y, double z) {
        this.x += x;
        this.y += y;
        this.z += z;
        return this;
    }

    @Override
    public Location clone() {
        return new Location(x, y, z);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Location && ((Location) other).x == x && ((Location) other).y == y && ((Location) other).z == z;
    }

    @Override
    public int hashCode() {
        return Objects.hash(x, y, z);
    }
}
