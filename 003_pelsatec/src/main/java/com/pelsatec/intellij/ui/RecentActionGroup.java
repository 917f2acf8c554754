/*
 * Builds a menu of recently opened analyzer reports from a JSON list of paths. It drops entries
 * whose file no longer exists and turns each remaining path, in stored order, into an
 * OpenRecentAction.
 */
package com.pelsatec.intellij.ui;

import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.pelsatec.intellij.PelsaTecPlugin;
import com.pelsatec.intellij.actions.OpenRecentAction;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RecentActionGroup extends ActionGroup {
	@NotNull
	@Override
	public AnAction[] getChildren(@Nullable final AnActionEvent e) {
		Deque<String> recent = new ArrayDeque<>();
		try (JsonReader reader = new JsonReader(new FileReader(PelsaTecPlugin.RECENT_OPENED_ANALYZER_REPORTS_FILE))){
			recent = new GsonBuilder().setLenient().create().fromJson(reader, Deque.class);
			// An empty file makes Gson return null, so fall back to an empty list and let the
			// filtering below still run.
			if (recent == null) {
				recent = new ArrayDeque<>();
			}
		} catch (IOException ignored) {
			//Ignoring this -- if there are no open files show nothing
		}

		// Stale paths are only hidden from the menu; the file on disk is not rewritten.
		recent.removeIf(path -> !new File(path).exists());

		final AnAction[] actions = recent.stream()
				.map(OpenRecentAction::new)
				.toArray(AnAction[]::new);

		return actions;
	}
}
