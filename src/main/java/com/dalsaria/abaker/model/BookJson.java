package com.dalsaria.abaker.model;

import java.util.List;

/**
 * An unzipped HTML issue's book.json: its title and its pages, each an article with its id.
 * BookJsonParserTask adds where the book lies.
 */
public class BookJson {

    private String title;
    private List<Page> contents;
    private String magazineName;
    private boolean trial;

    public List<Page> getContents() { return contents; }
    public String getMagazineName() { return magazineName; }
    public void setMagazineName(String magazineName) { this.magazineName = magazineName; }
    public boolean isTrial() { return trial; }
    public void setTrial(boolean trial) { this.trial = trial; }

    public static class Page {
        private String file;
        private String articleId;

        public String getFile() { return file; }
        public String getArticleId() { return articleId; }
    }
}
