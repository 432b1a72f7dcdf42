/*
 * Defines the app's database schema of three tables, MyVehicleModel, AddressModel and CartModel,
 * and hands out one DAO for each. Room calls createOpenHelper when the database is built. The
 * returned helper, through RoomOpenHelper, creates the tables on a fresh file and, after a
 * migration, compares every table with the expected columns. Each DAO getter builds its DAO
 * lazily, once, on this instance. The invalidation tracker watches the same three tables, so
 * observers hear of writes made through any DAO.
 */
package com.briretix.autocorp.room;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomMasterTable;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

/**
 * The database class Room.databaseBuilder loads by name (NotificationDB + "_Impl"), written by
 * hand in the shape Room's processor would generate, since the processor is not run. The CREATE
 * TABLE statements, the column lists in validateMigration and the entities must agree; a change
 * to one needs the same change in the others, a new IDENTITY_HASH and a new version.
 */
@SuppressWarnings("unchecked")
public class NotificationDB_Impl extends NotificationDB {
  /**
   * Stored in room_master_table and checked on every open; a stored hash that differs makes
   * Room refuse the file. It is the MD5 of the three CREATE TABLE statements below, in order.
   */
  static final String IDENTITY_HASH = "0a6ceeea0a4627f92c4a4d3916d27f80";

  /**
   * Volatile, so the unlocked first check in the getter below sees a fully built DAO published by
   * another thread. Each of these three fields is null until its DAO is first requested.
   */
  private volatile MyVehicleDao _myVehicleDao;

  private volatile AddressDao _addressDao;

  private volatile CartDao _cartDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The version passed here must equal @Database(version) on NotificationDB.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // IF NOT EXISTS lets this run over a file whose tables already exist without failing.
        // AUTOINCREMENT keeps SQLite from reusing the id of a deleted row, so a cart id is never
        // handed out twice.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `MyVehicleModel` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `server_id` TEXT, `vehicle_type` TEXT, `manufacturer_rewrite` TEXT, `manufacturer_name` TEXT, `model_id` TEXT, `model_rewrite` TEXT, `model_name` TEXT, `varient_id` TEXT, `registration_number` TEXT, `vehicle_name` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `AddressModel` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `server_id` TEXT, `latitude` TEXT, `longitude` TEXT, `address` TEXT, `addressname` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `CartModel` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `service_id` TEXT, `name` TEXT, `price` TEXT, `estimated_time` TEXT, `registration_no` TEXT, `model_id` TEXT, `fuel_type_id` TEXT, `vehicle_type_id` TEXT, `vehicle_name` TEXT)");
        // Also run after a destructive migration, which does not go through Room's own
        // identity update, so the hash is written here too.
        _db.execSQL(RoomMasterTable.CREATE_QUERY);
        _db.execSQL(RoomMasterTable.createInsertQuery(IDENTITY_HASH));
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the three entity tables are dropped. room_master_table stays, and createAllTables
        // rewrites its hash, because its CREATE uses IF NOT EXISTS and its insert replaces the
        // existing row.
        _db.execSQL("DROP TABLE IF EXISTS `MyVehicleModel`");
        _db.execSQL("DROP TABLE IF EXISTS `AddressModel`");
        _db.execSQL("DROP TABLE IF EXISTS `CartModel`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks holds the callbacks added on the builder and is null when none were added,
        // hence the check.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before the tracker starts and before any callback runs, so both find
        // the open database already on this instance.
        mDatabase = _db;
        // Sets up change tracking for the tables named in createInvalidationTracker.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      /**
       * Runs after a migration and throws when a table does not have the columns the entities
       * expect: id an INTEGER primary key that is not null, every other column nullable TEXT.
       */
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Each Column gives the name, the type, whether it is NOT NULL, and its position in the
        // primary key: 1 for the single key column, 0 for all others. The map's initial size is
        // the column count.
        final HashMap<String, TableInfo.Column> _columnsMyVehicleModel = new HashMap<String, TableInfo.Column>(11);
        _columnsMyVehicleModel.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsMyVehicleModel.put("server_id", new TableInfo.Column("server_id", "TEXT", false, 0));
        _columnsMyVehicleModel.put("vehicle_type", new TableInfo.Column("vehicle_type", "TEXT", false, 0));
        _columnsMyVehicleModel.put("manufacturer_rewrite", new TableInfo.Column("manufacturer_rewrite", "TEXT", false, 0));
        _columnsMyVehicleModel.put("manufacturer_name", new TableInfo.Column("manufacturer_name", "TEXT", false, 0));
        _columnsMyVehicleModel.put("model_id", new TableInfo.Column("model_id", "TEXT", false, 0));
        _columnsMyVehicleModel.put("model_rewrite", new TableInfo.Column("model_rewrite", "TEXT", false, 0));
        _columnsMyVehicleModel.put("model_name", new TableInfo.Column("model_name", "TEXT", false, 0));
        _columnsMyVehicleModel.put("varient_id", new TableInfo.Column("varient_id", "TEXT", false, 0));
        _columnsMyVehicleModel.put("registration_number", new TableInfo.Column("registration_number", "TEXT", false, 0));
        _columnsMyVehicleModel.put("vehicle_name", new TableInfo.Column("vehicle_name", "TEXT", false, 0));
        // Empty sets: the expected table has no foreign keys and no indices.
        final HashSet<TableInfo.ForeignKey> _foreignKeysMyVehicleModel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMyVehicleModel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMyVehicleModel = new TableInfo("MyVehicleModel", _columnsMyVehicleModel, _foreignKeysMyVehicleModel, _indicesMyVehicleModel);
        // read takes the table's actual shape from the file. A table that is missing after the
        // migration cannot match, so the check throws.
        final TableInfo _existingMyVehicleModel = TableInfo.read(_db, "MyVehicleModel");
        // The same check follows for each table, in creation order. The first mismatch stops the
        // open with an Expected and a Found description.
        if (! _infoMyVehicleModel.equals(_existingMyVehicleModel)) {
          throw new IllegalStateException("Migration didn't properly handle MyVehicleModel(com.briretix.autocorp.room.MyVehicleModel).\n"
                  + " Expected:\n" + _infoMyVehicleModel + "\n"
                  + " Found:\n" + _existingMyVehicleModel);
        }
        final HashMap<String, TableInfo.Column> _columnsAddressModel = new HashMap<String, TableInfo.Column>(6);
        _columnsAddressModel.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsAddressModel.put("server_id", new TableInfo.Column("server_id", "TEXT", false, 0));
        _columnsAddressModel.put("latitude", new TableInfo.Column("latitude", "TEXT", false, 0));
        _columnsAddressModel.put("longitude", new TableInfo.Column("longitude", "TEXT", false, 0));
        _columnsAddressModel.put("address", new TableInfo.Column("address", "TEXT", false, 0));
        _columnsAddressModel.put("addressname", new TableInfo.Column("addressname", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAddressModel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAddressModel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAddressModel = new TableInfo("AddressModel", _columnsAddressModel, _foreignKeysAddressModel, _indicesAddressModel);
        final TableInfo _existingAddressModel = TableInfo.read(_db, "AddressModel");
        if (! _infoAddressModel.equals(_existingAddressModel)) {
          throw new IllegalStateException("Migration didn't properly handle AddressModel(com.briretix.autocorp.room.AddressModel).\n"
                  + " Expected:\n" + _infoAddressModel + "\n"
                  + " Found:\n" + _existingAddressModel);
        }
        final HashMap<String, TableInfo.Column> _columnsCartModel = new HashMap<String, TableInfo.Column>(10);
        _columnsCartModel.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsCartModel.put("service_id", new TableInfo.Column("service_id", "TEXT", false, 0));
        _columnsCartModel.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsCartModel.put("price", new TableInfo.Column("price", "TEXT", false, 0));
        _columnsCartModel.put("estimated_time", new TableInfo.Column("estimated_time", "TEXT", false, 0));
        _columnsCartModel.put("registration_no", new TableInfo.Column("registration_no", "TEXT", false, 0));
        _columnsCartModel.put("model_id", new TableInfo.Column("model_id", "TEXT", false, 0));
        _columnsCartModel.put("fuel_type_id", new TableInfo.Column("fuel_type_id", "TEXT", false, 0));
        _columnsCartModel.put("vehicle_type_id", new TableInfo.Column("vehicle_type_id", "TEXT", false, 0));
        _columnsCartModel.put("vehicle_name", new TableInfo.Column("vehicle_name", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCartModel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCartModel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCartModel = new TableInfo("CartModel", _columnsCartModel, _foreignKeysCartModel, _indicesCartModel);
        final TableInfo _existingCartModel = TableInfo.read(_db, "CartModel");
        if (! _infoCartModel.equals(_existingCartModel)) {
          throw new IllegalStateException("Migration didn't properly handle CartModel(com.briretix.autocorp.room.CartModel).\n"
                  + " Expected:\n" + _infoCartModel + "\n"
                  + " Found:\n" + _existingCartModel);
        }
      }
    }, IDENTITY_HASH);
    // configuration.name is the file name; a null name gives an in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory comes from the builder, with framework SQLite as the default. The open callback
    // runs when the helper first opens the database, not here.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only the tables named here produce change notices. A new entity needs its table name added
    // here, or observers of that table never refresh.
    return new InvalidationTracker(this, "MyVehicleModel","AddressModel","CartModel");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All three deletes commit together, or, if one throws, none of them do.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `MyVehicleModel`");
      _db.execSQL("DELETE FROM `AddressModel`");
      _db.execSQL("DELETE FROM `CartModel`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Frees the space of the deleted rows: the checkpoint copies the write-ahead log back,
      // and VACUUM cannot run inside a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // When this call runs inside a caller's transaction, endTransaction above only closes the
      // nested level, so VACUUM is skipped.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public MyVehicleDao vehicleDao() {
    // Double-checked locking: after the first call the DAO is returned without taking the lock,
    // and the second check inside the lock stops two racing threads from each building one.
    if (_myVehicleDao != null) {
      return _myVehicleDao;
    } else {
      synchronized(this) {
        if(_myVehicleDao == null) {
          _myVehicleDao = new MyVehicleDao_Impl(this);
        }
        return _myVehicleDao;
      }
    }
  }

  @Override
  public AddressDao addressDao() {
    if (_addressDao != null) {
      return _addressDao;
    } else {
      synchronized(this) {
        if(_addressDao == null) {
          _addressDao = new AddressDao_Impl(this);
        }
        return _addressDao;
      }
    }
  }

  @Override
  public CartDao cartDao() {
    if (_cartDao != null) {
      return _cartDao;
    } else {
      synchronized(this) {
        if(_cartDao == null) {
          _cartDao = new CartDao_Impl(this);
        }
        return _cartDao;
      }
    }
  }
}
