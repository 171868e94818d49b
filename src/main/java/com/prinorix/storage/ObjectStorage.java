/*
 * Reads and writes the single stored_objects table, where a row holds one object's JSON, its
 * object id and the list it belongs to, so several named lists share one table and are told apart
 * by list_type. Order within a list comes from created_at, which is fixed when the row object is
 * built. Writes that pair a delete with inserts run inside TransactionManager.callInTransaction,
 * so both steps land or neither does. SQL errors in these methods are caught and handed to a.d.c
 * rather than thrown, so callers get no failure signal, and the sorted read falls back to an empty
 * list.
 */
package com.prinorix.storage;

import com.prinorix.model.CodesObject;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import f.o.a.a.i_2;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import p.a.a;

public class ObjectStorage
{
    private final DatabaseHelper dbHelper;
    private final RuntimeExceptionDao<StoredCodesObject, Integer> objectDao;

    public ObjectStorage(DatabaseHelper dbHelper)
    {
        this.dbHelper = dbHelper;
        objectDao = dbHelper.getStoredObjectDao();
    }

    /**
     * Matches object_id alone, so a row with this id is removed from every list, unlike
     * deleteObject.
     */
    private void deleteObjectById(String objectId)
    {
        DeleteBuilder<StoredCodesObject, Integer> deleteBuilder = objectDao.deleteBuilder();
        try
        {
            deleteBuilder
                    .where()
                    .eq("object_id", objectId);
            deleteBuilder.delete();
        } catch (SQLException e)
        {
            a.d.c(e);
        }
    }

    /**
     * Runs inside addToList's transaction. Deleting first keeps one row per id in the object's
     * list, and the new row gets a fresh created_at, which moves it to the newest position.
     */
    public Object replaceObject(CodesObject content,
                                StoredCodesObject object)
    {
        // This uses the stored object id, which can differ from content.getId(), as in
        // addFavorite. Rows in other lists are kept.
        deleteObject(object.getListType(), object.getObjectId());
        objectDao.create(object);
        // callInTransaction takes a Callable, so a value has to be returned; callers ignore it.
        return null;
    }

    public void addToList(PersistentList list,
                          CodesObject content)
    {
        addToList(list, content, content.getId());
    }

    /**
     * Not transactional by itself; replaceList wraps it, so a failure during the inserts also
     * undoes the clear. A row takes its created_at as it is built, so later items sort as newer.
     */
    public Object insertListItems(PersistentList list,
                                  Collection<? extends CodesObject> items)
    {
        clearList(list);
        i_2
                .h0(items)
                .E(item -> new StoredCodesObject(item, list))
                .b(objectDao::create);
        return null;
    }

    /**
     * The StoredCodesObject is built only to get the id and fresh JSON. The update has no
     * list_type condition, so rows with that object_id in any list, recents included, get the new
     * JSON. created_at is untouched, so order is kept.
     */
    public Object updatePlaylistObject(CodesObject episode) throws SQLException
    {
        StoredCodesObject storedObject = new StoredCodesObject(episode, PersistentList.PLAYLISTS);
        UpdateBuilder<StoredCodesObject, Integer> updateBuilder = objectDao.updateBuilder();
        updateBuilder
                .where()
                .eq("object_id", storedObject.getObjectId());
        updateBuilder.updateColumnValue("serializedObject", storedObject.getSerializedString());
        a.d.a("Count updated: %s", updateBuilder.update());
        return null;
    }

    public void clearList(PersistentList list)
    {
        DeleteBuilder<StoredCodesObject, Integer> deleteBuilder = objectDao.deleteBuilder();
        try
        {
            deleteBuilder
                    .where()
                    .eq("list_type", list);
            deleteBuilder.delete();
        } catch (SQLException e)
        {
            a.d.c(e);
        }
    }

    /**
     * Deletes only the row in the given list; the same id in other lists is kept. Finding no
     * matching row is not an error.
     */
    public void deleteObject(PersistentList list,
                             String objectId)
    {
        DeleteBuilder<StoredCodesObject, Integer> deleteBuilder = objectDao.deleteBuilder();
        try
        {
            Where<StoredCodesObject, Integer> where = deleteBuilder.where();
            where.eq("list_type", list);
            where.and();
            where.eq("object_id", objectId);
            deleteBuilder.delete();
        } catch (SQLException e)
        {
            a.d.c(e);
        }
    }

    /**
     * No ordering is requested here, so row order is whatever the database returns.
     */
    public List<StoredCodesObject> getStoredList(PersistentList list)
    {
        return objectDao.queryForEq("list_type", list);
    }

    /**
     * ascending false gives newest first. On SQLException an empty list is returned, so a failed
     * read looks the same as an empty list.
     */
    public List<StoredCodesObject> getStoredListSortedByTimestamp(PersistentList list,
                                                                  boolean ascending)
    {
        List<StoredCodesObject> storedObjects;
        QueryBuilder<StoredCodesObject, Integer> query = objectDao.queryBuilder();
        try
        {
            Where<StoredCodesObject, Integer> where = query.where();
            where.eq("list_type", list);
            query.orderBy("created_at", ascending);
            storedObjects = query.query();
        } catch (SQLException exception)
        {
            a.d.c(exception);
            storedObjects = Collections.emptyList();
        }
        return storedObjects;
    }

    public void replaceList(PersistentList list,
                            Collection<? extends CodesObject> items)
    {
        try
        {
            TransactionManager.callInTransaction(dbHelper.getConnectionSource(),
                    () -> insertListItems(list, items));
        } catch (SQLException e)
        {
            a.d.c(e);
        }
    }

    public void updatePlayList(CodesObject episode)
    {
        try
        {
            TransactionManager.callInTransaction(dbHelper.getConnectionSource(),
                    () -> updatePlaylistObject(episode));
        } catch (SQLException e)
        {
            a.d.c(e);
        }
    }

    /**
     * The row is built before the transaction starts, so created_at is the time of this call,
     * which makes the item the newest in its list.
     */
    public void addToList(PersistentList list,
                          CodesObject content,
                          String objectId)
    {
        StoredCodesObject storedObject = new StoredCodesObject(content, objectId, list);
        try
        {
            TransactionManager.callInTransaction(dbHelper.getConnectionSource(),
                    () -> replaceObject(content, storedObject));
        } catch (SQLException e)
        {
            a.d.c(e);
        }
    }
}
