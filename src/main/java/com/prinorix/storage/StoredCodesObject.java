/*
 * One row of stored_objects: an object serialized to JSON with Gson, together with its object id,
 * type, list and creation time, which ObjectStorage writes, filters and sorts on.
 */
package com.prinorix.storage;

import com.prinorix.manager.config.GsonProvider;
import com.prinorix.model.CodesObject;
import com.prinorix.model.ObjectType;
import com.google.gson.Gson;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "stored_objects")
public class StoredCodesObject
{
    private static final Gson GSON = GsonProvider.getGson();
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField(columnName = "object_id", canBeNull = false)
    private String objectId;
    @DatabaseField(columnName = "object_type", canBeNull = false)
    private ObjectType objectType;
    @DatabaseField(canBeNull = false)
    private String serializedObject;
    /**
     * RECENTS is only the default for rows built without a list; both data constructors overwrite
     * it.
     */
    @DatabaseField(columnName = "list_type", canBeNull = false)
    private PersistentList listType = PersistentList.RECENTS;
    /**
     * Set when the instance is built, not when the row is inserted. ObjectStorage sorts lists on
     * it, and ORMLite replaces it with the stored value when loading a row.
     */
    @DatabaseField(columnName = "created_at", canBeNull = false)
    private long createdAt = System.currentTimeMillis();

    /**
     * ORMLite creates instances through this constructor before filling the fields from the
     * database.
     */
    @SuppressWarnings("unused")
    public StoredCodesObject()
    {
    }

    public String getObjectId()
    {
        return objectId;
    }

    public ObjectType getObjectType()
    {
        return objectType;
    }

    public PersistentList getListType()
    {
        return listType;
    }

    public CodesObject getSerializedObject()
    {
        return GSON.fromJson(serializedObject, CodesObject.class);
    }

    public String getSerializedString()
    {
        return serializedObject;
    }

    @SuppressWarnings("SameParameterValue")
    public StoredCodesObject(CodesObject codesObject, PersistentList listType)
    {
        this(codesObject, codesObject.getId(), listType);
    }

    /**
     * objectId can differ from codesObject.getId(); addFavorite passes the content id here.
     */
    public StoredCodesObject(CodesObject codesObject, String objectId, PersistentList listType)
    {
        this.objectId = objectId;
        objectType = codesObject.getObjectType();
        serializedObject = GSON.toJson(codesObject);
        this.listType = listType;
    }
}
