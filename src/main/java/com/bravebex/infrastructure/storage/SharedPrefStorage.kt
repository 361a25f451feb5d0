/*
 * Persists typed records in one Android SharedPreferences file named by preferencesKey, keeping
 * each collection as a single string entry that holds a JSON array of objects with id, value and
 * type fields. Values are written with Jackson and read back by loading the class named in type.
 * Each operation reopens the preferences, parses the whole array with org.json, changes it in
 * memory and writes it back with a synchronous commit.
 */
package com.bravebex.infrastructure.storage

import android.content.Context
import android.content.Context.MODE_PRIVATE
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.bravebex.infrastructure.cast
import com.bravebex.infrastructure.toList
import org.json.JSONArray
import org.json.JSONObject

class SharedPrefStorage(
        private val context: Context,
        private val preferencesKey: String
) : ILocalStorage {
    /**
     * The key is checked at construction, so a key of 81 characters throws before any storage
     * access happens.
     */
    init {
        if (preferencesKey.length > 80) {
            throw IllegalArgumentException(
                    "Preferences key must be not longer then 80, but key with length ${preferencesKey.length} was given")
        }
    }
    /**
     * Callers are told the limit on collection names is 80, but no method here checks a name
     * against it.
     */
    override fun maxCollectionNameLength(): Int {
        return 80
    }
    /**
     * One mapper serialises both the stored values and the list of items written back to
     * preferences.
     */
    private val objectMapper = jacksonObjectMapper()

    override fun exists(identity: StorageRecordIdentity): Boolean {
        TODO("not implemented")
    }

    /**
     * Nothing is written when the category has no entry or no item has a matching id.
     */
    override fun removeIdentity(identity: StorageRecordIdentity) {
        val preferences = context.getSharedPreferences(preferencesKey, MODE_PRIVATE)
        val items = preferences.getString(identity.category, null)
        if (items != null) {
            val rawItems = JSONArray(items)

            // the last item with a matching id is removed
            val index = rawItems.toList().cast<JSONObject>().mapIndexedNotNull  {index, it: JSONObject ->
                if (it.getString("id") == identity.id) {
                    index
                } else {
                    null
                }
            }.lastOrNull()

            // At most one entry is removed per call, and later entries shift down by one.
            if (index != null) {
                rawItems.remove(index)
                val editor = preferences.edit()
                editor.putString(identity.category, rawItems.toString())
                editor.commit()
            }
        }
    }

    override fun cleanCollection(name: String) {
        val preferences = context.getSharedPreferences(preferencesKey, MODE_PRIVATE)
        val editor = preferences.edit()
        editor.remove(name)
        editor.commit()
    }

    /**
     * An absent category gives an empty collection, and every record's identity takes its category
     * from the requested name.
     */
    override fun <T : Any> getCollection(name: String): IStorageCollection<T> {
        val preferences = context.getSharedPreferences(preferencesKey, MODE_PRIVATE)
        var itemType: Class<*>? = null
        val items = preferences.getString(name, null)
        if (items != null) {
            val rawItems = JSONArray(items)

            val result = rawItems.toList().cast<JSONObject>().map {
                val itemData = it.getString("value")
                // the type of the first item is used for the whole collection
                if (itemType == null) {
                    itemType = Class.forName(it.getString("type"))
                }

                val itemId = it.getString("id")

                // The cast to T is unchecked, so a type mismatch surfaces only where the caller
                // uses the value.
                val value = objectMapper.readValue(itemData, itemType) as T

                StorageRecord(
                    id = StorageRecordIdentity(
                        category = name,
                        id = itemId
                    ),
                    value = value
                )
            }

            return StorageCollection(result)
        } else {
           return StorageCollection(emptyList())
        }
    }

    /**
     * Each call is a replace-or-append: an existing entry with the same id is dropped and the new
     * value is added at the end.
     */
    override fun <T : Any> setByIdentity(identity: StorageRecordIdentity, value: T) {
        val preferences = context.getSharedPreferences(preferencesKey, MODE_PRIVATE)
        val items = preferences.getString(identity.category, null)
        val resultCollection: List<SharedPrefStorageItem> = if (items != null) {
            JSONArray(items).toList().cast<JSONObject>().map {
                val itemData = it.getString("value")
                val itemId = it.getString("id")
                val itemTypeData = it.getString("type")
                SharedPrefStorageItem(itemId, itemData, itemTypeData)
            }.filterNot {
                it.id == identity.id
            } + SharedPrefStorageItem(
                    value = objectMapper.writeValueAsString(value),
                    id = identity.id,
                    type = value.javaClass.name
                )
        } else {
            listOf(
                SharedPrefStorageItem(
                    value = objectMapper.writeValueAsString(value),
                    id = identity.id,
                    type = value.javaClass.name
                )
            )
        }

        val editor = preferences.edit()
        // Jackson writes each item's id, value and type properties as keys, which the readers
        // above fetch with getString.
        editor.putString(identity.category, objectMapper.writeValueAsString(resultCollection))
        editor.commit()
    }

    /**
     * This returns null when the category is missing, and also when zero or more than one entry
     * matches, because of singleOrNull.
     */
    override fun <T : Any> getByIdentity(identity: StorageRecordIdentity): T? {
        val preferences = context.getSharedPreferences(preferencesKey, MODE_PRIVATE)
        val items = preferences.getString(identity.category, null)
        if (items != null) {
            val rawItems = JSONArray(items)

            val item = rawItems.toList().cast<JSONObject>().singleOrNull { it.getString("id") == identity.id }

            return if (item != null) {
                val itemData = item.getString("value")
                // The class is loaded from its stored name, so a name that no longer resolves
                // throws ClassNotFoundException.
                val itemTypeData = Class.forName(item.getString("type"))

                objectMapper.readValue(itemData, itemTypeData) as T?
            } else {
                null
            }
        } else {
            return null
        }
    }

    /**
     * Here value already holds JSON text, so inside the stored array it becomes a nested string.
     */
    data class SharedPrefStorageItem(
        val id: String,
        val value: String,
        val type: String
    )

    class StorageCollection<T : Any>(items: List<StorageRecord<T>>) : IStorageCollection<T> {
        override val getItems: List<StorageRecord<T>> = items
    }

}
