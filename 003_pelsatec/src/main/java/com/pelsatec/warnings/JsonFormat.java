/*
 * Reads and writes warnings as one pretty-printed JSON object whose "warnings" field holds the
 * list. It uses Gson with custom adapters that store a level as its ordinal and a position as an
 * object whose missing fields fall back to defaults. The last document read or written is kept in
 * mJson, which getWarnings returns.
 */
package com.pelsatec.warnings;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.lang.reflect.Type;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JsonFormat implements WarningsInput, WarningsOutput {
	@NotNull
	@Override
	public String[] names() {
		return new String[]{"json"};
	}

	@NotNull
	@Override
	public String[] extensions() {
		return new String[]{"json"};
	}

	@SuppressWarnings("unused")
	private static class Document {
		Collection<Warning> warnings = null;
	}

	/**
	 * Shared by read, write and getWarnings. It stays null until read or write runs, so
	 * getWarnings must come after one of them.
	 */
	Document mJson = null;

	private static class LevelSerializer implements
			com.google.gson.JsonSerializer<WarningLevel>,
			com.google.gson.JsonDeserializer<WarningLevel>
	{
		@Override
		public WarningLevel deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
			// Ordinal-based: 2 means the third WarningLevel constant, so reordering the enum
			// changes what stored files mean. A number outside the enum throws.
			return WarningLevel.values()[json.getAsInt()];
		}

		@Override
		public JsonElement serialize(WarningLevel src, Type typeOfSrc, JsonSerializationContext context) {
			return new JsonPrimitive(src.ordinal());
		}
	}

	private static class PositionSerializer implements
			com.google.gson.JsonSerializer<WarningPosition>,
			com.google.gson.JsonDeserializer<WarningPosition>
	{
		private int get(JsonObject object, String field, int defaultValue) {
			JsonElement res = object.get(field);
			return res == null ? defaultValue : res.getAsInt();
		}

		private String get(JsonObject object, String field, String defaultValue) {
			JsonElement res = object.get(field);
			return res == null ? defaultValue : res.getAsString();
		}

		@Override
		public WarningPosition deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
			JsonObject object = json.getAsJsonObject();

			String file = get(object, "file", null);
			int line = get(object, "line", 1);
			int endLine = get(object, "endLine", line);
			int column = get(object, "column", 1);
			int endColumn = get(object, "endColumn", column);

			WarningPosition position = new WarningPosition(file, line, endLine, column, endColumn);

			JsonElement navigation = object.get("navigation");
			// Navigation is optional and may be written as JSON null; in either case it is not
			// assigned.
			if (navigation != null && !navigation.isJsonNull())
				position.navigation = context.deserialize(navigation, NavigationInfo.class);

			return position;
		}

		@Override
		public JsonElement serialize(WarningPosition src, Type typeOfSrc, JsonSerializationContext context) {
			JsonObject object = new JsonObject();
			// A null file is left out rather than written, and reading it back yields null again.
			if (src.file != null) object.addProperty("file", src.file);
			object.addProperty("line", src.line);
			object.addProperty("endLine", src.endLine);
			object.addProperty("column", src.column);
			object.addProperty("endColumn", src.endColumn);
			if (src.navigation != null) object.add("navigation", context.serialize(src.navigation));
			return object;
		}
	}

	private Gson gson() {
		// Builds a fresh Gson on each call. Both adapters must be registered for the numeric
		// levels and the position defaults to apply.
		return new GsonBuilder()
				.setPrettyPrinting()
				.registerTypeAdapter(WarningLevel.class, new LevelSerializer())
				.registerTypeAdapter(WarningPosition.class, new PositionSerializer())
				.create();
	}

	@NotNull
	@Override
	public WarningsSet read(@NotNull BufferedReader reader) {
		mJson = gson().fromJson(reader, Document.class);
		// Gson returns null at end of input, so an empty stream reads as an empty set. A document
		// without "warnings" reads the same way.
		if (mJson == null) mJson = new Document();
		WarningsSet set = new WarningsSet();
		if (mJson.warnings != null) set.addAll(mJson.warnings);
		return set;
	}

	@Override
	public void write(@Nullable String projectPath, @NotNull WarningsSet warnings, @NotNull BufferedWriter writer) {
		mJson = new Document();
		mJson.warnings = warnings;
		gson().toJson(mJson, writer);
	}

	@Nullable
	public Collection<Warning> getWarnings() {
		return mJson.warnings;
	}
}
