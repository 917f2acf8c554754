// Stand-in for the IntelliJ platform's com.intellij.openapi.fileEditor.FileEditorManager: the open
// editors of a project, one tab per file in an editor window (shown when there is a display), each
// with the popup menu of the actions added to "EditorPopupMenu".
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionPlaces;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.impl.DocumentImpl;
import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FileEditorManager {
    private static final Map<Project, FileEditorManager> MANAGERS = new WeakHashMap<>();

    @NotNull
    private final Project project;
    /**
     * Kept parallel to editors and to the tab indexes; entries are never removed in this stub,
     * unlike IntelliJ, where closeFile closes a file's editor.
     */
    private final List<VirtualFile> files = new ArrayList<>();
    private final List<EditorImpl> editors = new ArrayList<>();
    private final JTabbedPane tabs = new JTabbedPane();
    @Nullable
    private JFrame frame;
    @Nullable
    private EditorImpl selected;

    private FileEditorManager(@NotNull Project project) {
        this.project = project;
        tabs.addChangeListener(e -> {
            if (tabs.getSelectedIndex() >= 0) {
                selected = editors.get(tabs.getSelectedIndex());
            }
        });
    }

    @NotNull
    public static synchronized FileEditorManager getInstance(@NotNull Project project) {
        return MANAGERS.computeIfAbsent(project, FileEditorManager::new);
    }

    @Nullable
    public Editor getSelectedTextEditor() {
        return selected;
    }

    @Nullable
    public Editor openTextEditor(@NotNull OpenFileDescriptor descriptor, boolean focusEditor) {
        final Document document = FileDocumentManager.getInstance().getDocument(descriptor.getFile());
        if (document == null) {
            return null;
        }
        int index = files.indexOf(descriptor.getFile());
        if (index < 0) {
            final EditorImpl editor = new EditorImpl((DocumentImpl) document);
            editor.getContentComponent().setComponentPopupMenu(ActionManager.popupMenu("EditorPopupMenu", ActionPlaces.EDITOR_POPUP,
                    project, () -> Map.of(CommonDataKeys.VIRTUAL_FILE, descriptor.getFile())));
            files.add(descriptor.getFile());
            editors.add(editor);
            tabs.addTab(descriptor.getFile().getName(), new JScrollPane(editor.getContentComponent()));
            index = files.size() - 1;
        }
        final EditorImpl editor = editors.get(index);
        tabs.setSelectedIndex(index);
        selected = editor;
        editor.moveCaretTo(descriptor.getOffset() >= 0
                ? descriptor.getOffset()
                : document.getLineStartOffset(descriptor.getLine()) + descriptor.getColumn());
        if (!GraphicsEnvironment.isHeadless()) {
            if (frame == null) {
                frame = new JFrame(project.getName() + " - editor");
                frame.add(tabs);
                frame.setSize(900, 600);
                frame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
            }
            frame.setVisible(true);
            if (focusEditor) {
                editor.getContentComponent().requestFocusInWindow();
            }
        }
        return editor;
    }
}
