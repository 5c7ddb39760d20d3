/*
 * Serializable bundle of what the PDF viewer needs for one open: the manlist, the PDF id, the
 * segment index, and flags for tracking reading progress and sharing. PDFOpenHelper uses the
 * manlist and segment index to pick the file and the PDF id to clear cached content, then passes
 * the whole object as the Intent extra "pdf_params.pref".
 */
package com.ralrano.part.ebook;

import ralrano.core.share.ShareModel;

import java.io.Serializable;

public class PDFParams implements Serializable {

    /**
     * Fixed so that an instance serialized into an Intent extra deserializes with the same class.
     */
    private static final long serialVersionUID = -1743994049981209363L;

    /**
     * 目录（PDF在服务器的位置）
     */
    private PDFManlist manlist;

    /**
     * PDF的ID
     */
    private String pdfId;

    /**
     * 当前打开的是第几个segment
     */
    private int segmentIndex;

    /**
     * 是否记录阅读进度
     */
    private boolean updateRatioAble;

    /**
     * 阅读进度 eg：50%
     */
    private int currentRatio;

    /**
     * 资源是否可分享
     */
    private boolean shareable;

    /**
     * 分享所需数据
     */
    private ShareModel model;

    private String noticeId;

    /**
     * Sets only five fields; currentRatio starts at 0, and model and noticeId stay null until
     * their setters are called.
     */
    public PDFParams(PDFManlist manlist, String pdfId, int segmentIndex, boolean updateRatioAble, boolean shareable) {
        super();
        this.manlist = manlist;
        this.pdfId = pdfId;
        this.segmentIndex = segmentIndex;
        this.updateRatioAble = updateRatioAble;
        this.shareable = shareable;
    }

    public PDFManlist getManlist() {
        return manlist;
    }

    public void setManlist(PDFManlist manlist) {
        this.manlist = manlist;
    }

    public String getPdfId() {
        return pdfId;
    }

    public void setPdfId(String pdfId) {
        this.pdfId = pdfId;
    }

    public boolean isUpdateRatioAble() {
        return updateRatioAble;
    }

    public void setUpdateRatioAble(boolean updateRatioAble) {
        this.updateRatioAble = updateRatioAble;
    }

    public int getCurrentRatio() {
        return currentRatio;
    }

    public void setCurrentRatio(int currentRatio) {
        this.currentRatio = currentRatio;
    }

    public boolean isShareable() {
        return shareable;
    }

    public void setShareable(boolean shareable) {
        this.shareable = shareable;
    }

    public ShareModel getModel() {
        return model;
    }

    public void setModel(ShareModel model) {
        this.model = model;
    }

    public String getNoticeId() {
        return noticeId;
    }

    public void setNoticeId(String noticeId) {
        this.noticeId = noticeId;
    }

    public int getSegmentIndex() {
        return segmentIndex;
    }

    /**
     * Must index an entry of the manlist's detail list; otherwise openDocument catches the
     * exception and continues with a null name.
     */
    public void setSegmentIndex(int segmentIndex) {
        this.segmentIndex = segmentIndex;
    }
}
