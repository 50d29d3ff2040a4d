/*
 * Converts ConfidenceScores to and from a JSON object with four numeric keys. Reading matches each
 * name against a fixed options table, keeps each value in a nullable local and builds the object
 * only after endObject, so keys may come in any order. Writing emits the four keys in a fixed
 * order through one shared Double adapter.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ConfidenceScoresJsonAdapter(moshi: Moshi) : JsonAdapter<ConfidenceScores>() {
  /**
   * Positions 0 to 3 here are the selectName results that the fromJson branches match on, so
   * reordering these names would swap fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("merchant", "amount", "date", "categoryName")

  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java, emptySet(),
      "merchant")

  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("ConfidenceScores").append(')') }

  override fun fromJson(reader: JsonReader): ConfidenceScores {
    var merchant: Double? = null
    var amount: Double? = null
    var date: Double? = null
    var categoryName: Double? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            // A JSON null for any key fails at once with unexpectedNull rather than leaving the
            // local unset.
            merchant = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("merchant",
                "merchant", reader)
        }
        1 -> {
            amount = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("amount",
                "amount", reader)
        }
        2 -> {
            date = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("date", "date",
                reader)
        }
        3 -> {
            categoryName = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("categoryName", "categoryName",
                reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Names outside the table are skipped together with their values, so extra keys do not
          // fail the read.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A key absent from the object leaves its local null and raises missingProperty, while a
    // repeated key keeps its last value.
    return ConfidenceScores(
        merchant = merchant ?: throw Util.missingProperty("merchant", "merchant", reader),
        amount = amount ?: throw Util.missingProperty("amount", "amount", reader),
        date = date ?: throw Util.missingProperty("date", "date", reader),
        categoryName = categoryName ?: throw Util.missingProperty("categoryName", "categoryName",
            reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: ConfidenceScores?) {
    if (value_ == null) {
      // A null value is rejected here; writing JSON null needs this adapter wrapped with
      // nullSafe().
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("merchant")
    doubleAdapter.toJson(writer, value_.merchant)
    writer.name("amount")
    doubleAdapter.toJson(writer, value_.amount)
    writer.name("date")
    doubleAdapter.toJson(writer, value_.date)
    writer.name("categoryName")
    doubleAdapter.toJson(writer, value_.categoryName)
    writer.endObject()
  }
}
