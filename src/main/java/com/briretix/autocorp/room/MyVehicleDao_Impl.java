/*
 * Implements MyVehicleDao against a RoomDatabase by pairing each operation with fixed SQL and a
 * binder that copies MyVehicleModel fields into numbered statement slots. Each write runs inside a
 * database transaction that is marked successful only after its statement finishes, so an
 * exception skips that mark and endTransaction rolls the work back. Reads take a pooled
 * RoomSQLiteQuery, resolve each column's cursor index once, then build one MyVehicleModel per row
 * through the ten-string constructor followed by setId. Cursors, pooled queries and the shared
 * delete-all statement are released in finally blocks, whether the call returns or throws.
 */
package com.briretix.autocorp.room;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class MyVehicleDao_Impl implements MyVehicleDao {
  /**
   * Supplies transactions and query execution to every adapter and read method below.
   */
  private final RoomDatabase __db;

  /**
   * Serves both insert and insertAll, so one SQL text and one bind order govern every insert path.
   */
  private final EntityInsertionAdapter __insertionAdapterOfMyVehicleModel;

  /**
   * Deletes one row per model, matched by its id alone.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfMyVehicleModel;

  /**
   * Kept apart from the deletion adapter because it binds all eleven columns and then the id a
   * second time for the WHERE clause.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfMyVehicleModel;

  /**
   * A single reusable prepared DELETE, taken with acquire and handed back with release inside
   * deleteAll.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Each adapter gives its SQL through createQuery and its values through bind; the DAO methods
   * below only choose which one to run inside a transaction.
   */
  public MyVehicleDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMyVehicleModel = new EntityInsertionAdapter<MyVehicleModel>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, which makes SQLite choose a fresh key: a new
        // model still holding the default id 0 is stored under the next free id, while a nonzero
        // id is written as given, and OR ABORT makes a clashing id throw instead of replacing the
        // existing row.
        return "INSERT OR ABORT INTO `MyVehicleModel`(`id`,`server_id`,`vehicle_type`,`manufacturer_rewrite`,`manufacturer_name`,`model_id`,`model_rewrite`,`model_name`,`varient_id`,`registration_number`,`vehicle_name`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MyVehicleModel value) {
        // Slot numbers must follow the column order in the query above: slot 1 is id and slots 2
        // to 11 are the ten text fields in the listed order.
        stmt.bindLong(1, value.getId());
        // A null string goes through bindNull so the column holds SQL NULL; the same pattern
        // repeats for every text slot up to 11.
        if (value.getServer_id() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getServer_id());
        }
        if (value.getVehicle_type() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getVehicle_type());
        }
        if (value.getManufacturer_rewrite() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getManufacturer_rewrite());
        }
        if (value.getManufacturer_name() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getManufacturer_name());
        }
        if (value.getModel_id() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getModel_id());
        }
        if (value.getModel_rewrite() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getModel_rewrite());
        }
        if (value.getModel_name() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getModel_name());
        }
        if (value.getVarient_id() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getVarient_id());
        }
        if (value.getRegistration_number() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getRegistration_number());
        }
        if (value.getVehicle_name() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getVehicle_name());
        }
      }
    };
    this.__deletionAdapterOfMyVehicleModel = new EntityDeletionOrUpdateAdapter<MyVehicleModel>(__db) {
      @Override
      public String createQuery() {
        // Only the primary key is compared, so every other field of the passed model is ignored.
        return "DELETE FROM `MyVehicleModel` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MyVehicleModel value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfMyVehicleModel = new EntityDeletionOrUpdateAdapter<MyVehicleModel>(__db) {
      @Override
      public String createQuery() {
        // Rewrites every column of the row whose id equals the model's id; OR ABORT makes a
        // constraint failure throw and undo just this statement.
        return "UPDATE OR ABORT `MyVehicleModel` SET `id` = ?,`server_id` = ?,`vehicle_type` = ?,`manufacturer_rewrite` = ?,`manufacturer_name` = ?,`model_id` = ?,`model_rewrite` = ?,`model_name` = ?,`varient_id` = ?,`registration_number` = ?,`vehicle_name` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MyVehicleModel value) {
        // Slot 1 writes the id back unchanged, and slot 12, bound last, selects the row, so both
        // always carry the same value.
        stmt.bindLong(1, value.getId());
        if (value.getServer_id() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getServer_id());
        }
        if (value.getVehicle_type() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getVehicle_type());
        }
        if (value.getManufacturer_rewrite() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getManufacturer_rewrite());
        }
        if (value.getManufacturer_name() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getManufacturer_name());
        }
        if (value.getModel_id() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getModel_id());
        }
        if (value.getModel_rewrite() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getModel_rewrite());
        }
        if (value.getModel_name() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getModel_name());
        }
        if (value.getVarient_id() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getVarient_id());
        }
        if (value.getRegistration_number() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getRegistration_number());
        }
        if (value.getVehicle_name() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getVehicle_name());
        }
        // Left unbound, this WHERE placeholder would read as NULL and the update would match no
        // row.
        stmt.bindLong(12, value.getId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Takes no arguments, which is what lets one prepared statement be shared across calls.
        final String _query = "DELETE FROM MyVehicleModel";
        return _query;
      }
    };
  }

  /**
   * The whole array goes in one transaction: if the second of three models has a clashing id, the
   * exception skips setTransactionSuccessful and endTransaction undoes the first insert too. An
   * empty array commits with no rows written.
   */
  @Override
  public void insertAll(MyVehicleModel... myVehicleModel) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfMyVehicleModel.insert(myVehicleModel);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns the key SQLite stored, e.g. the generated one for a model passed with id 0; nothing
   * here writes that key into myVehicleModel, so the caller must call setId before using the
   * object with update or delete.
   */
  @Override
  public long insert(MyVehicleModel myVehicleModel) {
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfMyVehicleModel.insertAndReturnId(myVehicleModel);
      __db.setTransactionSuccessful();
      // The finally block runs endTransaction, committing the insert, before the caller receives
      // the key.
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(MyVehicleModel myVehicleModel) {
    __db.beginTransaction();
    try {
      // A model whose id matches no row deletes nothing and raises no error; the affected-row
      // count from handle is discarded.
      __deletionAdapterOfMyVehicleModel.handle(myVehicleModel);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(MyVehicleModel myVehicleModel) {
    __db.beginTransaction();
    try {
      // As with delete, an unmatched id leaves the table unchanged and the row count is not
      // reported.
      __updateAdapterOfMyVehicleModel.handle(myVehicleModel);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // Acquired before the transaction and released after endTransaction in the finally block, so
    // the shared statement is handed back even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<MyVehicleModel> getAll() {
    final String _sql = "SELECT * FROM MyVehicleModel";
    // Zero bind arguments; the pooled query object goes back to the pool through release in the
    // finally block, after the cursor closes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Looked up once by name so the loop reads by position; a missing column throws here, before
      // any row is read.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfServerId = _cursor.getColumnIndexOrThrow("server_id");
      final int _cursorIndexOfVehicleType = _cursor.getColumnIndexOrThrow("vehicle_type");
      final int _cursorIndexOfManufacturerRewrite = _cursor.getColumnIndexOrThrow("manufacturer_rewrite");
      final int _cursorIndexOfManufacturerName = _cursor.getColumnIndexOrThrow("manufacturer_name");
      final int _cursorIndexOfModelId = _cursor.getColumnIndexOrThrow("model_id");
      final int _cursorIndexOfModelRewrite = _cursor.getColumnIndexOrThrow("model_rewrite");
      final int _cursorIndexOfModelName = _cursor.getColumnIndexOrThrow("model_name");
      final int _cursorIndexOfVarientId = _cursor.getColumnIndexOrThrow("varient_id");
      final int _cursorIndexOfRegistrationNumber = _cursor.getColumnIndexOrThrow("registration_number");
      final int _cursorIndexOfVehicleName = _cursor.getColumnIndexOrThrow("vehicle_name");
      // Sized to the row count so the list never has to grow; an empty table yields an empty list,
      // not null.
      final List<MyVehicleModel> _result = new ArrayList<MyVehicleModel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MyVehicleModel _item;
        final String _tmpServer_id;
        _tmpServer_id = _cursor.getString(_cursorIndexOfServerId);
        final String _tmpVehicle_type;
        _tmpVehicle_type = _cursor.getString(_cursorIndexOfVehicleType);
        final String _tmpManufacturer_rewrite;
        _tmpManufacturer_rewrite = _cursor.getString(_cursorIndexOfManufacturerRewrite);
        final String _tmpManufacturer_name;
        _tmpManufacturer_name = _cursor.getString(_cursorIndexOfManufacturerName);
        final String _tmpModel_id;
        _tmpModel_id = _cursor.getString(_cursorIndexOfModelId);
        final String _tmpModel_rewrite;
        _tmpModel_rewrite = _cursor.getString(_cursorIndexOfModelRewrite);
        final String _tmpModel_name;
        _tmpModel_name = _cursor.getString(_cursorIndexOfModelName);
        final String _tmpVarient_id;
        _tmpVarient_id = _cursor.getString(_cursorIndexOfVarientId);
        final String _tmpRegistration_number;
        _tmpRegistration_number = _cursor.getString(_cursorIndexOfRegistrationNumber);
        final String _tmpVehicle_name;
        _tmpVehicle_name = _cursor.getString(_cursorIndexOfVehicleName);
        // The constructor takes no id, so the key is set afterward; it is read with getInt to fit
        // MyVehicleModel's int field.
        _item = new MyVehicleModel(_tmpServer_id,_tmpVehicle_type,_tmpManufacturer_rewrite,_tmpManufacturer_name,_tmpModel_id,_tmpModel_rewrite,_tmpModel_name,_tmpVarient_id,_tmpRegistration_number,_tmpVehicle_name);
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public MyVehicleModel findById(long id) {
    final String _sql = "SELECT * FROM MyVehicleModel where id = ?";
    // One argument slot for the id placeholder; SQLite binding indexes start at 1.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    // Every row is copied into objects before the cursor closes, so the returned model stays
    // usable afterward.
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfServerId = _cursor.getColumnIndexOrThrow("server_id");
      final int _cursorIndexOfVehicleType = _cursor.getColumnIndexOrThrow("vehicle_type");
      final int _cursorIndexOfManufacturerRewrite = _cursor.getColumnIndexOrThrow("manufacturer_rewrite");
      final int _cursorIndexOfManufacturerName = _cursor.getColumnIndexOrThrow("manufacturer_name");
      final int _cursorIndexOfModelId = _cursor.getColumnIndexOrThrow("model_id");
      final int _cursorIndexOfModelRewrite = _cursor.getColumnIndexOrThrow("model_rewrite");
      final int _cursorIndexOfModelName = _cursor.getColumnIndexOrThrow("model_name");
      final int _cursorIndexOfVarientId = _cursor.getColumnIndexOrThrow("varient_id");
      final int _cursorIndexOfRegistrationNumber = _cursor.getColumnIndexOrThrow("registration_number");
      final int _cursorIndexOfVehicleName = _cursor.getColumnIndexOrThrow("vehicle_name");
      final MyVehicleModel _result;
      // Only the first row is read; the primary-key filter allows at most one match, and no match
      // yields null instead of an exception.
      if(_cursor.moveToFirst()) {
        final String _tmpServer_id;
        _tmpServer_id = _cursor.getString(_cursorIndexOfServerId);
        final String _tmpVehicle_type;
        _tmpVehicle_type = _cursor.getString(_cursorIndexOfVehicleType);
        final String _tmpManufacturer_rewrite;
        _tmpManufacturer_rewrite = _cursor.getString(_cursorIndexOfManufacturerRewrite);
        final String _tmpManufacturer_name;
        _tmpManufacturer_name = _cursor.getString(_cursorIndexOfManufacturerName);
        final String _tmpModel_id;
        _tmpModel_id = _cursor.getString(_cursorIndexOfModelId);
        final String _tmpModel_rewrite;
        _tmpModel_rewrite = _cursor.getString(_cursorIndexOfModelRewrite);
        final String _tmpModel_name;
        _tmpModel_name = _cursor.getString(_cursorIndexOfModelName);
        final String _tmpVarient_id;
        _tmpVarient_id = _cursor.getString(_cursorIndexOfVarientId);
        final String _tmpRegistration_number;
        _tmpRegistration_number = _cursor.getString(_cursorIndexOfRegistrationNumber);
        final String _tmpVehicle_name;
        _tmpVehicle_name = _cursor.getString(_cursorIndexOfVehicleName);
        _result = new MyVehicleModel(_tmpServer_id,_tmpVehicle_type,_tmpManufacturer_rewrite,_tmpManufacturer_name,_tmpModel_id,_tmpModel_rewrite,_tmpModel_name,_tmpVarient_id,_tmpRegistration_number,_tmpVehicle_name);
        _result.setId(_cursor.getInt(_cursorIndexOfId));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<MyVehicleModel> findByVehicleType(String vehicle) {
    final String _sql = "SELECT * FROM MyVehicleModel where vehicle_type = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null type binds SQL NULL, and because vehicle_type = NULL is never true, the result is
    // then an empty list, even if some stored rows have a null type.
    if (vehicle == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, vehicle);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfServerId = _cursor.getColumnIndexOrThrow("server_id");
      final int _cursorIndexOfVehicleType = _cursor.getColumnIndexOrThrow("vehicle_type");
      final int _cursorIndexOfManufacturerRewrite = _cursor.getColumnIndexOrThrow("manufacturer_rewrite");
      final int _cursorIndexOfManufacturerName = _cursor.getColumnIndexOrThrow("manufacturer_name");
      final int _cursorIndexOfModelId = _cursor.getColumnIndexOrThrow("model_id");
      final int _cursorIndexOfModelRewrite = _cursor.getColumnIndexOrThrow("model_rewrite");
      final int _cursorIndexOfModelName = _cursor.getColumnIndexOrThrow("model_name");
      final int _cursorIndexOfVarientId = _cursor.getColumnIndexOrThrow("varient_id");
      final int _cursorIndexOfRegistrationNumber = _cursor.getColumnIndexOrThrow("registration_number");
      final int _cursorIndexOfVehicleName = _cursor.getColumnIndexOrThrow("vehicle_name");
      // Same row mapping as getAll, limited to exact matches on type; with SQLite's default binary
      // comparison "Car" does not match "car".
      final List<MyVehicleModel> _result = new ArrayList<MyVehicleModel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MyVehicleModel _item;
        final String _tmpServer_id;
        _tmpServer_id = _cursor.getString(_cursorIndexOfServerId);
        final String _tmpVehicle_type;
        _tmpVehicle_type = _cursor.getString(_cursorIndexOfVehicleType);
        final String _tmpManufacturer_rewrite;
        _tmpManufacturer_rewrite = _cursor.getString(_cursorIndexOfManufacturerRewrite);
        final String _tmpManufacturer_name;
        _tmpManufacturer_name = _cursor.getString(_cursorIndexOfManufacturerName);
        final String _tmpModel_id;
        _tmpModel_id = _cursor.getString(_cursorIndexOfModelId);
        final String _tmpModel_rewrite;
        _tmpModel_rewrite = _cursor.getString(_cursorIndexOfModelRewrite);
        final String _tmpModel_name;
        _tmpModel_name = _cursor.getString(_cursorIndexOfModelName);
        final String _tmpVarient_id;
        _tmpVarient_id = _cursor.getString(_cursorIndexOfVarientId);
        final String _tmpRegistration_number;
        _tmpRegistration_number = _cursor.getString(_cursorIndexOfRegistrationNumber);
        final String _tmpVehicle_name;
        _tmpVehicle_name = _cursor.getString(_cursorIndexOfVehicleName);
        _item = new MyVehicleModel(_tmpServer_id,_tmpVehicle_type,_tmpManufacturer_rewrite,_tmpManufacturer_name,_tmpModel_id,_tmpModel_rewrite,_tmpModel_name,_tmpVarient_id,_tmpRegistration_number,_tmpVehicle_name);
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
