/*
 * Runs the four AddressDao operations against one RoomDatabase. insert and delete hand an
 * AddressModel to an entity adapter, deleteAll reuses one shared statement, and getAll maps cursor
 * rows back into AddressModel objects by column name. The constructor builds the three statement
 * holders once, and every later call reuses them.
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

/**
 * Implements AddressDao on __db, written by hand in the shape Room's processor would generate.
 * Every write runs in its own transaction, and every read frees its cursor and pooled query on any
 * exit.
 */
@SuppressWarnings("unchecked")
public class AddressDao_Impl implements AddressDao {
  private final RoomDatabase __db;

  /**
   * Prepares its statement from createQuery and fills it through bind for each entity; every
   * insert call shares it.
   */
  private final EntityInsertionAdapter __insertionAdapterOfAddressModel;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfAddressModel;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public AddressDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAddressModel = new EntityInsertionAdapter<AddressModel>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so SQLite assigns a fresh key. OR ABORT makes a
        // duplicate non-zero id throw a constraint error.
        return "INSERT OR ABORT INTO `AddressModel`(`id`,`server_id`,`latitude`,`longitude`,`address`,`addressname`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AddressModel value) {
        // Binds the six values in the order the INSERT lists its columns, so the two lists must
        // change together; an id of 0 bound here becomes NULL through nullif.
        stmt.bindLong(1, value.getId());
        // A null field is bound with bindNull rather than passed to bindString, so it is stored as
        // SQL NULL.
        if (value.getServer_id() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getServer_id());
        }
        if (value.getLatitude() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getLatitude());
        }
        if (value.getLongitude() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getLongitude());
        }
        if (value.getAddress() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getAddress());
        }
        if (value.getAddressname() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getAddressname());
        }
      }
    };
    this.__deletionAdapterOfAddressModel = new EntityDeletionOrUpdateAdapter<AddressModel>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched by id alone. An id with no row deletes nothing and raises no error.
        return "DELETE FROM `AddressModel` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AddressModel value) {
        // Only the id is bound, so a model whose other fields differ from the stored row still
        // deletes that row.
        stmt.bindLong(1, value.getId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM AddressModel";
        return _query;
      }
    };
  }

  @Override
  public void insert(AddressModel addressModel) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfAddressModel.insert(addressModel);
      // Without this call, endTransaction rolls the insert back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<AddressModel> getAll() {
    final String _sql = "SELECT * FROM AddressModel ORDER BY id";
    // Borrows a pooled query object with no bind arguments; the finally block below must release
    // it on every exit.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up once, by name, before the loop. getColumnIndexOrThrow
      // throws when the table lacks a column, so the schema and the entity must agree.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfServerId = _cursor.getColumnIndexOrThrow("server_id");
      final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
      final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
      final int _cursorIndexOfAddress = _cursor.getColumnIndexOrThrow("address");
      final int _cursorIndexOfAddressname = _cursor.getColumnIndexOrThrow("addressname");
      // Sized by the row count; an empty table yields an empty list, never null.
      final List<AddressModel> _result = new ArrayList<AddressModel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AddressModel _item;
        _item = new AddressModel();
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        _item.setServer_id(_cursor.getString(_cursorIndexOfServerId));
        _item.setLatitude(_cursor.getString(_cursorIndexOfLatitude));
        _item.setLongitude(_cursor.getString(_cursorIndexOfLongitude));
        _item.setAddress(_cursor.getString(_cursorIndexOfAddress));
        _item.setAddressname(_cursor.getString(_cursorIndexOfAddressname));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void delete(AddressModel addressModel) {
    __db.beginTransaction();
    try {
      // handle binds the model's id and runs the DELETE inside the transaction opened above.
      __deletionAdapterOfAddressModel.handle(addressModel);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // Released after endTransaction in finally, so the shared statement is returned even when
    // the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      // Marking success before endTransaction commits the delete. If executeUpdateDelete throws,
      // this line is skipped and the transaction rolls back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }
}
