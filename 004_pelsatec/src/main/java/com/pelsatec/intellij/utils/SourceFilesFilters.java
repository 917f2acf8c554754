package com.pelsatec.intellij.utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

import org.jetbrains.annotations.NotNull;

/**
 * The files an analysis is limited to, handed to the core as an XML file (--sourceFiles).
 */
@XmlRootElement(name = "SourceFilesFilters")
@XmlAccessorType(XmlAccessType.FIELD)
public class SourceFilesFilters {
    @XmlElementWrapper(name = "SourceFiles")
    @XmlElement(name = "Path")
    private final List<String> sourceFiles;

    private SourceFilesFilters() {
        this(Set.of());
    }

    public SourceFilesFilters(@NotNull String file) {
        this(Set.of(file));
    }

    public SourceFilesFilters(@NotNull Set<String> files) {
        sourceFiles = new ArrayList<>(files);
    }

    /**
     * Writes the filters to a new temporary file and returns its path; the analysis task deletes
     * it when it finishes.
     */
    @NotNull
    public String serialize() throws JAXBException, IOException {
        final File file = File.createTempFile("SourceFilesFilters", ".xml");
        final Marshaller marshaller = JAXBContext.newInstance(SourceFilesFilters.class).createMarshaller();
        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
        marshaller.marshal(this, file);
        return file.getAbsolutePath();
    }
}
