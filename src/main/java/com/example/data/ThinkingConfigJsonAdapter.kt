/*
 * Converts ThinkingConfig to and from a JSON object with the single key thinkingLevel, passing the
 * value itself to Moshi's String adapter. Reading fails on a null or absent value, and writing
 * refuses a null config.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ThinkingConfigJsonAdapter(moshi: Moshi) : JsonAdapter<ThinkingConfig>() {
  private val options: JsonReader.Options = JsonReader.Options.of("thinkingLevel")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "thinkingLevel")

  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("ThinkingConfig").append(')')
     }

  override fun fromJson(reader: JsonReader): ThinkingConfig {
    var thinkingLevel: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns 0 for thinkingLevel and -1 for any other key, so extra keys are skipped
      // rather than rejected.
      when (reader.selectName(options)) {
        0 -> thinkingLevel = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("thinkingLevel", "thinkingLevel", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // If the key repeats, the last value wins; if it is missing, this throws only after the whole
    // object is consumed.
    return ThinkingConfig(
        thinkingLevel = thinkingLevel ?: throw Util.missingProperty("thinkingLevel", "thinkingLevel", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: ThinkingConfig?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("thinkingLevel")
    stringAdapter.toJson(writer, value_.thinkingLevel)
    writer.endObject()
  }
}
