/*
 * Reads and writes RetroPlanBudgetSuggestion JSON through a String adapter and a Long adapter
 * taken from Moshi. fromJson accepts the two keys in any order, skips unknown keys, and throws if
 * either value is null or missing. toJson writes both keys in a fixed order.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class RetroPlanBudgetSuggestionJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<RetroPlanBudgetSuggestion>() {
  /**
   * Index 0 is categoryName and index 1 is suggestedLimit, matching the when branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("categoryName", "suggestedLimit")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "categoryName")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "suggestedLimit")

  /**
   * Capacity 47 is the exact output length: 21 characters for the prefix, 25 for the class name
   * and 1 for the parenthesis.
   */
  override fun toString(): String = buildString(47) {
      append("GeneratedJsonAdapter(").append("RetroPlanBudgetSuggestion").append(')') }

  override fun fromJson(reader: JsonReader): RetroPlanBudgetSuggestion {
    var categoryName: String? = null
    var suggestedLimit: Long? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> categoryName = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("categoryName", "categoryName", reader)
        // A JSON null fails here, while an absent key fails only after the whole object is read,
        // at the constructor call.
        1 -> suggestedLimit = longAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("suggestedLimit", "suggestedLimit", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Neither property has a default, so the constructor is called directly once both values are
    // confirmed non-null.
    return RetroPlanBudgetSuggestion(
        categoryName = categoryName ?: throw Util.missingProperty("categoryName", "categoryName",
            reader),
        suggestedLimit = suggestedLimit ?: throw Util.missingProperty("suggestedLimit",
            "suggestedLimit", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: RetroPlanBudgetSuggestion?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("categoryName")
    stringAdapter.toJson(writer, value_.categoryName)
    writer.name("suggestedLimit")
    longAdapter.toJson(writer, value_.suggestedLimit)
    writer.endObject()
  }
}
