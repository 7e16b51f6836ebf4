/*
 * Data holder for one shelf issue, filled field by field through setters. Most fields can also be
 * read back, but liveUrl, standalone and trialSize can only be set through this class.
 */
package com.dalsaria.abaker.model;

import java.util.Date;

/**
 * One issue of the shelf, as MagazineUtils.buildMagazine reads it. Enabled means the reader may
 * download it: a free issue, or one that was bought.
 */
public class Magazine {

    private String name;
    private String title;
    private String info;
    private String description;
    /**
     * Two forms of the date are kept, date as text and publishDate as a Date. This class does not
     * keep them in step; each is set on its own.
     */
    private String date;
    private Date publishDate;
    /**
     * size and sizeMB are separate values, and nothing here derives one from the other. As ints
     * they read 0 until they are set.
     */
    private int size;
    private int sizeMB;
    private String cover;
    /**
     * url, urlTrial and urlPdf are independent strings; which one is used depends on the caller,
     * not on this class.
     */
    private String url;
    private String urlTrial;
    private String urlPdf;
    private String liveUrl;
    private String productId;
    private boolean standalone;
    private boolean trial;
    private boolean enabled;
    private int editionType;
    /**
     * These are Integer rather than int, so unlike size and sizeMB they can be null when the value
     * is unknown, and callers must check before unboxing.
     */
    private Integer packageSize;
    private Integer pdfSize;
    private Integer trialSize;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getInfo() { return info; }
    public void setInfo(String info) { this.info = info; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public Date getPublishDate() { return publishDate; }
    public void setPublishDate(Date publishDate) { this.publishDate = publishDate; }
    public int getSize() { return size; }
    public void setSize(int size) { this.size = size; }
    public int getSizeMB() { return sizeMB; }
    public void setSizeMB(int sizeMB) { this.sizeMB = sizeMB; }
    public String getCover() { return cover; }
    public void setCover(String cover) { this.cover = cover; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getUrlTrial() { return urlTrial; }
    public void setUrlTrial(String urlTrial) { this.urlTrial = urlTrial; }
    public String getUrlPdf() { return urlPdf; }
    public void setUrlPdf(String urlPdf) { this.urlPdf = urlPdf; }
    public void setLiveUrl(String liveUrl) { this.liveUrl = liveUrl; }
    public String getProductId() { return productId; }
    public void setProductId(String productId) { this.productId = productId; }
    public void setStandalone(boolean standalone) { this.standalone = standalone; }
    public boolean isTrial() { return trial; }
    public void setTrial(boolean trial) { this.trial = trial; }
    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public int getEditionType() { return editionType; }
    public void setEditionType(int editionType) { this.editionType = editionType; }
    public Integer getPackageSize() { return packageSize; }
    public void setPackageSize(Integer packageSize) { this.packageSize = packageSize; }
    public Integer getPdfSize() { return pdfSize; }
    public void setPdfSize(Integer pdfSize) { this.pdfSize = pdfSize; }
    public void setTrialSize(Integer trialSize) { this.trialSize = trialSize; }
}
