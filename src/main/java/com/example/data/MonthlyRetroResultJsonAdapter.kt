/*
 * Converts MonthlyRetroResult to and from a JSON object with the keys retrospectiveSummary and
 * suggestions, passing each value to an adapter obtained from the Moshi instance at construction.
 * fromJson reads keys in any order into local nullable variables and builds the result only after
 * the object is closed. toJson always writes both keys in a fixed order.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class MonthlyRetroResultJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<MonthlyRetroResult>() {
    /**
     * The position of each name here is the branch number used in fromJson's when, so reordering
     * these names means reordering those branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("retrospectiveSummary",
        "suggestions")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "retrospectiveSummary")

    /**
     * Resolved once with the parameterized List<RetroPlanBudgetSuggestion> type so that Moshi
     * converts each list element through its own element adapter.
     */
    private val listOfRetroPlanBudgetSuggestionAdapter:
            JsonAdapter<List<RetroPlanBudgetSuggestion>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, RetroPlanBudgetSuggestion::class.java),
            emptySet(), "suggestions")

    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("MonthlyRetroResult").append(')')
    }

    override fun fromJson(reader: JsonReader): MonthlyRetroResult {
        var retrospectiveSummary: String? = null
        var suggestions: List<RetroPlanBudgetSuggestion>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for a key that is present fails at once, while an absent key fails
                // only after endObject; a repeated key overwrites the earlier value.
                0 -> retrospectiveSummary = stringAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("retrospectiveSummary", "retrospectiveSummary", reader)
                1 -> suggestions =
                    listOfRetroPlanBudgetSuggestionAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("suggestions", "suggestions", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return MonthlyRetroResult(
            retrospectiveSummary = retrospectiveSummary ?: throw
                    Util.missingProperty("retrospectiveSummary", "retrospectiveSummary", reader),
            suggestions = suggestions ?: throw Util.missingProperty("suggestions", "suggestions",
                    reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: MonthlyRetroResult?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("retrospectiveSummary")
        stringAdapter.toJson(writer, value.retrospectiveSummary)
        writer.name("suggestions")
        listOfRetroPlanBudgetSuggestionAdapter.toJson(writer, value.suggestions)
        writer.endObject()
    }
}
