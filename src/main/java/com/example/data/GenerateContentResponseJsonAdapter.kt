/*
 * Reads and writes GenerateContentResponse as JSON through one child adapter for the candidates
 * list. fromJson records in a bit mask whether the name appeared. When it did, fromJson builds the
 * object directly; when it did not, it builds it through the cached synthetic defaults
 * constructor.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class GenerateContentResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<GenerateContentResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("candidates")

    private val nullableListOfCandidateAdapter: JsonAdapter<List<Candidate>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, Candidate::class.java),
            emptySet(), "candidates")

    @Volatile
    private var constructorRef: Constructor<GenerateContentResponse>? = null

    override fun toString(): String = buildString(45) {
            append("GeneratedJsonAdapter(").append("GenerateContentResponse").append(')') }

    override fun fromJson(reader: JsonReader): GenerateContentResponse {
        var candidates: List<Candidate>? = null
        // Bit 0 stays set until candidates is read, including when its value is null.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    candidates = nullableListOfCandidateAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000001.inv()
                }
            }
        }
        reader.endObject()
        // 0xfffffffe is -2, meaning candidates was present. For example, with {} the mask stays
        // -1, so the reflective path runs and candidates gets its declared default.
        if (mask0 == 0xfffffffe.toInt()) {
            return GenerateContentResponse(
                candidates = candidates
            )
        } else {
            // The lookup happens at most once per adapter on the same thread, and the Volatile
            // field shares the result across threads.
            val localConstructor: Constructor<GenerateContentResponse> = this.constructorRef ?:
                    GenerateContentResponse::class.java.getDeclaredConstructor(List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it
            }
            return localConstructor.newInstance(
                candidates,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, `value`: GenerateContentResponse?) {
        // Null is refused rather than written, and the message points callers to nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("candidates")
        nullableListOfCandidateAdapter.toJson(writer, value.candidates)

        writer.endObject()
    }
}
