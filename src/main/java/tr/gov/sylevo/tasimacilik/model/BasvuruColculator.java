/*
 * Holds one record as a plain serializable bean: an int id, several text fields and a list of File
 * objects, each reached only through a getter and setter pair. No method checks or converts
 * anything, so every value comes back exactly as it was set.
 */
package tr.gov.sylevo.tasimacilik.model;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable is declared, but Java serialization of an instance also needs the List
 * implementation and every File element held in fileList to be serializable, or writing it fails
 * with NotSerializableException.
 */
public class BasvuruColculator implements Serializable {
    /**
     * id has no initializer, so it reads 0 until setId is called.
     */
    private int id;
    /**
     * The status text and the collocutor, location and subject fields start as empty strings, so
     * on a fresh instance their getters return "" rather than null; a setter given null does store
     * null.
     */
    private String taskStatusDescription = "";
    private String collocutorTitle = "";
    private String collocutorIdentityNumber = "";
    private String collocutorBirthdate = "";
    private String collocutorPhoneNumber = "";
    private String collocutorEmailAddress = "";
    private String locationAddress = "";
    private String subject = "";
    /**
     * content, both datetime strings, lastComment and fileList have no initializer and stay null
     * until set, so code reading them must handle null, unlike the fields above.
     */
    private String content;
    /**
     * The datetimes are kept as raw strings; nothing here parses them or checks their format.
     */
    private String insertDatetime;
    private String closedDatetime;
    private String lastComment;
    /**
     * The list reference is stored and returned as given, not copied, so later changes made
     * through either reference are seen through this object.
     */
    private List<File> fileList;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTaskStatusDescription() {
        return taskStatusDescription;
    }

    public void setTaskStatusDescription(String taskStatusDescription) {
        this.taskStatusDescription = taskStatusDescription;
    }

    public String getCollocutorTitle() {
        return collocutorTitle;
    }

    public void setCollocutorTitle(String collocutorTitle) {
        this.collocutorTitle = collocutorTitle;
    }

    public String getCollocutorIdentityNumber() {
        return collocutorIdentityNumber;
    }

    public void setCollocutorIdentityNumber(String collocutorIdentityNumber) {
        this.collocutorIdentityNumber = collocutorIdentityNumber;
    }

    public String getCollocutorBirthdate() {
        return collocutorBirthdate;
    }

    public void setCollocutorBirthdate(String collocutorBirthdate) {
        this.collocutorBirthdate = collocutorBirthdate;
    }

    public String getCollocutorPhoneNumber() {
        return collocutorPhoneNumber;
    }

    public void setCollocutorPhoneNumber(String collocutorPhoneNumber) {
        this.collocutorPhoneNumber = collocutorPhoneNumber;
    }

    public String getCollocutorEmailAddress() {
        return collocutorEmailAddress;
    }

    public void setCollocutorEmailAddress(String collocutorEmailAddress) {
        this.collocutorEmailAddress = collocutorEmailAddress;
    }

    public String getLocationAddress() {
        return locationAddress;
    }

    public void setLocationAddress(String locationAddress) {
        this.locationAddress = locationAddress;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getInsertDatetime() {
        return insertDatetime;
    }

    public void setInsertDatetime(String insertDatetime) {
        this.insertDatetime = insertDatetime;
    }

    public String getClosedDatetime() {
        return closedDatetime;
    }

    public void setClosedDatetime(String closedDatetime) {
        this.closedDatetime = closedDatetime;
    }

    public String getLastComment() {
        return lastComment;
    }

    public void setLastComment(String lastComment) {
        this.lastComment = lastComment;
    }

    public List<File> getFileList() {
        return fileList;
    }

    public void setFileList(List<File> fileList) {
        this.fileList = fileList;
    }
}
