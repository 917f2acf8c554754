package com.pelsatec.intellij.ui;

import com.intellij.openapi.fileChooser.FileChooser;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.JBColor;
import com.intellij.util.ui.JBInsets;
import com.pelsatec.PvsOSUtils;
import com.pelsatec.intellij.ui.util.InputValidator;
import com.pelsatec.intellij.ui.util.SimpleDocumentListener;
import com.pelsatec.intellij.ui.util.ValidationResult;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Path input panel with a validation message label above a text field and an optional Browse
 * button. Enter stores the typed text as the result and Escape restores the default value; in both
 * cases the owning dialog is closed if there is one.
 */
public class EditOrSelectPathTextBox extends JPanel {
    /**
     * Сообщение о результате валидации над текстовым полем
     */
    @NotNull
    private final JLabel validationMessageLabel = new JLabel();
    @NotNull
    private final JTextField textField = new JTextField();
    @Nullable
    private final JButton browseButton;
    @NotNull
    private final String oldValue;
    /**
     * Array of text values which are ignored by validation. The input field value is compared with them exactly.
     */
    @NotNull
    private final String[] textsIgnoredOnValidation;
    @Nullable
    private final PvsInputDialog panelDialog;
    @NotNull
    private final InputValidator<String, ValidationResult> inputValidator;
    /**
     * @see #isHaveIncorrectCharacters()
     */
    private boolean haveIncorrectCharacters = false;
    /**
     * Callback executed after the validation message has been updated.
     */
    @Nullable
    private Runnable onUpdateValidationMessage = null;
    @Nullable
    private Consumer<String> onUpdateValidText = null;
    /**
     * Возвращаемое значение
     *
     * @see #getResult() - получение результата
     */
    @Nullable
    private String mResult = null;

    /**
     * Returns the final result of inputting user through this text box. It's always trimmed.
     *
     * @return empty if no result has been set yet, the trimmed result otherwise.
     */
    @NotNull
    Optional<String> getResult() {
        // The result is stored untrimmed and trimmed only here. The Optional is empty until Enter
        // or Escape has set a result.
        return Optional.ofNullable(mResult != null ? mResult.trim() : null);
    }


    /**
     * Конструктор
     *
     * @param project                   (проект)
     * @param inputValidator            (валидатор)
     * @param defaultValue              (значение по умолчанию)
     * @param chooseFile                (допустимо ли выбирать файл)
     * @param chooseFolder              (допустимо ли выбирать папку)
     * @param textsIgnoredOnValidation  (массив с текстом, который по валидации будет проигнорирован)
     *
     * @see #containsTextIsIgnoredOnValidation(String)
     */
    public EditOrSelectPathTextBox(@NotNull Project project,
                                   @NotNull InputValidator<String, ValidationResult> inputValidator,
                                   @NotNull String defaultValue, boolean chooseFile, boolean chooseFolder,
                                   @NotNull String... textsIgnoredOnValidation) {
        this(null, project, inputValidator, defaultValue, chooseFile, chooseFolder,
             textsIgnoredOnValidation);
    }

    /**
     * Конструктор для диалоговых окон
     *
     * @param panelDialog               (диалог, который закрывается по Enter или Esc)
     * @param project                   (проект)
     * @param inputValidator            (валидатор)
     * @param defaultValue              (значение по умолчанию)
     * @param chooseFile                (допустимо ли выбирать файл)
     * @param chooseFolder              (допустимо ли выбирать папку)
     * @param textsIgnoredOnValidation  (массив с текстом, который по валидации будет проигнорирован)
     *
     * @see #containsTextIsIgnoredOnValidation(String)
     */
    public EditOrSelectPathTextBox(@Nullable PvsInputDialog panelDialog, @NotNull Project project,
                                   @NotNull InputValidator<String, ValidationResult> inputValidator,
                                   @NotNull String defaultValue, boolean chooseFile,
                                   boolean chooseFolder, @NotNull String... textsIgnoredOnValidation) {
        super();
        this.panelDialog = panelDialog;

        this.inputValidator = inputValidator;
        this.oldValue = defaultValue;
        this.textsIgnoredOnValidation = textsIgnoredOnValidation;

        textField.setText(defaultValue);

        setLayout(new GridBagLayout());

        // поставим метку валидности над текстовым полем
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 1.0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new JBInsets(0, 10, 5, 0);
        add(validationMessageLabel, gbc);

        textField.setInputVerifier(new InputVerifier() {
            @Override
            public boolean verify(JComponent input) {
                // While the validator reports VALUE_INVALID, focus cannot leave the field. Any
                // other result, including warnings, lets focus go.
                return Predicate.not(ValidationResult.VALUE_INVALID).test(inputValidator.validate(textField.getText()));
            }
        });

        textField.setDisabledTextColor(JBColor.GRAY);
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.weightx = 1.0;
        gbc.anchor = GridBagConstraints.NORTH;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new JBInsets(0, 10, 0, 10);
        add(textField, gbc);

        // The button is created only when files or folders may be chosen. Otherwise browseButton
        // stays null, which setEnabled checks for.
        if (chooseFolder || chooseFile) {
            // позиция кнопки Browse
            gbc = new GridBagConstraints();
            gbc.gridx = 1;
            gbc.gridy = 1;
            gbc.weightx = 0;
            gbc.anchor = GridBagConstraints.NORTH;
            gbc.fill = GridBagConstraints.BOTH;
            gbc.insets = new JBInsets(0, 0, 0, 0);

            browseButton = getBrowseButton(project, chooseFile, chooseFolder);
            add(browseButton, gbc);
        } else {
            browseButton = null;
        }

        // Validation runs on every document change, including text set by Browse or by setText.
        textField.getDocument().addDocumentListener(new SimpleDocumentListener(this::validateText));

        // если нажали Enter или Esc
        textField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // The key char of Escape is 27 and of Enter is 10. These equal VK_ESCAPE and
                // VK_ENTER, so comparing key chars with key codes works for these two keys.
                if (e.getKeyChar() == KeyEvent.VK_ESCAPE) {
                    revertResultAndTryCloseInputPanel();
                } else if (e.getKeyChar() == KeyEvent.VK_ENTER) {
                    // While the input is invalid, Enter is consumed and ignored, so the dialog
                    // stays open and the result is unchanged.
                    if (isHaveIncorrectCharacters()) {
                        e.consume();
                    } else {
                        setResultAndTryCloseInputPanel();
                    }
                }
            }
        });

    }

    public void validateText() {
        @Nullable String newText = textField.getText();
        if (newText == null) return;

        // For an ignored text, only the flag is cleared. The label keeps its previous message and
        // neither callback runs.
        if (containsTextIsIgnoredOnValidation(newText)) {
            haveIncorrectCharacters = false;
            return;
        }

        final var validationResult = inputValidator.validate(newText);

        // The flag is updated before the callbacks run, so isHaveIncorrectCharacters() already
        // reflects this text inside them.
        haveIncorrectCharacters = ValidationResult.VALUE_INVALID.test(validationResult);
        validationMessageLabel.setForeground(validationResult.messageColor);
        validationMessageLabel.setText(validationResult.message);

        if (onUpdateValidationMessage != null) {
            onUpdateValidationMessage.run();
        }

        // This callback receives every non-ignored text, whether it is valid or not.
        if (onUpdateValidText != null) {
            onUpdateValidText.accept(newText);
        }
    }

    @NotNull
    private JButton getBrowseButton(@NotNull Project project, boolean isFile, boolean directory) {
        final var browseButton = new JButton("Browse...");
        browseButton.addMouseListener(
                new MouseAdapter() {
                    @Override
                    public void mousePressed(MouseEvent e) {
                        // A disabled JButton still delivers mouse events to its listeners, so the
                        // enabled state has to be checked here.
                        if (browseButton.isEnabled()) {
                            String res = chooseFile(project, isFile, directory);

                            if (res != null) {
                                // приводим разделители пути к виду текущей ОС
                                textField.setText(
                                        PvsOSUtils.isWindows() ? (res.replace('/', '\\')) : (res.replace('\\', '/')));
                            }
                        }
                    }
                });
        return browseButton;
    }

    /**
     * Выбираем и возвращаем файл по указанному пути
     *
     * @param project
     * @param file допустимо ли выбирать файлы
     * @param folder допустимо ли выбирать папки
     * @return канонический путь выбранного файла или null, если ничего не выбрано
     *
     * @see #getBrowseButton(Project, boolean, boolean)
     */
    @Nullable
    public static String chooseFile(Project project, boolean file, boolean folder) {
        @Nullable String res = null;

        // Files, folders and jars follow the two flags as shown. Jar contents and multiple
        // selection are never allowed.
        final var descriptor = new FileChooserDescriptor(
                file,
                folder,
                file,
                file,
                false,
                false
        );

        // The IDE's own chooser is used instead of the native system dialog.
        descriptor.setForcedToUseIdeaFileChooser(true);
        // Returns null when the user cancels.
        final VirtualFile log = FileChooser.chooseFile(descriptor, project, null);

        if (log != null) {
            res = log.getCanonicalPath();
        }

        return res;
    }

    /**
     * Возвращаем исходное значение и закрываем диалог, если он есть
     */
    void revertResultAndTryCloseInputPanel() {
        // After Escape, getResult() returns the default value rather than being empty.
        mResult = oldValue;
        if (panelDialog != null)
            panelDialog.close();
    }

    /**
     * Сохраняем введенный текст как результат и закрываем диалог, если он есть
     */
    void setResultAndTryCloseInputPanel() {
        @Nullable final String textFieldText = textField.getText();
        if (textFieldText == null) {
            return;
        }

        // An ignored text never becomes the result, and the dialog stays open.
        if (this.containsTextIsIgnoredOnValidation(textFieldText)) {
            return;
        }

        mResult = textFieldText;
        if (panelDialog != null)
            panelDialog.close();
    }

    /**
     * Возвращаем true, если текст входит в список текстов, игнорируемых валидацией.
     *
     * @param text проверяемый текст
     */
    private boolean containsTextIsIgnoredOnValidation(@NotNull final String text) {
        // The match is exact and case-sensitive. With no ignored texts, nothing matches.
        return Arrays.asList(textsIgnoredOnValidation).contains(text);
    }

    /**
     * Является ли введенный пользователем текст недопустимым
     *
     * @return true if the last validated user input was invalid, false otherwise.
     */
    public boolean isHaveIncorrectCharacters() {
        return haveIncorrectCharacters;
    }

    /**
     * @param onUpdateValidationMessage callback executed after the validation message has been updated.
     */
    public void setOnUpdateValidationMessage(@NotNull Runnable onUpdateValidationMessage) {
        this.onUpdateValidationMessage = onUpdateValidationMessage;
    }

    /**
     * Sets the callback that receives the text after it has been validated.
     *
     * @param onUpdateValidText callback receiving the validated text
     */
    public void setOnUpdateValidText(@NotNull Consumer<@NotNull String> onUpdateValidText) {
        this.onUpdateValidText = onUpdateValidText;
    }

    /**
     * Returns the current text inputted by user into this text box. For final result use {@link
     * #getResult()}.
     *
     * @return the inputted text, with trimming
     *
     * @see #getResult()
     */
    @NotNull
    public String getText() {
        var originalText = textField.getText();
        if (originalText == null) {
            return "";
        } else return originalText.trim();
    }

    /**
     * Sets the text of the text box.
     *
     * @param text text to set
     */
    public void setText(@NotNull String text) {
        textField.setText(text);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Enabling or disabling the panel also applies to all its child components.
        super.setEnabled(enabled);

        textField.setEnabled(enabled);
        validationMessageLabel.setEnabled(enabled);
        if (this.browseButton != null) {
            this.browseButton.setEnabled(enabled);
        }
    }
}
