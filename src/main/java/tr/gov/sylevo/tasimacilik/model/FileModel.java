package tr.gov.sylevo.tasimacilik.model;

/**
 * A file attached to an application: its name, its content as base64 text, its extension (sent
 * as the description) and whether it is newly added.
 */
public class FileModel {
    private String fileName;
    private String fileContent;
    private String description;
    private boolean isNew;

    public FileModel(String fileName, String fileContent, String description, boolean isNew) {
        this.fileName = fileName;
        this.fileContent = fileContent;
        this.description = description;
        this.isNew = isNew;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileContent() {
        return fileContent;
    }

    /**
     * The extension given to the constructor, e.g. "pdf".
     */
    public String getDescription() {
        return description;
    }

    public boolean isNew() {
        return isNew;
    }
}
