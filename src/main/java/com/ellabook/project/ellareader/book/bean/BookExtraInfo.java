package com.ellabook.project.ellareader.book.bean;

/**
 * What the reader is told about a book besides its resource.
 */
public class BookExtraInfo {
    public String bookName;
    public String levelCode;
    public String goodsCode;
    public String picBookCode;

    public BookExtraInfo(String bookName, String levelCode, String goodsCode, String picBookCode) {
        this.bookName = bookName;
        this.levelCode = levelCode;
        this.goodsCode = goodsCode;
        this.picBookCode = picBookCode;
    }
}
