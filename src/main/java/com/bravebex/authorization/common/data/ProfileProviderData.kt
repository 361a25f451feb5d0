/*
 * User profile parsed from JSON by Gson, each SerializedName mapping a JSON key to a property,
 * with nested ProviderData entries, and carried inside SessionData.
 */
package com.bravebex.authorization.common.data

import com.google.gson.annotations.SerializedName
import java.util.Date

data class ProfileProviderData (

		@SerializedName("_id")
		val id : String,
		@SerializedName("username")
		val name : String,
		@SerializedName("email")
		val email : String?,
		@SerializedName("created")
		val createdAt : Date,
		@SerializedName("providers")
		val providers : List<ProviderData>,
		@SerializedName("provider")
		val currentProvider : ProviderData,
		@SerializedName("achievements")
		val achievements: Map<String, String>?,
		@SerializedName("following")
		val following : List<String>?,
		@SerializedName("followers")
		val followers : List<String>?

)
