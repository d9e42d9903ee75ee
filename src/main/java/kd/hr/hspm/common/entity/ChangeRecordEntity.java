/*
 * Holds one change log entry (where it belongs, who made it, when, which operation and the JSON
 * change content) together with the flex panels used to draw it. The constructor fixes the log
 * data, which then has only getters. The three panels are the only mutable state: the recursion
 * panel is passed in at construction and may be replaced, while the tab and title panels start
 * null and are filled through their setters afterwards. Callers must set those two panels before
 * reading them.
 */
package kd.hr.hspm.common.entity;

import java.util.Date;

import kd.bos.entity.MainEntityType;
import kd.bos.form.IFormView;
import kd.bos.metadata.form.container.FlexPanelAp;

/**
 * 变更记录：一条变更日志及绘制它的面板
 */
public class ChangeRecordEntity {

    private String tabKey;

    private MainEntityType dataEntityType;

    private IFormView view;

    private Date opDate;

    private String userName;

    private String opName;

    /**
     * 变更内容（JSON）
     */
    private String modifyContent;

    /**
     * 收集嵌套变更的面板
     */
    private FlexPanelAp recursionPanelAp;

    /**
     * Not set by the constructor, so it is null until setTabPanelAp runs.
     */
    private FlexPanelAp tabPanelAp;

    /**
     * Also outside the constructor, so it is null until setTitlePanelAp runs.
     */
    private FlexPanelAp titlePanelAp;

    public ChangeRecordEntity(String tabKey, MainEntityType dataEntityType, IFormView view, Date opDate, String userName,
                              String opName, String modifyContent, FlexPanelAp recursionPanelAp) {
        this.tabKey = tabKey;
        this.dataEntityType = dataEntityType;
        this.view = view;
        this.opDate = opDate;
        this.userName = userName;
        this.opName = opName;
        this.modifyContent = modifyContent;
        this.recursionPanelAp = recursionPanelAp;
    }

    public String getTabKey() {
        return tabKey;
    }

    public MainEntityType getDataEntityType() {
        return dataEntityType;
    }

    public IFormView getView() {
        return view;
    }

    public Date getOpDate() {
        return opDate;
    }

    public String getUserName() {
        return userName;
    }

    public String getOpName() {
        return opName;
    }

    public String getModifyContent() {
        return modifyContent;
    }

    public FlexPanelAp getRecursionPanelAp() {
        return recursionPanelAp;
    }

    /**
     * Replaces the panel given to the constructor, so later reads of getRecursionPanelAp return
     * the new panel.
     */
    public void setRecursionPanelAp(FlexPanelAp recursionPanelAp) {
        this.recursionPanelAp = recursionPanelAp;
    }

    public FlexPanelAp getTabPanelAp() {
        return tabPanelAp;
    }

    public void setTabPanelAp(FlexPanelAp tabPanelAp) {
        this.tabPanelAp = tabPanelAp;
    }

    public FlexPanelAp getTitlePanelAp() {
        return titlePanelAp;
    }

    public void setTitlePanelAp(FlexPanelAp titlePanelAp) {
        this.titlePanelAp = titlePanelAp;
    }
}
