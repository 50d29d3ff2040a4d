/*
 * Turns JSON objects into Candidate and back by hand rather than by reflection. fromJson walks the
 * object's keys, reads "content" through a delegate adapter and skips every other key. A bit mask
 * records whether "content" was seen. If it was, Candidate is built directly; if not, the defaults
 * constructor is called with the mask. toJson always writes the single "content" field.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class CandidateJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<Candidate>() {
    /**
     * Caches the defaults constructor; concurrent first calls may each look it up, and the last
     * write wins.
     */
    @Volatile
    private var constructorRef: Constructor<Candidate>? = null

    /**
     * selectName returns 0 when the name is "content" and -1 for any other name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("content")

    private val nullableContentAdapter: JsonAdapter<Content?> =
        moshi.adapter(Content::class.java, emptySet(), "content")

    override fun toString(): String = buildString(31) {
        append("GeneratedJsonAdapter(").append("Candidate").append(')')
    }

    override fun fromJson(reader: JsonReader): Candidate {
        var content: Content? = null

        // Every bit starts set, meaning "use the default"; bit 0 stands for content.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    content = nullableContentAdapter.fromJson(reader)
                    // Clearing bit 0 turns -1 into -2 (-1 and -2 = -2); an explicit JSON null
                    // clears it too.
                    mask0 = mask0 and 1.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -2 means content was present, so no defaults are needed.
        if (mask0 == -2) {
            // All parameters have defaults.
            return Candidate(
                content = content
            )
        }

        var localConstructor: Constructor<Candidate>? = constructorRef
        if (localConstructor == null) {
            // The extra Int and marker parameters let the mask pick defaults; with mask -1,
            // content gets its declared default of null.
            localConstructor = Candidate::class.java.getDeclaredConstructor(Content::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
        }
        return localConstructor.newInstance(
            content,
            mask0,
            null,
        )
    }

    override fun toJson(writer: JsonWriter, value_: Candidate?) {
        // Nulls are rejected here, not written; null values need the nullSafe() wrapper.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        // The name is written even when content is null; the delegate adapter handles the null
        // value.
        writer.name("content")
        nullableContentAdapter.toJson(writer, value_.content)
        writer.endObject()
    }
}
