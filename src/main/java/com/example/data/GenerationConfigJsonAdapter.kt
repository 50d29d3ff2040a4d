/*
 * Converts GenerationConfig to and from JSON with three nullable child adapters taken from Moshi.
 * fromJson clears one mask bit for each known name it reads and skips unknown names. If all three
 * names appeared, it uses the primary constructor. Otherwise it uses the cached synthetic
 * constructor, so the missing properties get their declared defaults. toJson always emits all
 * three names in declaration order.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class GenerationConfigJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<GenerationConfig>() {
    /**
     * The index of each name here must match the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("responseMimeType", "temperature",
            "thinkingConfig")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "responseMimeType")

    /**
     * The boxed Float type lets the adapter read and return null.
     */
    private val nullableFloatAdapter: JsonAdapter<Float?> =
        moshi.adapter(Float::class.javaObjectType, emptySet(), "temperature")

    private val nullableThinkingConfigAdapter: JsonAdapter<ThinkingConfig?> =
        moshi.adapter(ThinkingConfig::class.java, emptySet(), "thinkingConfig")

    @Volatile
    private var constructorRef: Constructor<GenerationConfig>? = null

    override fun toString(): String = buildString(38) {
            append("GeneratedJsonAdapter(").append("GenerationConfig").append(')') }

    override fun fromJson(reader: JsonReader): GenerationConfig {
        var responseMimeType: String? = null
        var temperature: Float? = null
        var thinkingConfig: ThinkingConfig? = null
        // Bits 0, 1 and 2 stand for responseMimeType, temperature and thinkingConfig. A bit is
        // cleared when its name is read, even if the value is null.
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
                    responseMimeType = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000001.inv()
                }
                1 -> {
                    temperature = nullableFloatAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000002.inv()
                }
                2 -> {
                    thinkingConfig = nullableThinkingConfigAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000004.inv()
                }
            }
        }
        reader.endObject()
        // 0xfffffff8 is -8, meaning all three bits are cleared. For example, {"temperature":0.5}
        // leaves -1 and ~2 = -3, so the reflective path runs with bits 0 and 2 set, and
        // responseMimeType and thinkingConfig use their defaults.
        if (mask0 == 0xfffffff8.toInt()) {
            return GenerationConfig(
                responseMimeType = responseMimeType,
                temperature = temperature,
                thinkingConfig = thinkingConfig
            )
        } else {
            // The constructor's parameters are the three properties, the int mask and a marker
            // passed as null. The first reflective call caches it.
            val localConstructor: Constructor<GenerationConfig> = this.constructorRef ?:
                    GenerationConfig::class.java.getDeclaredConstructor(String::class.java, Float::class.javaObjectType, ThinkingConfig::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it
            }
            return localConstructor.newInstance(
                responseMimeType,
                temperature,
                thinkingConfig,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, `value`: GenerationConfig?) {
        // Null is refused rather than written, and the message points callers to nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("responseMimeType")
        nullableStringAdapter.toJson(writer, value.responseMimeType)

        writer.name("temperature")
        nullableFloatAdapter.toJson(writer, value.temperature)

        writer.name("thinkingConfig")
        nullableThinkingConfigAdapter.toJson(writer, value.thinkingConfig)

        writer.endObject()
    }
}
