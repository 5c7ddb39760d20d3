/*
 * Serializable description of a PDF split into segments on a server: a base address in pre, the
 * segment file names in detail, and page counts and a version number. Its fields are only read and
 * written through plain getters and setters.
 */
package com.ralrano.part.ebook;

import java.io.Serializable;
import java.util.List;

public class PDFManlist implements Serializable {

    /**
     * Fixed so that serialized copies stay readable, since this object travels inside PDFParams,
     * which is put into an Intent extra.
     */
    private static final long serialVersionUID = -6178678624206887119L;
    /**
     * 文档总页数
     */
    private int total_pages;
    /**
     * 前缀
     */
    private String pre;
    private int ver;
    private int pdf_count;
    /**
     * Segment file names. PDFOpenHelper.openDocument takes the entry at PDFParams' segment index
     * and uses it both as the download path under pre and as the local file name.
     */
    private List<String> detail;
    private int last_pages;


    public int getTotal_pages() {
        return total_pages;
    }

    public void setTotal_pages(int total_pages) {
        this.total_pages = total_pages;
    }

    public List<String> getDetail() {
        return detail;
    }

    public void setDetail(List<String> detail) {
        this.detail = detail;
    }

    public int getVer() {
        return ver;
    }

    public void setVer(int ver) {
        this.ver = ver;
    }

    public int getPdf_count() {
        return pdf_count;
    }

    public void setPdf_count(int pdf_count) {
        this.pdf_count = pdf_count;
    }

    public String getPre() {
        return pre;
    }

    public void setPre(String pre) {
        this.pre = pre;
    }

    public int getLast_pages() {
        return last_pages;
    }

    public void setLast_pages(int last_pages) {
        this.last_pages = last_pages;
    }
}
