/*
 * Holds a file's id, insert time and name as three strings with getters and setters.
 */
package tr.gov.sylevo.tasimacilik.model;

import java.io.Serializable;

/**
 * Resim, pdf gibi dosyalar ile ilgili bilgileri tutan sınıf
 */
public class File implements Serializable {

    /**
     * All three fields start as empty strings, so an object made with the no-argument constructor
     * returns "" rather than null; the three-argument constructor and the setters store whatever
     * they get, null included.
     */
    String id = "";
    String insertDatetime = "";
    String fileName = "";

    public File() {
    }

    public File(String id, String insertDatetime, String fileName) {
        this.id = id;
        this.insertDatetime = insertDatetime;
        this.fileName = fileName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getInsertDatetime() {
        return insertDatetime;
    }

    public void setInsertDatetime(String insertDatetime) {
        this.insertDatetime = insertDatetime;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
