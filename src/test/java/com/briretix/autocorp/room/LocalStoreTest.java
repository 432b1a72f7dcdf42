/*
 * Robolectric tests that call the Room DAOs of NotificationDB directly, the same calls the screens
 * make, on vehicles, addresses and cart rows. Each test inserts rows, finds them by their query
 * method, deletes one, and then deletes the rest. The list checks rely on getAll returning rows in
 * insertion order.
 */
package com.briretix.autocorp.room;

import com.briretix.autocorp.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 28: the DAO calls the screens make, on Room 1.1.1. */
@RunWith(RobolectricTestRunner.class)
public class LocalStoreTest {
    private NotificationDB db;

    @Before
    public void setUp() {
        StandIn.start();
        db = NotificationDB.getAppDatabase(RuntimeEnvironment.getApplication());
    }

    /**
     * Builds a cart row keyed by service, model and fuel; name and price are fixed because none of
     * the queries below filter on them.
     */
    private static CartModel cartRow(String service, String model, String fuel) {
        CartModel row = new CartModel();
        row.setService_id(service);
        row.setName("Service " + service);
        row.setPrice("100");
        row.setModel_id(model);
        row.setFuel_type_id(fuel);
        return row;
    }

    @Test
    public void vehiclesAreStoredFoundByTypeAndDeleted() {
        MyVehicleDao vehicles = db.vehicleDao();
        long car = vehicles.insert(new MyVehicleModel("7", "1", "1", "Zentra", "101", "101", "Mini", "1", "DL01AB1234", "Zentra Mini  (Petrol)"));
        long bike = vehicles.insert(new MyVehicleModel("8", "2", "4", "Tornex", "401", "401", "125", "1", "DL02XY0001", "Tornex 125  (Petrol)"));
        // insert returns the generated row id, and two inserts in a row are expected to get
        // consecutive ids.
        assertEquals(car + 1, bike);
        List<MyVehicleModel> bikes = vehicles.findByVehicleType("2");
        assertEquals(1, bikes.size());
        assertEquals("8", bikes.get(0).getServer_id());
        // The entity keeps its id as an int while insert returns a long, hence the cast; the found
        // row carries the generated id.
        assertEquals((int) bike, bikes.get(0).getId());
        // Deletion goes by the found entity, and afterwards only the car row with server id "7" is
        // left.
        vehicles.delete(bikes.get(0));
        assertEquals("7", vehicles.getAll().get(0).getServer_id());
        assertEquals(1, vehicles.getAll().size());
        vehicles.deleteAll();
        assertTrue(vehicles.getAll().isEmpty());
    }

    @Test
    public void addressesAreStoredAndDeleted() {
        AddressDao addresses = db.addressDao();
        AddressModel home = new AddressModel();
        home.setServer_id("5");
        home.setAddressname("Home");
        home.setAddress("14 Lake View Road");
        home.setLatitude("28.6");
        home.setLongitude("77.2");
        addresses.insert(home);
        // Inserting the same object twice gives two rows, so the key is generated on insert and
        // not taken from the object.
        addresses.insert(home);
        List<AddressModel> stored = addresses.getAll();
        assertEquals(2, stored.size());
        assertEquals("14 Lake View Road", stored.get(0).getAddress());
        addresses.delete(stored.get(0));
        // After the first row is deleted, the second one, matched by id, is what remains.
        assertEquals(stored.get(1).getId(), addresses.getAll().get(0).getId());
        addresses.deleteAll();
        assertTrue(addresses.getAll().isEmpty());
    }

    @Test
    public void cartFindsAServiceForItsVehicleAndDeletesRowsOrServices() {
        CartDao cart = db.cartDao();
        cart.insert(cartRow("11", "101", "1"));
        cart.insert(cartRow("21", "101", "1"));
        cart.insert(cartRow("41", "101", "1"));
        // getByServiceId must match service, model and fuel together; the three nulls below each
        // change exactly one of them.
        assertEquals("11", cart.getByServiceId("11", "101", "1").getService_id());
        assertNull(cart.getByServiceId("12", "101", "1"));
        assertNull(cart.getByServiceId("11", "102", "1"));
        assertNull(cart.getByServiceId("11", "101", "2"));

        // deleteService removes rows by service id, while delete below takes the row id itself and
        // not an entity.
        cart.deleteService("21");
        List<CartModel> rows = cart.getAll();
        assertEquals(2, rows.size());
        assertEquals("11", rows.get(0).getService_id());
        assertEquals("41", rows.get(1).getService_id());
        cart.delete(rows.get(0).getId());
        assertEquals("41", cart.getAll().get(0).getService_id());
        cart.deleteAll();
        assertTrue(cart.getAll().isEmpty());
    }
}
