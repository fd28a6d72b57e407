/*
 * Holds only the integer id given at construction.
 */
package unnamed;

public final class LocationService {
    public final int id;

    public LocationService(int id) {
        this.id = id;
    }
}
