/*
 * Implements PurchaseDataBase as a single-table store named Purchase. d() builds an open callback
 * holding the create, drop, open, pre-migration and schema-check steps, then passes it with the
 * configured context and name to the factory held in the config. c() supplies table tracking for
 * Purchase alone. g(), f() and e() report no converters for PurchaseDao, no auto-migration specs
 * and no migrations, and purchaseDao() creates one PurchaseDao_Impl on first use.
 */
package com.prinorix.purchase.storage;

import android.content.Context;

import e.z.i_2;
import e.z.k_2;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public final class PurchaseDataBase_Impl extends PurchaseDataBase {
  /**
   * Volatile so the unsynchronized first read in purchaseDao sees a fully built instance published
   * by another thread.
   */
  public volatile PurchaseDao _purchaseDao;

  @Override
  public e.b0.a.c d(final e.z.c config) {
    final k_2 _openCallback = new k_2(config, new k_2.a(1) {
      @Override
      public void a(final e.b0.a.b _db) {
        // receipt is the primary key, so two purchases with the same receipt cannot both be
        // stored; product_info is the only nullable column.
        _db.t("CREATE TABLE IF NOT EXISTS `Purchase` (`sku` TEXT NOT NULL, `purchase_type` TEXT NOT NULL, `receipt` TEXT NOT NULL, `product_info` TEXT, PRIMARY KEY(`receipt`))");
        _db.t("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The identity string written here matches the first string handed to the callback below.
        _db.t("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '70d79b9dc4e32fd9b5eebe019ad9e478')");
      }

      @Override
      public void b(final e.b0.a.b _db) {
        _db.t("DROP TABLE IF EXISTS `Purchase`");
        if (PurchaseDataBase_Impl.this.f_4 != null) {
          for (int _i = 0, _size = PurchaseDataBase_Impl.this.f_4.size(); _i < _size; _i++) {
            Objects.requireNonNull(PurchaseDataBase_Impl.this.f_4.get(_i));
          }
        }
      }

      @Override
      public void c(final e.b0.a.b _db) {
        if (PurchaseDataBase_Impl.this.f_4 != null) {
          for (int _i = 0, _size = PurchaseDataBase_Impl.this.f_4.size(); _i < _size; _i++) {
            Objects.requireNonNull(PurchaseDataBase_Impl.this.f_4.get(_i));
          }
        }
      }

      @Override
      public void d(final e.b0.a.b _db) {
        // The opened database is stored in a_4 before k runs, and each entry of f_4 then receives
        // it in list order.
        PurchaseDataBase_Impl.this.a_4 = _db;
        PurchaseDataBase_Impl.this.k(_db);
        if (PurchaseDataBase_Impl.this.f_4 != null) {
          for (int _i = 0, _size = PurchaseDataBase_Impl.this.f_4.size(); _i < _size; _i++) {
            PurchaseDataBase_Impl.this.f_4.get(_i).a(_db);
          }
        }
      }

      @Override
      public void f(final e.b0.a.b _db) {
        e.z.p.b.a(_db);
      }

      @Override
      public k_2.b g(final e.b0.a.b _db) {
        // The expected schema is four columns with receipt at primary-key position 1 and the
        // others at 0, with no foreign keys or indices. It is compared with the schema read from
        // the open database, and a mismatch returns false with both descriptions in the message.
        final HashMap<String, e.z.p.c.a> _columnsPurchase = new HashMap<String, e.z.p.c.a>(4);
        _columnsPurchase.put("sku", new e.z.p.c.a("sku", "TEXT", true, 0, null, 1));
        _columnsPurchase.put("purchase_type", new e.z.p.c.a("purchase_type", "TEXT", true, 0, null, 1));
        _columnsPurchase.put("receipt", new e.z.p.c.a("receipt", "TEXT", true, 1, null, 1));
        _columnsPurchase.put("product_info", new e.z.p.c.a("product_info", "TEXT", false, 0, null, 1));
        final HashSet<e.z.p.c.b> _foreignKeysPurchase = new HashSet<e.z.p.c.b>(0);
        final HashSet<e.z.p.c.d_2> _indicesPurchase = new HashSet<e.z.p.c.d_2>(0);
        final e.z.p.c _infoPurchase = new e.z.p.c("Purchase", _columnsPurchase, _foreignKeysPurchase, _indicesPurchase);
        final e.z.p.c _existingPurchase = e.z.p.c.a(_db, "Purchase");
        if (!_infoPurchase.equals(_existingPurchase)) {
          return new k_2.b(false, "Purchase(com.prinorix.purchase.storage.Purchase).\n"
                  + " Expected:\n" + _infoPurchase + "\n"
                  + " Found:\n" + _existingPurchase);
        }
        return new k_2.b(true, null);
      }

      @Override
      public void e(final e.b0.a.b _db) {
      }
    }, "70d79b9dc4e32fd9b5eebe019ad9e478", "923a300ebee5768a2401bf7b5f6dbfd4");
    // A null context throws before the factory is reached.
    final Context _context = config.b;
    final String _name = config.c;
    if (_context == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    final e.b0.a.c.b _sqliteConfig = new e.b0.a.c.b(_context, _name, _openCallback, false);
    final e.b0.a.c _helper = config.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  public i_2 c() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only the Purchase table is tracked, with empty shadow-table and view maps.
    return new i_2(this, _shadowTablesMap, _viewTables, "Purchase");
  }

  @Override
  public Map<Class<?>, List<Class<?>>> g() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(PurchaseDao.class, Collections.emptyList());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends e.z.o.a>> f() {
    final HashSet<Class<? extends e.z.o.a>> _autoMigrationSpecsSet = new HashSet<Class<? extends e.z.o.a>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<e.z.o.b> e(
      final Map<Class<? extends e.z.o.a>, e.z.o.a> autoMigrationSpecs) {
    return Arrays.<e.z.o.b>asList();
  }

  @Override
  public PurchaseDao purchaseDao() {
    if (_purchaseDao != null) {
      return _purchaseDao;
    } else {
      synchronized(this) {
        if(_purchaseDao == null) {
          _purchaseDao = new PurchaseDao_Impl(this);
        }
        return _purchaseDao;
      }
    }
  }
}
