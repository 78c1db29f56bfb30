/*
 * Describes a book by its codes, versions, cover and reward numbers; BookManager reads getBookCode
 * and getMainResource to install it, and BookReader opens the main resource's code.
 */
package com.ellabook.project.ellareader.book.bean;

import ellax.bookmanager.ReaderResource;

/**
 * A book as the book manager and the reader see it.
 */
public interface BookContainer {
    String getBookName();

    String getBookCode();

    String getPicBookCode();

    String getBookType();

    String getBookLevel();

    String getResourceCode();

    String getBookResourceVersion();

    String getBookReaderVersion();

    int getDiamondNum();

    int getPassNum();

    long getId();

    String getBookCover();

    String getMissionCode();

    ReaderResource getMainResource();

    boolean isPublicResource();
}
