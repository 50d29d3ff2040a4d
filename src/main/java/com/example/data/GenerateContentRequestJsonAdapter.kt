/*
 * Converts GenerateContentRequest to and from JSON through Moshi, handing each of the three
 * properties to a child adapter that is looked up once when the adapter is built. fromJson walks
 * the object's names, fills local variables and records in a bit mask which optional properties
 * appeared. It then either calls the primary constructor directly or calls Kotlin's synthetic
 * defaults constructor, found by reflection and cached, so that absent properties take their
 * declared defaults. toJson writes all three names in a fixed order.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class GenerateContentRequestJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<GenerateContentRequest>() {
    /**
     * The order of these names gives the indexes that selectName returns and that the when
     * branches in fromJson match on, so the list and the branches must change together.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("contents",
            "generationConfig", "systemInstruction")

    /**
     * Non-null element type, so an explicit JSON null for contents is rejected in fromJson.
     */
    private val listOfContentAdapter: JsonAdapter<List<Content>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, Content::class.java),
            emptySet(), "contents")

    private val nullableGenerationConfigAdapter: JsonAdapter<GenerationConfig?> =
        moshi.adapter(GenerationConfig::class.java, emptySet(), "generationConfig")

    private val nullableContentAdapter: JsonAdapter<Content?> =
        moshi.adapter(Content::class.java, emptySet(), "systemInstruction")

    /**
     * Filled on first use by the reflective path. Volatile makes the cached value visible across
     * threads, and a race between threads only repeats the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<GenerateContentRequest>? = null

    override fun toString(): String = buildString(44) {
            append("GeneratedJsonAdapter(").append("GenerateContentRequest").append(')') }

    override fun fromJson(reader: JsonReader): GenerateContentRequest {
        var contents: List<Content>? = null
        var generationConfig: GenerationConfig? = null
        var systemInstruction: Content? = null
        // All bits start set. Bits 1 and 2 are cleared once generationConfig or systemInstruction
        // is read, even when the value read is null. A set bit later tells the synthetic
        // constructor to use that parameter's default.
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
                    // A JSON null here fails at once, while a missing contents name fails later
                    // through missingProperty.
                    contents = listOfContentAdapter.fromJson(reader) ?: throw Util.unexpectedNull("contents",
                            "contents", reader)
                }
                1 -> {
                    generationConfig = nullableGenerationConfigAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000002.inv()
                }
                2 -> {
                    systemInstruction = nullableContentAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000004.inv()
                }
            }
        }
        reader.endObject()
        // 0x6.inv() is -7, meaning both optional bits are cleared. For example, all three names
        // present gives -1 and ~2 and ~4 = -7, so the plain constructor is enough.
        if (mask0 == 0x00000006.inv()) {
            return GenerateContentRequest(
                contents = contents ?: throw Util.missingProperty("contents", "contents", reader),
                generationConfig = generationConfig,
                systemInstruction = systemInstruction
            )
        } else {
            // The synthetic constructor takes the three properties, then the int mask, then a
            // marker parameter that is passed as null.
            val localConstructor: Constructor<GenerateContentRequest> = this.constructorRef ?:
                    GenerateContentRequest::class.java.getDeclaredConstructor(List::class.java, GenerationConfig::class.java, Content::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it
            }
            return localConstructor.newInstance(
                contents ?: throw Util.missingProperty("contents", "contents", reader),
                generationConfig,
                systemInstruction,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, `value`: GenerateContentRequest?) {
        // Null is refused rather than written, and the message points callers to nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("contents")
        listOfContentAdapter.toJson(writer, value.contents)

        writer.name("generationConfig")
        nullableGenerationConfigAdapter.toJson(writer, value.generationConfig)

        writer.name("systemInstruction")
        nullableContentAdapter.toJson(writer, value.systemInstruction)

        writer.endObject()
    }
}
