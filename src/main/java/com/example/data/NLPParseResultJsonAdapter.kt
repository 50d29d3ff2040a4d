/*
 * Reads and writes NLPParseResult as a JSON object with five required keys. fromJson matches each
 * key against the options table and sends its value to the long, string or double adapter, keeping
 * it in a local variable. Once the object ends, the first missing key raises an error before the
 * constructor runs. toJson writes all five keys in declaration order.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class NLPParseResultJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<NLPParseResult>() {
    /**
     * The position of each name is its branch number in fromJson's when, so the two must stay in
     * step.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("amount", "categoryName", "type",
        "note", "confidence")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
        emptySet(), "amount")

    /**
     * One adapter serves categoryName, type and note.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "categoryName")

    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.javaPrimitiveType,
        emptySet(), "confidence")

    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("NLPParseResult").append(')')
    }

    override fun fromJson(reader: JsonReader): NLPParseResult {
        var amount: Long? = null
        var categoryName: String? = null
        var type: String? = null
        var note: String? = null
        var confidence: Double? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the index of a known key or -1. Keys may arrive in any order, and
            // a repeated key keeps its last value.
            when (reader.selectName(options)) {
                0 -> amount = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("amount",
                        "amount", reader)
                1 -> categoryName = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("categoryName", "categoryName", reader)
                2 -> type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type",
                        "type", reader)
                3 -> note = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("note",
                        "note", reader)
                4 -> confidence = doubleAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("confidence", "confidence", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // The value must be skipped as well, or the next selectName call would land on
                    // it instead of on a key.
                    reader.skipValue()
                }
            }
        }
        // The missing-key checks run only after the closing brace is consumed and in field order,
        // so {"amount":5} fails on categoryName.
        reader.endObject()
        return NLPParseResult(
            amount = amount ?: throw Util.missingProperty("amount", "amount", reader),
            categoryName = categoryName ?: throw Util.missingProperty("categoryName",
                    "categoryName", reader),
            type = type ?: throw Util.missingProperty("type", "type", reader),
            note = note ?: throw Util.missingProperty("note", "note", reader),
            confidence = confidence ?: throw Util.missingProperty("confidence", "confidence",
                    reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: NLPParseResult?) {
        // To write a nullable value, wrap this adapter with nullSafe(), because it rejects a null
        // object outright.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("amount")
        longAdapter.toJson(writer, value.amount)
        writer.name("categoryName")
        stringAdapter.toJson(writer, value.categoryName)
        writer.name("type")
        stringAdapter.toJson(writer, value.type)
        writer.name("note")
        stringAdapter.toJson(writer, value.note)
        writer.name("confidence")
        doubleAdapter.toJson(writer, value.confidence)
        writer.endObject()
    }
}
