/*
 * Snapshot of one attachment import, export or upload run: total row count, finished count, state,
 * start and end times, log type and per-employee entries. Every field except id is set once
 * through the constructor and has only a getter. Id is the only property with a setter and is
 * assigned after construction.
 */
package kd.hr.hspm.common.entity.attachment;

import java.util.Date;
import java.util.List;

/**
 * 附件导入、导出、上传记录
 */
public class AttachmentRecordInfo {

    /**
     * Not set by the constructor, so it is null until setId runs.
     */
    private String id;

    private int attachRow;

    private int finishNum;

    private String state;

    private Date startTime;

    private Date endTime;

    private String logType;

    private List<AttachmentRecordEntryInfo> entryInfoList;

    public AttachmentRecordInfo(int attachRow, int finishNum, String state, Date startTime, Date endTime, String logType,
                                List<AttachmentRecordEntryInfo> entryInfoList) {
        this.attachRow = attachRow;
        this.finishNum = finishNum;
        this.state = state;
        this.startTime = startTime;
        this.endTime = endTime;
        this.logType = logType;
        this.entryInfoList = entryInfoList;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getAttachRow() {
        return attachRow;
    }

    public int getFinishNum() {
        return finishNum;
    }

    public String getState() {
        return state;
    }

    public Date getStartTime() {
        return startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public String getLogType() {
        return logType;
    }

    public List<AttachmentRecordEntryInfo> getEntryInfoList() {
        return entryInfoList;
    }
}
