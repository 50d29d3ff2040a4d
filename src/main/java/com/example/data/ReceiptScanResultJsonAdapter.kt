/*
 * Converts ReceiptScanResult to and from JSON with Moshi. Each property goes through a per-type
 * adapter taken once from the Moshi instance at construction. fromJson reads keys in any order
 * into nullable locals, skips unknown keys, then checks that every required value arrived. toJson
 * writes all seven keys in a fixed order. Whether the billNo key was seen decides between calling
 * the constructor directly and calling a reflected defaults constructor, which is looked up once
 * and then cached.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ReceiptScanResultJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ReceiptScanResult>() {
  /**
   * Key order here fixes the index selectName returns, and the when branches in fromJson match it,
   * from merchant at 0 to confidenceScores at 6.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("merchant", "amount", "date",
      "billNo", "categoryName", "items", "confidenceScores")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "merchant")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "amount")

  /**
   * Has the same String type as stringAdapter, but its result is kept even when null, because
   * billNo is the one nullable property.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "billNo")

  private val listOfStringAdapter: JsonAdapter<List<String>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "items")

  private val confidenceScoresAdapter: JsonAdapter<ConfidenceScores> =
      moshi.adapter(ConfidenceScores::class.java, emptySet(), "confidenceScores")

  @Volatile
  private var constructorRef: Constructor<ReceiptScanResult>? = null

  /**
   * Capacity 39 is the exact output length: 21 characters for "GeneratedJsonAdapter(", 17 for the
   * class name and 1 for the closing parenthesis.
   */
  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("ReceiptScanResult").append(')') }

  override fun fromJson(reader: JsonReader): ReceiptScanResult {
    var merchant: String? = null
    var amount: Long? = null
    var date: String? = null
    var billNo: String? = null
    var categoryName: String? = null
    var items: List<String>? = null
    var confidenceScores: ConfidenceScores? = null
    // Starts with every bit set, and a set bit tells the defaults constructor to use that
    // parameter's default. Only bit 3, the position of billNo, is ever cleared.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> merchant = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("merchant",
            "merchant", reader)
        // A JSON null for a required key fails here with unexpectedNull, while a key that never
        // appears fails later with missingProperty.
        1 -> amount = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("amount", "amount",
            reader)
        2 -> date = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("date", "date",
            reader)
        3 -> {
          billNo = nullableStringAdapter.fromJson(reader)
          // Clears bit 3 even when billNo is an explicit JSON null, so a present null is passed
          // through as given rather than replaced by the default.
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> categoryName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("categoryName",
            "categoryName", reader)
        5 -> items = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("items",
            "items", reader)
        6 -> confidenceScores = confidenceScoresAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("confidenceScores", "confidenceScores", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // True only when the billNo key was present, so every argument is known and the plain
    // constructor can be used. For example, input without billNo leaves mask0 at -1 and takes the
    // else branch.
    if (mask0 == 0xfffffff7.toInt()) {
      return ReceiptScanResult(
        merchant = merchant ?: throw Util.missingProperty("merchant", "merchant", reader),
        amount = amount ?: throw Util.missingProperty("amount", "amount", reader),
        date = date ?: throw Util.missingProperty("date", "date", reader),
        billNo = billNo,
        categoryName = categoryName ?: throw Util.missingProperty("categoryName", "categoryName",
            reader),
        items = items ?: throw Util.missingProperty("items", "items", reader),
        confidenceScores = confidenceScores ?: throw Util.missingProperty("confidenceScores",
            "confidenceScores", reader)
      )
    } else {
      // Looks up the constructor that takes the seven properties plus an int mask and a marker;
      // these two extra parameters let Kotlin fill in defaulted parameters.
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<ReceiptScanResult> = this.constructorRef ?:
          ReceiptScanResult::class.java.getDeclaredConstructor(String::class.java, Long::class.java,
          String::class.java, String::class.java, String::class.java, List::class.java,
          ConfidenceScores::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
          .also { this.constructorRef = it }
      // Required values are still checked one by one. mask0, with bit 3 still set, makes the
      // constructor use the default for billNo, and the trailing null fills the marker slot.
      return localConstructor.newInstance(
          merchant ?: throw Util.missingProperty("merchant", "merchant", reader),
          amount ?: throw Util.missingProperty("amount", "amount", reader),
          date ?: throw Util.missingProperty("date", "date", reader),
          billNo,
          categoryName ?: throw Util.missingProperty("categoryName", "categoryName", reader),
          items ?: throw Util.missingProperty("items", "items", reader),
          confidenceScores ?: throw Util.missingProperty("confidenceScores", "confidenceScores",
              reader),
          mask0,
          null
      )
    }
  }

  /**
   * Writes keys in the same order as options, including billNo whether or not it is null. A null
   * value_ throws instead of being written as JSON null.
   */
  override fun toJson(writer: JsonWriter, value_: ReceiptScanResult?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("merchant")
    stringAdapter.toJson(writer, value_.merchant)
    writer.name("amount")
    longAdapter.toJson(writer, value_.amount)
    writer.name("date")
    stringAdapter.toJson(writer, value_.date)
    writer.name("billNo")
    nullableStringAdapter.toJson(writer, value_.billNo)
    writer.name("categoryName")
    stringAdapter.toJson(writer, value_.categoryName)
    writer.name("items")
    listOfStringAdapter.toJson(writer, value_.items)
    writer.name("confidenceScores")
    confidenceScoresAdapter.toJson(writer, value_.confidenceScores)
    writer.endObject()
  }
}
