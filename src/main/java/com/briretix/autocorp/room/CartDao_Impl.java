/*
 * Stores and reads CartModel rows in the CartModel table through the RoomDatabase handed to the
 * constructor. The constructor only builds statement holders, and the SQL is compiled when a
 * statement is first used, then reused by later calls. Inserts go through one adapter that binds
 * all ten columns, and deletes go through three shared statements. The two reads build a pooled
 * query and map every column of each row onto a fresh CartModel. No other state is kept, so the
 * methods may be called in any order.
 */
package com.briretix.autocorp.room;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements CartDao on __db, written by hand in the shape Room's processor would generate. Every
 * write runs in its own transaction, every value is a bound parameter, and every read frees its
 * cursor and pooled query on any exit.
 */
@SuppressWarnings("unchecked")
public class CartDao_Impl implements CartDao {
  /**
   * Each method opens and closes its own transaction on this database. When a caller already holds
   * a transaction, these writes nest inside it and commit only with it.
   */
  private final RoomDatabase __db;

  /**
   * Binds one CartModel per insert to the statement that createQuery builds, and is reused across
   * calls.
   */
  private final EntityInsertionAdapter __insertionAdapterOfCartModel;

  /**
   * Each holder keeps one compiled statement and hands it to one caller at a time. Every acquire
   * must be paired with a release, which the methods below do in finally.
   */
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  private final SharedSQLiteStatement __preparedStmtOfDeleteService;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * None of the anonymous classes touches the database here. createQuery is called only when a
   * statement is first compiled.
   */
  public CartDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCartModel = new EntityInsertionAdapter<CartModel>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so SQLite assigns a fresh key. OR ABORT makes a
        // duplicate non-zero id throw a constraint error.
        return "INSERT OR ABORT INTO `CartModel`(`id`,`service_id`,`name`,`price`,`estimated_time`,`registration_no`,`model_id`,`fuel_type_id`,`vehicle_type_id`,`vehicle_name`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      // Positions 1 to 10 follow the column list in createQuery, so adding or reordering a column
      // means changing both. Nullable strings go through bindNull because binding a null String
      // throws.
      @Override
      public void bind(SupportSQLiteStatement stmt, CartModel value) {
        stmt.bindLong(1, value.getId());
        if (value.getService_id() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getService_id());
        }
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        if (value.getPrice() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPrice());
        }
        if (value.getEstimated_time() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getEstimated_time());
        }
        if (value.getRegistration_no() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getRegistration_no());
        }
        if (value.getModel_id() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getModel_id());
        }
        if (value.getFuel_type_id() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getFuel_type_id());
        }
        if (value.getVehicle_type_id() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getVehicle_type_id());
        }
        if (value.getVehicle_name() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getVehicle_name());
        }
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM CartModel WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteService = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM CartModel WHERE service_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM CartModel";
        return _query;
      }
    };
  }

  @Override
  public void insert(CartModel cartModel) {
    // If binding or the insert throws, setTransactionSuccessful is skipped and endTransaction
    // rolls the row back, so nothing is written. The generated key is not written back into
    // cartModel and its id stays as it was, so read the row back to learn its key.
    __db.beginTransaction();
    try {
      __insertionAdapterOfCartModel.insert(cartModel);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<CartModel> getAll() {
    final String _sql = "SELECT * FROM CartModel ORDER BY id";
    // The 0 means the query has no arguments. The object comes from a shared pool and must be
    // released exactly once, which finally does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Indexes are looked up by name once, before the loop. getColumnIndexOrThrow throws when the
      // table lacks a column, for example after a schema change that missed this mapping.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfServiceId = _cursor.getColumnIndexOrThrow("service_id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfPrice = _cursor.getColumnIndexOrThrow("price");
      final int _cursorIndexOfEstimatedTime = _cursor.getColumnIndexOrThrow("estimated_time");
      final int _cursorIndexOfRegistrationNo = _cursor.getColumnIndexOrThrow("registration_no");
      final int _cursorIndexOfModelId = _cursor.getColumnIndexOrThrow("model_id");
      final int _cursorIndexOfFuelTypeId = _cursor.getColumnIndexOrThrow("fuel_type_id");
      final int _cursorIndexOfVehicleTypeId = _cursor.getColumnIndexOrThrow("vehicle_type_id");
      final int _cursorIndexOfVehicleName = _cursor.getColumnIndexOrThrow("vehicle_name");
      // getCount sizes the list up front. An empty table gives an empty list, never null.
      final List<CartModel> _result = new ArrayList<CartModel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CartModel _item;
        _item = new CartModel();
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        // getString returns null for a NULL column, so a field left null on insert comes back
        // null.
        _item.setService_id(_cursor.getString(_cursorIndexOfServiceId));
        _item.setName(_cursor.getString(_cursorIndexOfName));
        _item.setPrice(_cursor.getString(_cursorIndexOfPrice));
        _item.setEstimated_time(_cursor.getString(_cursorIndexOfEstimatedTime));
        _item.setRegistration_no(_cursor.getString(_cursorIndexOfRegistrationNo));
        _item.setModel_id(_cursor.getString(_cursorIndexOfModelId));
        _item.setFuel_type_id(_cursor.getString(_cursorIndexOfFuelTypeId));
        _item.setVehicle_type_id(_cursor.getString(_cursorIndexOfVehicleTypeId));
        _item.setVehicle_name(_cursor.getString(_cursorIndexOfVehicleName));
        _result.add(_item);
      }
      return _result;
    } finally {
      // Both run in finally, so an exception while reading rows still closes the cursor and
      // returns the query object to its pool.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void delete(int id) {
    // The shared statement keeps its bindings between uses, so the id is bound on every call.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // The int id is widened to long. An id with no row deletes nothing and raises no error, and
      // the affected-row count from executeUpdateDelete is not used.
      _stmt.bindLong(_argIndex, id);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      // endTransaction runs first, so a failed delete is rolled back. release then returns the
      // statement even when the delete threw.
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public void deleteService(String service_id) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteService.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // A null id is bound as SQL NULL, which matches no rows.
      if (service_id == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, service_id);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteService.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // Empties only CartModel. Unlike NotificationDB_Impl.clearAllTables, it leaves the other
      // tables alone and runs no checkpoint or VACUUM.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public CartModel getByServiceId(String service_id, String model_id, String fuel_type_id) {
    final String _sql = "SELECT * FROM CartModel WHERE service_id = ? AND model_id = ? AND fuel_type_id = ? ORDER BY id LIMIT 1";
    // Three bind arguments, matching the three ? in _sql.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    // Each argument keeps its position: service_id 1, model_id 2, fuel_type_id 3. A null argument
    // is bound as NULL, and since NULL = NULL is not true in SQL, the query then finds no row and
    // the method returns null.
    int _argIndex = 1;
    if (service_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, service_id);
    }
    _argIndex = 2;
    if (model_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, model_id);
    }
    _argIndex = 3;
    if (fuel_type_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, fuel_type_id);
    }
    // Take rows with id 4 and id 9 that both hold service "12", model "7" and fuel "3". The call
    // ("12","7","3") reads only row 4, because of ORDER BY id LIMIT 1, while a call with model "8"
    // finds nothing.
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfServiceId = _cursor.getColumnIndexOrThrow("service_id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfPrice = _cursor.getColumnIndexOrThrow("price");
      final int _cursorIndexOfEstimatedTime = _cursor.getColumnIndexOrThrow("estimated_time");
      final int _cursorIndexOfRegistrationNo = _cursor.getColumnIndexOrThrow("registration_no");
      final int _cursorIndexOfModelId = _cursor.getColumnIndexOrThrow("model_id");
      final int _cursorIndexOfFuelTypeId = _cursor.getColumnIndexOrThrow("fuel_type_id");
      final int _cursorIndexOfVehicleTypeId = _cursor.getColumnIndexOrThrow("vehicle_type_id");
      final int _cursorIndexOfVehicleName = _cursor.getColumnIndexOrThrow("vehicle_name");
      final CartModel _result;
      // An empty cursor gives null.
      if(_cursor.moveToFirst()) {
        _result = new CartModel();
        _result.setId(_cursor.getInt(_cursorIndexOfId));
        _result.setService_id(_cursor.getString(_cursorIndexOfServiceId));
        _result.setName(_cursor.getString(_cursorIndexOfName));
        _result.setPrice(_cursor.getString(_cursorIndexOfPrice));
        _result.setEstimated_time(_cursor.getString(_cursorIndexOfEstimatedTime));
        _result.setRegistration_no(_cursor.getString(_cursorIndexOfRegistrationNo));
        _result.setModel_id(_cursor.getString(_cursorIndexOfModelId));
        _result.setFuel_type_id(_cursor.getString(_cursorIndexOfFuelTypeId));
        _result.setVehicle_type_id(_cursor.getString(_cursorIndexOfVehicleTypeId));
        _result.setVehicle_name(_cursor.getString(_cursorIndexOfVehicleName));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
