/*
 * Stores a list of Long ids as a JSON array string through Gson and reads it back, so [3, 7] is
 * stored as "[3,7]". A null value on either side is passed through as null.
 */
package com.brightcove.player.store;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.newrelic.agent.android.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

import io.requery.Converter;

/**
 * Allows converting lists of ids into a String
 * that can be stored.
 */
@Instrumented public class IdListConverter implements Converter<List<Long>, String> {
    private final Gson gson;

    public IdListConverter() {
        gson = new Gson();
    }

    @Override
    public Class<List<Long>> getMappedType() {
        // The double cast fits the raw ArrayList class into the generic Class type, since generic
        // types are erased at runtime.
        return (Class<List<Long>>) (Class<? extends List>) ArrayList.class;
    }

    @Override
    public Class<String> getPersistedType() {
        return String.class;
    }

    @Override
    public Integer getPersistedSize() {
        // Null means no fixed column size is declared.
        return null;
    }

    @Override
    public List<Long> convertToMapped(Class<? extends List<Long>> type, String jsonString) {
        // The TypeToken keeps the Long element type, so Gson does not fall back to its default
        // Double for numbers.
        return (jsonString == null) ? null : gson.<List<Long>>fromJson(jsonString, new TypeToken<ArrayList<Long>>() {}.getType());
    }

    @Override
    public String convertToPersisted(List<Long> ids) {
        return (ids == null) ? null : gson.toJson(ids);
    }
}
